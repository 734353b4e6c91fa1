package com.bradevel;

/**
 * Ids of the outside services. These are placeholders: the stand-ins only log them, and a real
 * build would put its own account's ids here.
 */
public class AppConf {
	public static final String flurryId = "your-flurry-id";

	public static final String ChartBoostAppId = "your-chartboost-app-id";
	public static final String ChartBoostSignature = "your-chartboost-signature";

	public static final String PushWooshAppId = "your-pushwoosh-app-id";
	public static final String PushWooshSenderId = "your-pushwoosh-sender-id";

	public static final String MatAdvertiserId = "your-mat-advertiser-id";
	public static final String MatAppKey = "your-mat-app-key";

	public static final String TapJoyAppId = "your-tapjoy-app-id";
}
