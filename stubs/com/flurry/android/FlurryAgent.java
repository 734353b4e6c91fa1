// Stand-in for Flurry's analytics agent (FlurryAgent): logs the sessions it is asked to start and
// end; sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/** Activities whose session is open; a session spans from the first start to the last end. */
	private static int openSessions = 0;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		openSessions++;
		Log.i(TAG, "onStartSession " + context.getClass().getSimpleName() + " key " + apiKey + " (open " + openSessions + ")");
	}

	public static void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
		Log.i(TAG, "onEndSession " + context.getClass().getSimpleName() + " (open " + openSessions + ")");
	}
}
