// Stand-in for Tapjoy's TapjoyConnect, the virtual-currency (billing) service. It answers as for a
// player who has paid nothing: the balance starts at 0 coins and nothing in the app can add to it.
// Spending succeeds only when the balance covers the amount. Answers go to the notifiers at once
// (on the calling thread). The offer wall opens nothing.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {

	private static final String TAG = "TapjoyConnect";
	private static final String CURRENCY_NAME = "coins";

	private static TapjoyConnect instance;

	/** The player's coins, kept across connections as the service keeps them per user. */
	private static int balance = 0;

	private final String appId;
	private TapjoyEarnedPointsNotifier earnedPointsNotifier;
	private TapjoyViewNotifier viewNotifier;

	private TapjoyConnect(Context context, String appId) {
		this.appId = appId;
	}

	/** Connects to the service; getTapjoyConnectInstance returns null until this is called. */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(context, appId);
		Log.i(TAG, "requestTapjoyConnect app " + appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
		viewNotifier = notifier;
	}

	/** Answers the current balance. */
	public void getTapPoints(TapjoyNotifier notifier) {
		int total;
		synchronized (TapjoyConnect.class) {
			total = balance;
		}
		Log.i(TAG, "getTapPoints: " + total + " " + CURRENCY_NAME);
		notifier.getUpdatePoints(CURRENCY_NAME, total);
	}

	/**
	 * Takes amount coins off the balance when it covers them and answers the balance left;
	 * otherwise spends nothing and answers the failure.
	 */
	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		String error = null;
		int total;
		synchronized (TapjoyConnect.class) {
			if (amount <= 0) {
				error = "invalid amount " + amount;
			} else if (amount > balance) {
				error = "balance of " + balance + " " + CURRENCY_NAME + " does not cover " + amount;
			} else {
				balance -= amount;
			}
			total = balance;
		}
		if (error != null) {
			Log.i(TAG, "spendTapPoints " + amount + " failed: " + error);
			notifier.getSpendPointsResponseFailed(error);
		} else {
			Log.i(TAG, "spendTapPoints " + amount + ": " + total + " " + CURRENCY_NAME + " left");
			notifier.getSpendPointsResponse(CURRENCY_NAME, total);
		}
	}

	/** The offer wall; the stand-in opens nothing and so earns nothing. */
	public void showOffers() {
		Log.i(TAG, "showOffers requested for app " + appId + ": the stand-in has no offer wall");
	}

	public void sendShutDownEvent() {
		Log.i(TAG, "sendShutDownEvent app " + appId);
	}
}
