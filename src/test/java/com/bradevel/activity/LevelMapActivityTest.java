/*
 * Drives the level map through Robolectric the way a player reaches it: the test clicks the
 * one-player button on the main menu, then builds the map from the intent that click starts. The
 * helpers read the map's AndEngine scene directly. Level items are found by their shape, the
 * current page by which items are visible, and taps go through the engine as a down and then an up
 * at an entity's centre. Settings are seeded in the default shared preferences before the map
 * opens. Started activities are read back from the application's shadow, so each check on a start
 * also consumes it.
 */
package com.bradevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bradevel.Device;
import com.bradevel.R;
import com.bradevel.SettingsClass;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LevelMapActivityTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Device.prepare();
		app = RuntimeEnvironment.getApplication();
		// The map reads keys such as maxOpenedLevel and showAfterLoose from these default
		// preferences, so each test writes them before opening it.
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Opens the map the way the player does: "1 player" on the main menu. */
	private ActivityController<LevelMapActivity> openFromMenu() {
		// setup() takes the menu through create, start and resume before the click.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.btnPlayer1).performClick();
		// Taking the intent here consumes it, so a later getNextStartedActivity sees only the
		// starts the map makes.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LevelMapActivity.class.getName(), started.getComponent().getClassName());
		// Building from the started intent gives the map whatever extras the menu put on it.
		return Robolectric.buildActivity(LevelMapActivity.class, started).setup();
	}

	private static Scene scene(LevelMapActivity map) {
		return map.getEngine().getScene();
	}

	/** The 35 level items in level order: the tiled sprites that carry a number. */
	private static List<TiledSprite> items(LevelMapActivity map) {
		List<TiledSprite> items = new ArrayList<TiledSprite>();
		Scene scene = scene(map);
		for (int i = 0; i < scene.getChildCount(); i++) {
			IEntity child = scene.getChildByIndex(i);
			// A level item is a tiled sprite with exactly one child, its number text; scene order
			// is taken as level order, so index 0 is level 1.
			if (child instanceof TiledSprite && child.getChildCount() == 1 && child.getChildByIndex(0) instanceof Text) {
				items.add((TiledSprite) child);
			}
		}
		return items;
	}

	private static String number(TiledSprite item) {
		return ((Text) item.getChildByIndex(0)).getText().toString();
	}

	/** The levels shown on the current page, e.g. "1-10". */
	private static String shownLevels(LevelMapActivity map) {
		String first = null, last = null;
		for (TiledSprite item : items(map)) {
			if (item.isVisible()) {
				// Only visible items count: on the last page first stays 31 and last becomes 35,
				// giving "31-35"; with nothing visible the result would read "null-null".
				if (first == null) first = number(item);
				last = number(item);
			}
		}
		return first + "-" + last;
	}

	private static boolean locked(TiledSprite item) {
		// The locked look is tile 2 with the number hidden, and open is tile 0 with it shown; an
		// item on any other tile counts as neither.
		return item.getCurrentTileIndex() == 2 && !item.getChildByIndex(0).isVisible();
	}

	private static boolean open(TiledSprite item) {
		return item.getCurrentTileIndex() == 0 && item.getChildByIndex(0).isVisible();
	}

	private static void tap(LevelMapActivity map, IEntity target) {
		float[] c = target.getSceneCenterCoordinates();
		// Both events use the same point and pointer 0, and no platform motion event, and both go
		// through the engine's own touch handling.
		map.getEngine().onTouchEvent(TouchEvent.obtain(c[0], c[1], TouchEvent.ACTION_DOWN, 0, null));
		map.getEngine().onTouchEvent(TouchEvent.obtain(c[0], c[1], TouchEvent.ACTION_UP, 0, null));
	}

	private static ButtonSprite thumb(LevelMapActivity map, int which) {
		List<ButtonSprite> thumbs = new ArrayList<ButtonSprite>();
		for (int i = 0; i < scene(map).getChildCount(); i++) {
			// Thumbs are the button sprites in scene order; the tests use index 0 to page back and
			// index 1 to page forward.
			if (scene(map).getChildByIndex(i) instanceof ButtonSprite) thumbs.add((ButtonSprite) scene(map).getChildByIndex(i));
		}
		return thumbs.get(which);
	}

	private static int switcherTile(LevelMapActivity map) {
		Scene scene = scene(map);
		// The page switcher is taken to be the scene's last child; its tile index follows the
		// page, from 0 for levels 1-10 up to 3 for 31-35.
		return ((TiledSprite) scene.getChildByIndex(scene.getChildCount() - 1)).getCurrentTileIndex();
	}

	@Test
	public void playerOpensTheMapAndStartsAnOpenLevel() {
		prefs.edit().putInt("maxOpenedLevel", 3).commit();
		LevelMapActivity map = openFromMenu().get();
		List<TiledSprite> items = items(map);

		assertEquals(35, items.size());
		assertEquals("1-10", shownLevels(map));
		for (int level = 1; level <= 10; level++) {
			// With maxOpenedLevel 3, levels 1 to 3 are open and 4 to 10 are locked.
			assertEquals("level " + level, level > 3, locked(items.get(level - 1)));
		}

		// Four forward taps pass through 11-20, 21-30 and 31-35; the fourth tap finds no further
		// page.
		for (int i = 0; i < 4; i++) tap(map, thumb(map, 1));
		assertEquals("31-35", shownLevels(map));

		// Three back taps return to 1-10, so items 4 and 1 (levels 5 and 2) are on screen when
		// they are tapped.
		for (int i = 0; i < 3; i++) tap(map, thumb(map, 0));
		tap(map, items.get(4));
		assertNull("a locked level starts nothing", shadowOf(app).getNextStartedActivity());
		tap(map, items.get(1));
		Intent game = shadowOf(app).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(2, game.getIntExtra("level", 0));
		assertEquals(GameActivity.MODE_SINGLE, game.getIntExtra("gameMode", -1));
		// A map level starts the game in single mode with only the level number and no custom
		// level.
		assertFalse(game.hasExtra("customLevel"));
	}

	@Test
	public void thumbsStopAtTheFirstAndLastPageAndOnlyTheShownPageTakesTouches() {
		prefs.edit().putInt("maxOpenedLevel", 35).commit();
		LevelMapActivity map = openFromMenu().get();

		tap(map, thumb(map, 0));
		assertEquals("1-10", shownLevels(map));
		assertEquals(0, switcherTile(map));

		String[] pages = { "11-20", "21-30", "31-35", "31-35" };
		for (int i = 0; i < pages.length; i++) {
			tap(map, thumb(map, 1));
			assertEquals(pages[i], shownLevels(map));
			// The switcher tile follows the page and stays at 3 once the last page is reached: for
			// i = 3, min(4, 3) gives 3.
			assertEquals(Math.min(i + 1, 3), switcherTile(map));
		}

		// Level 1's slot now holds level 31: the touch starts 31, not the hidden level 1.
		tap(map, items(map).get(0));
		assertEquals(31, shadowOf(app).getNextStartedActivity().getIntExtra("level", 0));
		// The bottom row of the last page is empty: level 6's slot starts nothing.
		tap(map, items(map).get(5));
		assertNull(shadowOf(app).getNextStartedActivity());

		tap(map, thumb(map, 0));
		assertEquals("21-30", shownLevels(map));
		assertEquals(2, switcherTile(map));
	}

	@Test
	public void newPlayerHasOnlyLevelOneAndResumeRefreshesTheLocks() {
		ActivityController<LevelMapActivity> controller = openFromMenu();
		LevelMapActivity map = controller.get();
		List<TiledSprite> items = items(map);
		// With no maxOpenedLevel stored, level 1 is the only open level.
		assertTrue(open(items.get(0)));
		assertTrue(locked(items.get(1)));

		// A pressed locked level keeps its locked look and starts nothing.
		float[] c = items.get(1).getSceneCenterCoordinates();
		map.getEngine().onTouchEvent(TouchEvent.obtain(c[0], c[1], TouchEvent.ACTION_DOWN, 0, null));
		// With no matching up event this checks only the pressed look, and the tile must stay 2.
		assertEquals(2, items.get(1).getCurrentTileIndex());

		// Winning level 11 meanwhile opens up to 12.
		controller.pause();
		// The test relies on SettingsClass.setInt writing where the map reads, so the resume must
		// redraw every item: 1 to 12 open, 13 to 35 locked.
		SettingsClass.setInt("maxOpenedLevel", 12);
		controller.resume();
		for (int level = 1; level <= 35; level++) {
			TiledSprite item = items.get(level - 1);
			assertTrue("level " + level, level <= 12 ? open(item) : locked(item));
		}
		// Level 12 is on the second page, so one forward tap shows it before its item is tapped.
		tap(map, thumb(map, 1));
		tap(map, items.get(11));
		assertEquals(12, shadowOf(app).getNextStartedActivity().getIntExtra("level", 0));
	}

	private static int interstitialsShown() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Chartboost")) {
			// Interstitial shows are counted from log entries under this tag whose message starts
			// with showInterstitial.
			if (item.msg.startsWith("showInterstitial")) n++;
		}
		return n;
	}

	@Test
	public void afterALostGameOneInterstitialShowsWhileAdsAreOn() {
		prefs.edit().putBoolean("showAfterLoose", true).commit();
		ActivityController<LevelMapActivity> controller = openFromMenu();
		// Opening the map with the flag set shows one interstitial and clears the flag.
		assertEquals(1, interstitialsShown());
		assertFalse(prefs.getBoolean("showAfterLoose", true));

		controller.pause().resume();
		assertEquals("the flag is used up", 1, interstitialsShown());

		// With ads turned off a lost game shows none, and the flag is still cleared.
		prefs.edit().putBoolean(SettingsClass.TURN_OFF_ADS, true).putBoolean("showAfterLoose", true).commit();
		controller.pause().resume();
		assertEquals(1, interstitialsShown());
		assertFalse(prefs.getBoolean("showAfterLoose", true));
	}
}
