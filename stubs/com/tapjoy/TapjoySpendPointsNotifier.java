// Stand-in for Tapjoy's TapjoySpendPointsNotifier: receives the answer to
// TapjoyConnect.spendTapPoints (the balance left, or why nothing was spent).
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
