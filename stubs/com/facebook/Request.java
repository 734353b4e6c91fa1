// Stand-in for the Facebook SDK's Request: publishing a status message through an open session,
// which only logs the post.
package com.facebook;

import android.util.Log;

public final class Request {

	private Request() {
	}

	public static void publishFeed(Session session, String message) {
		if (!session.isOpened()) {
			throw new IllegalStateException("Facebook publish without an open session");
		}
		Log.i("FacebookRequest", "feed post: " + message);
	}
}
