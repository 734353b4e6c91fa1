// Stand-in for the Facebook SDK's Session: an open/closed sign-in state that survives the
// activity's lifecycle through saveSession/restoreSession. Opening signs in at once (no sign-in
// screen) and tells the status callbacks registered at that moment.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Session {

	private static final String TAG = "FacebookSession";
	private static final String KEY_OPENED = "com.facebook.Session.opened";

	public interface StatusCallback {
		void call(Session session);
	}

	private boolean opened = false;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public Session(Context context) {
	}

	/** The session saved in savedInstanceState, or null when there is none. */
	public static Session restoreSession(Context context, Bundle savedInstanceState) {
		if (savedInstanceState == null || !savedInstanceState.containsKey(KEY_OPENED)) {
			return null;
		}
		Session session = new Session(context);
		session.opened = savedInstanceState.getBoolean(KEY_OPENED);
		Log.i(TAG, "restored, " + (session.opened ? "opened" : "closed"));
		return session;
	}

	public static void saveSession(Session session, Bundle outState) {
		outState.putBoolean(KEY_OPENED, session.opened);
	}

	public boolean isOpened() {
		return opened;
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Signs in with publish permission and tells the registered callbacks. */
	public void openForPublish(Activity activity) {
		if (opened) {
			return;
		}
		opened = true;
		Log.i(TAG, "opened for publishing from " + activity.getClass().getSimpleName());
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this);
		}
	}

	/**
	 * Hands over an activity result; the stand-in starts no sign-in screen, so no result is its
	 * own and this returns false.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + "/" + resultCode + ": not a session result");
		return false;
	}
}
