// Stand-in for AndEngine's ScreenOrientation: the orientation the game activity asks for.
package org.andengine.engine.options;

import android.content.pm.ActivityInfo;

public enum ScreenOrientation {
	LANDSCAPE_SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

	private final int mActivityInfoScreenOrientation;

	ScreenOrientation(final int pActivityInfoScreenOrientation) {
		mActivityInfoScreenOrientation = pActivityInfoScreenOrientation;
	}

	/** The matching ActivityInfo.SCREEN_ORIENTATION_* value. */
	public int getActivityInfoScreenOrientation() {
		return mActivityInfoScreenOrientation;
	}
}
