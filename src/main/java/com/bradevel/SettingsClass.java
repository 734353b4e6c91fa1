package com.bradevel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The game's persisted settings and store counters, kept in the application's default shared
 * preferences (the same store MainMenuActivity reads "start" and "runTime" from).
 * initialize must run before any getter or setter.
 */
@SuppressWarnings("deprecation")
public class SettingsClass {

	// Names of the armory items; each is stored as a count.
	public static final String SETTING_HEALTH = "health";
	public static final String SETTING_SELF_ARMOR = "selfArmor";
	public static final String SETTING_HOME_ARMOR = "homeArmor";
	public static final String SETTING_SPEED_BULLET = "speedBullet";
	public static final String SETTING_TWO_BULLETS = "twoBullets";
	public static final String SETTING_HEAVY_BULLET = "heavyBullet";
	public static final String SETTING_GRANADE_GUN = "granadeGun";
	public static final String SETTING_KILL_ALL = "killAll";
	/** Stored as true once the player has bought the removal of ads. */
	public static final String TURN_OFF_ADS = "turnOffAds";

	private static SharedPreferences prefs;

	public static void initialize(Context ctx) {
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
	}

	private static SharedPreferences getPrefs() {
		if (prefs == null) {
			throw new IllegalStateException("SettingsClass.initialize(Context) has not been called");
		}
		return prefs;
	}

	public static int getInt(String name, int defValue) {
		return getPrefs().getInt(name, defValue);
	}

	public static void setInt(String name, int value) {
		getPrefs().edit().putInt(name, value).commit();
	}

	public static boolean getBoolean(String name, boolean defValue) {
		return getPrefs().getBoolean(name, defValue);
	}

	public static void setBoolean(String name, boolean value) {
		getPrefs().edit().putBoolean(name, value).commit();
	}

	/** Sound is on until the player turns it off. */
	public static boolean isSound() {
		return getBoolean("isSound", true);
	}

	/** Ads show until TURN_OFF_ADS is stored true. */
	public static boolean showAd() {
		return !getBoolean(TURN_OFF_ADS, false);
	}
}
