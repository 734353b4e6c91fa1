// Stand-in for Chartboost's delegate interface: the game passes none (null), so it has no members.
package com.chartboost.sdk;

public interface ChartboostDelegate {
}
