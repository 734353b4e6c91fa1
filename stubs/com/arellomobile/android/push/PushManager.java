// Stand-in for Pushwoosh's PushManager: logs the registration it is asked for; registers nothing,
// so no push ever arrives from it (a push reaches the app only as an intent extra).
package com.arellomobile.android.push;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final String TAG = "PushManager";

	private final String appId;
	private final String senderId;

	public PushManager(Context context, String appId, String senderId) {
		this.appId = appId;
		this.senderId = senderId;
		Log.i(TAG, "created in " + context.getClass().getSimpleName() + " app " + appId + " sender " + senderId);
	}

	public void onStartup(Context context) {
		Log.i(TAG, "onStartup " + context.getClass().getSimpleName() + " app " + appId + " sender " + senderId);
	}
}
