// Stand-in for Tapjoy's TapjoyEarnedPointsNotifier: would be told of coins earned on the offer
// wall; the stand-in's offer wall earns nothing, so it is never called.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
