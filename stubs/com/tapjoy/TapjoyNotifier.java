// Stand-in for Tapjoy's TapjoyNotifier: receives the answer to TapjoyConnect.getTapPoints.
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
