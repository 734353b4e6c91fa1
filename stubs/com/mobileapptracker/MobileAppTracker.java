// Stand-in for MobileAppTracker's install tracker: logs the install it is asked to track; sends
// nothing.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {

	private static final String TAG = "MobileAppTracker";

	private final Context context;
	private final String advertiserId;

	public MobileAppTracker(Context context, String advertiserId, String key, boolean collectDeviceId, boolean collectMacAddress) {
		this.context = context;
		this.advertiserId = advertiserId;
		Log.i(TAG, "created for advertiser " + advertiserId + " (device id " + collectDeviceId + ", mac " + collectMacAddress + ")");
	}

	public void trackInstall() {
		Log.i(TAG, "trackInstall " + context.getPackageName() + " advertiser " + advertiserId);
	}
}
