/*
 * Drives the armory screen the way a player reaches it, through the main menu's Armory button,
 * under Robolectric. The coin balance is set and read by reflection on TapjoyConnect's static
 * "balance" field. Outcomes are checked through view texts, toasts, dialogs, the shared
 * preferences and counts of INFO log lines. Each test starts from setUp with the device prepared
 * and zero coins.
 */
package com.bradevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.bradevel.Device;
import com.bradevel.R;
import com.bradevel.SettingsClass;
import com.tapjoy.TapjoyConnect;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		giveCoins(0);
	}

	@Test
	public void armoryShowsPricesAndZeroBalanceRefusesPurchaseOpensOfferWallAndCloses() {
		BuyActivity shop = openFromMenu().get();

		int[] ids = { R.id.tvHealthCost, R.id.tvSelfArmorCost, R.id.tvHomeArmorCost, R.id.tvSpeedBulletCost,
				R.id.tvTwoBulletsCost, R.id.tvHeavyBulletCost, R.id.tvGranadeGunCost, R.id.tvKillAllCost };
		// Prices in the same order as ids; each cost label reads "=" price, a space, then the
		// coins string.
		int[] prices = { 20, 10, 10, 10, 15, 15, 20, 15 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals("=" + prices[i] + " " + shop.getString(R.string.coins), text(shop, ids[i]));
		}
		// The balance label is the number followed by "x".
		assertEquals("0x", text(shop, R.id.tvCurrentCoins));
		// A dialog was shown while the screen loaded and is closed once the looper has idled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		click(shop, R.id.ivHealth);
		assertEquals(shop.getString(R.string.not_enough_coins), ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(shop, R.id.cntHealth));

		// Three different views each open the offer wall, so three "showOffers" lines are
		// expected.
		click(shop, R.id.ivCoin);
		click(shop, R.id.tvCurrentCoins);
		click(shop, R.id.tvFree);
		assertEquals(3, logs("TapjoyConnect", "showOffers"));

		click(shop, R.id.ivBack);
		assertTrue(shop.isFinishing());
	}

	@Test
	public void purchasesSpendTheirPriceUntilCoinsRunShortAndOutliveTheScreen() throws Exception {
		giveCoins(45);
		ActivityController<BuyActivity> controller = openFromMenu();
		BuyActivity shop = controller.get();
		assertEquals("45x", text(shop, R.id.tvCurrentCoins));

		// 45 - 20 for health leaves 25; the self-armor purchase below costs 10 and leaves 15.
		click(shop, R.id.ivHealth);
		assertEquals("25x", text(shop, R.id.tvCurrentCoins));
		assertEquals("1", text(shop, R.id.cntHealth));
		click(shop, R.id.ivSelfArmor);
		assertEquals("15x", text(shop, R.id.tvCurrentCoins));
		assertEquals("1", text(shop, R.id.cntSelfArmor));
		assertEquals("1", text(shop, R.id.cntHealth));

		ShadowToast.reset();
		// 15 is below health's 20, so the purchase is refused and neither the count nor the
		// balance changes.
		click(shop, R.id.ivHealth);
		assertEquals(shop.getString(R.string.not_enough_coins), ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(shop, R.id.cntHealth));
		assertEquals(15, coins());

		// the in-game counters read the same setting
		assertEquals(1, prefs.getInt(SettingsClass.SETTING_HEALTH, 0));
		// After the first screen is destroyed, a new one must show the same balance and counts,
		// read back from TapjoyConnect and the preferences.
		controller.pause().stop().destroy();
		BuyActivity again = openFromMenu().get();
		assertEquals("15x", text(again, R.id.tvCurrentCoins));
		assertEquals("1", text(again, R.id.cntHealth));
		assertEquals("1", text(again, R.id.cntSelfArmor));
	}

	@Test
	public void noNetworkAndFailedSpendGrantNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		giveCoins(30);
		BuyActivity offline = openFromMenu().get();
		String noConnection = offline.getString(R.string.no_connection_now);
		assertEquals(noConnection, ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals("0x", text(offline, R.id.tvCurrentCoins));
		ShadowToast.reset();
		click(offline, R.id.ivHealth);
		assertEquals(noConnection, ShadowToast.getTextOfLatestToast());
		click(offline, R.id.ivCoin);
		// One toast from the health click and one from the coin click, counted since the reset.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(0, logs("TapjoyConnect", "showOffers"));
		assertEquals(0, logs("TapjoyConnect", "spendTapPoints"));

		// Back online; the shop saw 30 coins, then 25 of them were spent elsewhere.
		shadowOf(cm).setActiveNetworkInfo(network);
		ActivityController<BuyActivity> controller = openFromMenu();
		BuyActivity shop = controller.get();
		assertEquals("30x", text(shop, R.id.tvCurrentCoins));
		// The screen still shows 30, so health's 20 passes its own check, but the spend against 5
		// fails with tj_error and grants nothing.
		giveCoins(5);
		click(shop, R.id.ivHealth);
		assertEquals(shop.getString(R.string.tj_error), ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(shop, R.id.cntHealth));
		assertEquals(0, prefs.getInt(SettingsClass.SETTING_HEALTH, 0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// a later refresh grants nothing either
		controller.pause().resume();
		idle();
		// The refresh picks up the real balance of 5.
		assertEquals("5x", text(shop, R.id.tvCurrentCoins));
		assertEquals("0", text(shop, R.id.cntHealth));
	}

	@Test
	public void turningOffAdsStopsTheInterstitial() throws Exception {
		giveCoins(50);
		BuyActivity shop = openFromMenu().get();
		click(shop, R.id.tvTurnOffAds);
		// Turning off ads costs all 50 coins here.
		assertEquals("0x", text(shop, R.id.tvCurrentCoins));
		assertTrue(prefs.getBoolean(SettingsClass.TURN_OFF_ADS, false));

		prefs.edit().putInt("start", 4).commit();
		// Clearing the log leaves only the lines of the menu built next to be counted.
		ShadowLog.clear();
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		assertEquals(0, logs("Chartboost", "showInterstitial"));
	}

	/** Starts the main menu and presses "Armory", then runs the screen it starts. */
	private static ActivityController<BuyActivity> openFromMenu() {
		// The click only records the Intent; building the activity from that Intent gives it the
		// menu's extras.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.btnArmory).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<BuyActivity> controller = Robolectric.buildActivity(BuyActivity.class, started).setup();
		idle();
		return controller;
	}

	/** Sets the coin balance the Tapjoy stand-in keeps for the player. */
	private static void giveCoins(int coins) throws Exception {
		Field balance = TapjoyConnect.class.getDeclaredField("balance");
		balance.setAccessible(true);
		// The field is static, so no instance is passed.
		balance.setInt(null, coins);
	}

	private static int coins() throws Exception {
		Field balance = TapjoyConnect.class.getDeclaredField("balance");
		balance.setAccessible(true);
		return balance.getInt(null);
	}

	private static void click(BuyActivity shop, int id) {
		shop.findViewById(id).performClick();
		idle();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, so posted work finishes before assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(BuyActivity shop, int id) {
		return ((TextView) shop.findViewById(id)).getText().toString();
	}

	static int logs(String tag, String start) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Only INFO lines whose message starts with the given text are counted.
			if (item.type == Log.INFO && item.msg.startsWith(start)) n++;
		}
		return n;
	}
}
