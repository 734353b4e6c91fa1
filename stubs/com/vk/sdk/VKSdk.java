// Stand-in for the VK (VKontakte) SDK: the intent of its sign-in screen, the token that screen
// returns, and posting to the user's wall, which only logs the post.
package com.vk.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class VKSdk {

	private static final String TAG = "VKSdk";

	/** The extra in which the sign-in screen returns the access token. */
	public static final String EXTRA_ACCESS_TOKEN = "vk_access_token";

	private VKSdk() {
	}

	/** The sign-in screen; start it for a result, which carries the token on RESULT_OK. */
	public static Intent getSignInIntent(Context context) {
		return new Intent(context, VKSignInActivity.class);
	}

	/** The access token in a sign-in result, or null when it carries none. */
	public static String getAccessToken(Intent data) {
		return data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
	}

	/** Posts message to the signed-in user's wall (logged only). */
	public static void wallPost(String accessToken, String message) {
		if (accessToken == null || accessToken.length() == 0) {
			throw new IllegalStateException("VK wall post without an access token");
		}
		Log.i(TAG, "wall post: " + message);
	}
}
