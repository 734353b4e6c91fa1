// Stand-in for AndEngine's AndEngine class: whether this device can run the engine, i.e. offers
// OpenGL ES 2.0 or later.
package org.andengine;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

public final class AndEngine {
	private static final int GLES_VERSION_2_0 = 0x20000;

	private AndEngine() {
	}

	/**
	 * Asks the device's ActivityManager for the OpenGL ES version it supports. The callers give no
	 * Context, so the running application is taken from the framework's ActivityThread (a framework
	 * class the android-all jar we build against exposes directly; under Robolectric it is the test
	 * application). There, the ActivityManager's device configuration must be given a
	 * reqGlEsVersion, as on a device; its default of 0 means "not supported".
	 */
	public static boolean isDeviceSupported() {
		final Context context = ActivityThread.currentApplication();
		if (context == null) {
			return false;
		}
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return false;
		}
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		return configurationInfo != null && configurationInfo.reqGlEsVersion >= GLES_VERSION_2_0;
	}
}
