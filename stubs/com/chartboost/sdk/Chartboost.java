// Stand-in for Chartboost's ad SDK (Chartboost): one shared instance that keeps the cached
// interstitial and more-apps pages as state (cacheX caches, showX shows and uses the cache up) and
// logs what it is asked; it shows no real ads.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Chartboost {

	private static final String TAG = "Chartboost";

	private static Chartboost instance;

	private String appId;
	private Context context;
	private boolean sessionStarted = false;
	private boolean interstitialCached = false;
	private boolean moreAppsCached = false;

	private Chartboost() {
	}

	public static synchronized Chartboost sharedChartboost() {
		if (instance == null) {
			instance = new Chartboost();
		}
		return instance;
	}

	public void onCreate(Context context, String appId, String appSignature, ChartboostDelegate delegate) {
		this.context = context;
		this.appId = appId;
		Log.i(TAG, "onCreate " + name(context) + " app " + appId);
	}

	public void startSession() {
		sessionStarted = true;
		Log.i(TAG, "startSession app " + appId);
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "onStart " + name(activity));
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop " + name(activity));
	}

	public void onDestroy(Activity activity) {
		if (context == activity) {
			context = null;
		}
		Log.i(TAG, "onDestroy " + name(activity));
	}

	public void cacheInterstitial() {
		interstitialCached = true;
		Log.i(TAG, "cacheInterstitial");
	}

	public boolean hasCachedInterstitial() {
		return interstitialCached;
	}

	/** Shows the interstitial (loading it first when it is not cached) and uses up the cache. */
	public void showInterstitial() {
		Log.i(TAG, "showInterstitial" + (interstitialCached ? " (cached)" : " (not cached, loaded now)")
				+ (sessionStarted ? "" : " without a session"));
		interstitialCached = false;
	}

	public void cacheMoreApps() {
		moreAppsCached = true;
		Log.i(TAG, "cacheMoreApps");
	}

	public boolean hasCachedMoreApps() {
		return moreAppsCached;
	}

	/** Shows the more-apps page (loading it first when it is not cached) and uses up the cache. */
	public void showMoreApps() {
		Log.i(TAG, "showMoreApps" + (moreAppsCached ? " (cached)" : " (not cached, loaded now)"));
		moreAppsCached = false;
	}

	private static String name(Context c) {
		return c == null ? "null" : c.getClass().getSimpleName();
	}
}
