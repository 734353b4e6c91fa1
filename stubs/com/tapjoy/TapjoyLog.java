// Stand-in for Tapjoy's TapjoyLog: writes to android.util.Log.
package com.tapjoy;

import android.util.Log;

public final class TapjoyLog {

	private TapjoyLog() {
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
