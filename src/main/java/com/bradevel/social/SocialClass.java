package com.bradevel.social;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Session;
import com.vk.sdk.VKSdk;

/**
 * Posts the menu's messages to VK and Facebook. The owning activity hands over its lifecycle:
 * fbOnStart/fbOnStop, fbOnSaveInstanceState, and activity results (request code 95 with RESULT_OK
 * to loginVk, every other result to fbOnActivityResult).
 */
@SuppressWarnings("deprecation")
public class SocialClass {

	/** Request code of the VK sign-in screen; the activity routes its result to loginVk. */
	public static final int REQUEST_VK_LOGIN = 95;

	private static final String TAG = "SocialClass";
	private static final String PREF_VK_TOKEN = "vkAccessToken";

	private final Activity mActivity;
	private final Session fbSession;
	/** Waits for the VK sign-in result, or for the Facebook session to open. */
	private String pendingVkMessage;
	private String pendingFbMessage;

	private final Session.StatusCallback fbCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session) {
			if (session.isOpened() && pendingFbMessage != null) {
				String message = pendingFbMessage;
				pendingFbMessage = null;
				Request.publishFeed(session, message);
			}
		}
	};

	public SocialClass(Activity activity, Bundle savedInstanceState) {
		mActivity = activity;
		Session restored = Session.restoreSession(activity, savedInstanceState);
		fbSession = restored != null ? restored : new Session(activity);
	}

	// ============
	// VK
	// ============

	/**
	 * Posts to the VK wall at once when a token is stored; otherwise keeps the message and opens
	 * the sign-in screen, and loginVk posts it.
	 */
	public void postVK(String message) {
		String token = getPrefs().getString(PREF_VK_TOKEN, null);
		if (token != null) {
			VKSdk.wallPost(token, message);
		} else {
			pendingVkMessage = message;
			mActivity.startActivityForResult(VKSdk.getSignInIntent(mActivity), REQUEST_VK_LOGIN);
		}
	}

	/**
	 * Stores the token from a successful sign-in and posts the message that waited for it.
	 */
	public void loginVk(Intent data) {
		String token = VKSdk.getAccessToken(data);
		if (token == null || token.length() == 0) {
			Log.w(TAG, "VK sign-in returned no token");
			return;
		}
		getPrefs().edit().putString(PREF_VK_TOKEN, token).commit();
		if (pendingVkMessage != null) {
			String message = pendingVkMessage;
			pendingVkMessage = null;
			VKSdk.wallPost(token, message);
		}
	}

	private SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
	}

	// ============
	// Facebook
	// ============

	/**
	 * Publishes at once when the session is open; otherwise keeps the message and opens the
	 * session, whose callback publishes it.
	 */
	public void postFb(String message) {
		if (fbSession.isOpened()) {
			Request.publishFeed(fbSession, message);
		} else {
			pendingFbMessage = message;
			fbSession.addCallback(fbCallback);
			fbSession.openForPublish(mActivity);
		}
	}

	public void fbOnStart() {
		fbSession.addCallback(fbCallback);
	}

	public void fbOnStop() {
		fbSession.removeCallback(fbCallback);
	}

	public void fbOnActivityResult(int requestCode, int resultCode, Intent data) {
		fbSession.onActivityResult(mActivity, requestCode, resultCode, data);
	}

	public void fbOnSaveInstanceState(Bundle outState) {
		Session.saveSession(fbSession, outState);
	}
}
