/*
 * Exercises the main menu under Robolectric: its buttons and highscore line, the music and sound
 * icon, the social posts, the more-apps, rate and interstitial prompts, push extras, and the check
 * for an unsupported graphics version. Each test seeds the default shared preferences, then builds
 * the menu with setup, or keeps an ActivityController when it needs pause, resume or recreate. It
 * then checks stored flags, views, dialogs, toasts and started activities. SDK side effects are
 * seen as log entries counted through BuyActivityTest.logs, and queued work is run by idling the
 * main looper.
 */
package com.bradevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevel.Device;
import com.bradevel.R;
import com.bradevel.SettingsClass;
import com.vk.sdk.VKSignInActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Device.prepare();
		// The menu keeps settings such as highscore, isSound and the ad switch in these default
		// preferences.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void menuStartsWithItsButtonsBoundAndTheStoredHighscore() {
		prefs.edit().putInt("highscore", 1200).commit();
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

		for (int id : new int[] { R.id.btnPlayer1, R.id.btnPlayers, R.id.btnConstruction, R.id.btnArmory,
				R.id.ivSound, R.id.ivVk, R.id.ivFacebook, R.id.ivMoreApps }) {
			// Every button and icon that the other tests click is checked here for a listener.
			assertTrue(menu.findViewById(id).hasOnClickListeners());
		}
		TextView highscore = menu.findViewById(R.id.tvHighscore);
		// The label is the highscore string followed directly by the number, with no space: a
		// stored 1200 gives the string plus "1200".
		assertEquals(menu.getString(R.string.highscore) + "1200", highscore.getText().toString());
	}

	@Test
	public void soundIconTogglesTheStoredFlagTheIconAndTheMusic() {
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		MainMenuActivity menu = controller.get();
		// Runs the work queued on the main looper before the music state is checked.
		idle();
		assertSound(menu, true);

		menu.findViewById(R.id.ivSound).performClick();
		assertSound(menu, false);
		menu.findViewById(R.id.ivSound).performClick();
		assertSound(menu, true);

		// Pausing stops the music, and resuming starts it again while the flag is on.
		controller.pause();
		assertFalse(menu.player.isPlaying());
		controller.resume();
		assertTrue(menu.player.isPlaying());
	}

	@Test
	public void musicStaysSilentWhileTheStoredFlagIsOff() {
		prefs.edit().putBoolean("isSound", false).commit();
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		MainMenuActivity menu = controller.get();
		idle();
		assertSound(menu, false);
		// A pause and resume with the flag off must not restart the music.
		controller.pause().resume();
		assertSound(menu, false);
		menu.findViewById(R.id.ivSound).performClick();
		assertSound(menu, true);
	}

	@Test
	public void musicPlaysOnAPlayerThatFailsAStartWhilePreparing() {
		// as a device's player does: a start before it is prepared puts it in its error state
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
				ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		idle();
		// This passes only if the menu waits for the player to be prepared: under EMULATE an early
		// start leaves it in its error state, not playing.
		assertSound(menu, true);
	}

	@Test
	public void vkSignsInFirstThenPostsTheMessageWithOrWithoutAHighscore() {
		prefs.edit().putInt("highscore", 1200).commit();
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(menu);
		String scoreMessage = menu.getString(R.string.message_hightscore) + " 1200";

		// a cancelled sign-in posts nothing
		menu.findViewById(R.id.ivVk).performClick();
		ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
		// The sign-in screen is started for a result with request code 95, and the menu acts on
		// that result.
		assertEquals(95, signIn.requestCode);
		shadow.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		// A cancelled result must not post to the wall.
		assertEquals(0, BuyActivityTest.logs("VKSdk", "wall post"));

		menu.findViewById(R.id.ivVk).performClick();
		signIn = shadow.getNextStartedActivityForResult();
		assertEquals(95, signIn.requestCode);
		assertEquals(VKSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
		// A click while signed out starts sign-in and posts nothing yet.
		assertEquals(0, BuyActivityTest.logs("VKSdk", "wall post"));
		VKSignInActivity screen = Robolectric.buildActivity(VKSignInActivity.class, signIn.intent).create().get();
		// The sign-in screen's own result code and intent are handed back, so the post comes from
		// the menu's result handling.
		shadow.receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// The score message is message_hightscore, then a space, then the stored highscore.
		assertEquals(1, BuyActivityTest.logs("VKSdk", "wall post: " + scoreMessage));

		// signed in: posts at once; no highscore gives the playing message
		prefs.edit().putInt("highscore", 0).commit();
		menu.findViewById(R.id.ivVk).performClick();
		// Once signed in, a click posts at once with no further sign-in screen, and a highscore of
		// 0 selects message_playing.
		assertNull(shadow.getNextStartedActivityForResult());
		assertEquals(1, BuyActivityTest.logs("VKSdk", "wall post: " + menu.getString(R.string.message_playing)));
	}

	@Test
	public void facebookPostsThroughTheSessionKeptOverTheLifecycle() {
		prefs.edit().putInt("highscore", 1200).commit();
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		MainMenuActivity menu = controller.get();
		menu.findViewById(R.id.ivFacebook).performClick();
		assertEquals(1, BuyActivityTest.logs("FacebookRequest",
				"feed post: " + menu.getString(R.string.message_hightscore) + " 1200"));

		prefs.edit().putInt("highscore", 0).commit();
		// recreate tears the menu down and creates it again; the session is opened only once
		// across both posts, so it carries over.
		controller.recreate();
		menu = controller.get();
		menu.findViewById(R.id.ivFacebook).performClick();
		assertEquals(1, BuyActivityTest.logs("FacebookRequest", "feed post: " + menu.getString(R.string.message_playing)));
		assertEquals(1, BuyActivityTest.logs("FacebookSession", "opened"));
	}

	@Test
	public void moreAppsShowsTheCachedPageAndCachesItAgain() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.ivMoreApps).performClick();
		menu.findViewById(R.id.ivMoreApps).performClick();
		// Two clicks give two cached shows and three cache calls in total across setup and the two
		// clicks.
		assertEquals(2, BuyActivityTest.logs("Chartboost", "showMoreApps (cached)"));
		assertEquals(3, BuyActivityTest.logs("Chartboost", "cacheMoreApps"));
	}

	@Test
	public void rateDialogComesOnRuns2And6ThenStopsOnceRated() {
		for (int run = 1; run <= 14; run++) {
			// Shown dialogs add up across runs, so each run compares with the count before it; the
			// preferences also persist, which lets the run count advance.
			int shown = ShadowDialog.getShownDialogs().size();
			MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
			List<Dialog> dialogs = ShadowDialog.getShownDialogs();
			// Only runs 2 and 6 add a dialog; after the positive answer on run 6, runs 7 to 14 add
			// none.
			assertEquals("run " + run, run == 2 || run == 6 ? shown + 1 : shown, dialogs.size());
			if (run == 2) {
				((AlertDialog) dialogs.get(shown)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
				idle();
				assertNull(shadowOf(menu).getNextStartedActivity());
			} else if (run == 6) {
				((AlertDialog) dialogs.get(shown)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				idle();
				Intent market = shadowOf(menu).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, market.getAction());
				assertEquals("market://details?id=com.bradevel", market.getDataString());
			}
			// Idling between runs lets this menu's pending work finish before the next menu is
			// built.
			idle();
		}
	}

	@Test
	public void interstitialShowsFromTheFourthStartWhileAdsAreOn() {
		for (int run = 1; run <= 6; run++) {
			if (run == 6) prefs.edit().putBoolean(SettingsClass.TURN_OFF_ADS, true).commit();
			// Clearing the log each run makes the count belong to that run only.
			ShadowLog.clear();
			Robolectric.buildActivity(MainMenuActivity.class).setup();
			// Runs 1 to 3 show no interstitial, runs 4 and 5 show one each, and run 6 shows none
			// because ads are off.
			assertEquals("run " + run, run == 4 || run == 5 ? 1 : 0, BuyActivityTest.logs("Chartboost", "showInterstitial"));
		}
	}

	@Test
	public void pushExtraOfTheLaunchAndOfANewIntentIsHandled() {
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class)
				.putExtra("PUSH_RECEIVE_EVENT", "{\"title\":\"hello\"}");
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class, launch).setup();
		// The push extra on the launch intent reaches the push SDK's startup exactly once.
		assertEquals(1, BuyActivityTest.logs("PushManager", "onStartup"));
		controller.newIntent(new Intent().putExtra("REGISTER_EVENT", "token"));
		// After newIntent, the menu's current intent does not carry the register extra.
		assertFalse(controller.get().getIntent().hasExtra("REGISTER_EVENT"));
	}

	@Test
	public void unsupportedDeviceGetsTheToastAndTheActivityFinishes() throws InterruptedException {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo gles1 = new ConfigurationInfo();
		// A GL ES 1 configuration, as the variable names it, which the menu must refuse.
		gles1.reqGlEsVersion = 0x10001;
		shadowOf(am).setDeviceConfigurationInfo(gles1);

		// Android skips onStart when onCreate finishes the activity; only create and destroy run.
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).create();
		assertEquals(controller.get().getString(R.string.not_supported), ShadowToast.getTextOfLatestToast());
		assertTrue(controller.get().isFinishing());
		controller.destroy();
		// after 3.5 s the menu ends the process (Robolectric's Process only records the kill)
		for (int i = 0; i < 100 && !ShadowProcess.wasKilled(android.os.Process.myPid()); i++) Thread.sleep(50);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	private void assertSound(MainMenuActivity menu, boolean on) {
		assertEquals(on, prefs.getBoolean("isSound", true));
		ImageView icon = menu.findViewById(R.id.ivSound);
		// The icon is checked by the resource it was created from: sound_active when on, sound
		// when off.
		assertEquals(on ? R.drawable.sound_active : R.drawable.sound, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// player is read directly from the same package, so the music check does not need
		// reflection here.
		assertEquals(on, menu.player.isPlaying());
	}

	private static void idle() {
		// Runs every task already queued on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
