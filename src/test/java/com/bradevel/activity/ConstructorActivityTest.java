/*
 * Drives the level constructor as a player does, through Robolectric and the engine's own touch
 * input. A test opens the constructor from the main menu's button. It then taps pickers, buttons
 * and field cells by tag or by grid position. Last, it checks the cell codes in the "customLevel"
 * extra that "forward" passes to the game activity. Every helper reads the constructor field, so
 * each test must call openFromMenu first. The grid is 13 by 13, so cell (i, j) is entry i*13+j of
 * a 169-long code array.
 */
package com.bradevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bradevel.Device;
import com.bradevel.MyStaff;
import com.bradevel.R;
import com.bradevel.controllers.LevelCreator;
import com.bradevel.objects.IBlock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Robolectric runner gives each test a real activity lifecycle and a main looper without a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstructorActivityTest {

	// Picker tags, as the constructor sets them.
	private static final int BRICK_BIG = 1, BRICK = 2, STEEL_BIG = 3, STEEL = 4, WATER = 5, ICE = 6, BUSH = 7,
			EMPTY = 8, ROTATE_BRICK = 11, ROTATE_STEEL = 12;
	// Button tags.
	private static final int FORWARD = 0, BACK = 2, CLEAR = 4;

	private Application app;
	/**
	 * Set only by openFromMenu; null until a test calls it.
	 */
	private ConstructorActivity constructor;

	@Before
	public void setUp() {
		Device.prepare();
		app = RuntimeEnvironment.getApplication();
	}

	/** Opens the constructor the way the player does: "Construction" on the main menu. */
	private void openFromMenu() {
		// setup() runs create, start and resume. Robolectric records the click's intent rather
		// than launching it, so the test fetches it next.
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.btnConstruction).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ConstructorActivity.class.getName(), started.getComponent().getClassName());
		// Built from the recorded intent, so any extras the menu put on it reach the constructor.
		constructor = Robolectric.buildActivity(ConstructorActivity.class, started).setup().get();
	}

	private Scene scene() {
		return constructor.getEngine().getScene();
	}

	private void touch(float[] at, int action) {
		// Pointer id 0 and no MotionEvent; the event goes through the engine's touch handling to
		// the current scene, in scene coordinates.
		constructor.getEngine().onTouchEvent(TouchEvent.obtain(at[0], at[1], action, 0, null));
	}

	private void tap(float[] at) {
		touch(at, TouchEvent.ACTION_DOWN);
		touch(at, TouchEvent.ACTION_UP);
	}

	/** A picker (a plain tiled sprite) or a button (a button sprite) on the scene, by its tag. */
	private TiledSprite control(int tag, boolean button) {
		for (int i = 0; i < scene().getChildCount(); i++) {
			IEntity child = scene().getChildByIndex(i);
			// Pickers and buttons reuse tag values (BACK and BRICK are both 2), so the
			// ButtonSprite test is what tells them apart.
			if (child instanceof TiledSprite && child.getTag() == tag && (child instanceof ButtonSprite) == button) {
				return (TiledSprite) child;
			}
		}
		throw new AssertionError("no control tagged " + tag);
	}

	private void press(int buttonTag) {
		tap(control(buttonTag, true).getSceneCenterCoordinates());
	}

	/** Touches a picker and checks that it alone shows the selected frame. */
	private void pick(int tag) {
		tap(control(tag, false).getSceneCenterCoordinates());
		for (int other : new int[] { BRICK_BIG, BRICK, STEEL_BIG, STEEL, WATER, ICE, BUSH, EMPTY, ROTATE_BRICK, ROTATE_STEEL }) {
			// The touched picker must show tile 9 and each of the other nine pickers tile 4, the
			// rotate pickers included.
			assertEquals("frame of picker " + other, other == tag ? 9 : 4, control(other, false).getCurrentTileIndex());
		}
	}

	private float previewRotation(int pickerTag) {
		// The picker's first child is its preview, whose rotation the rotate taps change.
		return control(pickerTag, false).getChildByIndex(0).getRotation();
	}

	/** Touches the centre of the field cell in row i, column j. */
	private void paint(int i, int j) {
		// A cell is two blocks square, so its centre in field coordinates is ((2j+1)B, (2i+1)B).
		// For row 4, column 7 that is (15B, 9B), converted to scene space because touches arrive
		// there.
		tap(constructor.gameField.convertLocalToSceneCoordinates((2 * j + 1) * MyStaff.BLOCK_SIZE,
				(2 * i + 1) * MyStaff.BLOCK_SIZE));
	}

	private TiledSprite cell(int i, int j) {
		for (int k = 0; k < constructor.gameField.getChildCount(); k++) {
			IEntity child = constructor.gameField.getChildByIndex(k);
			// A cell is matched by its tag i*13+j and by its top-left corner at (2jB, 2iB), so
			// another child with the same tag does not match.
			if (child.getTag() == i * 13 + j && child.getX() == 2 * j * MyStaff.BLOCK_SIZE
					&& child.getY() == 2 * i * MyStaff.BLOCK_SIZE) {
				return (TiledSprite) child;
			}
		}
		throw new AssertionError("no cell " + i + "," + j);
	}

	/** Presses "forward" and returns the intent it started; the constructor closes. */
	private Intent forward() {
		press(FORWARD);
		assertTrue(constructor.isFinishing());
		// Taken only after the constructor reports it is finishing.
		Intent game = shadowOf(app).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		return game;
	}

	private static int[] codes(Intent game) {
		// The extra is comma-separated integers, one per cell, row by row.
		String[] tokens = game.getStringExtra("customLevel").split(",");
		int[] codes = new int[tokens.length];
		for (int k = 0; k < tokens.length; k++) codes[k] = Integer.parseInt(tokens[k]);
		return codes;
	}

	/** Paints six kinds: full brick, brick turned 90 degrees, steel, ice, bush, water. */
	private void paintSixKinds() {
		pick(BRICK_BIG);
		paint(3, 2);
		pick(BRICK);
		// This tap turns the brick preview 90 degrees before (3,4) is painted.
		tap(control(ROTATE_BRICK, false).getSceneCenterCoordinates());
		paint(3, 4);
		pick(STEEL_BIG);
		paint(3, 6);
		pick(ICE);
		paint(5, 2);
		pick(BUSH);
		paint(5, 4);
		pick(WATER);
		paint(5, 6);
	}

	@Test
	public void constructionPaintsTheGridAndForwardStartsItsCustomGame() {
		openFromMenu();
		assertEquals("the full brick starts selected", 9, control(BRICK_BIG, false).getCurrentTileIndex());
		// Painted with the full brick, which is selected on open.
		paint(4, 7);

		Intent game = forward();
		int[] expected = new int[169];
		// Index 4*13+7 = 59 is the only non-zero code.
		expected[4 * 13 + 7] = 1;
		assertTrue(Arrays.equals(expected, codes(game)));
		assertEquals(1, game.getIntExtra("level", 0));
		assertEquals(GameActivity.MODE_SINGLE, game.getIntExtra("gameMode", -1));
	}

	@Test
	public void customGameBuildsThePaintedGridAndPlaysItAsLevelOne() throws Exception {
		openFromMenu();
		paintSixKinds();
		Intent intent = forward();

		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		Sprite field = null;
		// Up to 400 rounds, about 20 s of real time. The sleep lets background loading progress,
		// and idling the main looper runs the work posted to it. The loop ends once LevelCreator's
		// field hangs on the game scene.
		for (int n = 0; n < 400 && field == null; n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			LevelCreator creator = LevelCreator.getInstance();
			if (creator != null && creator.getGamefield().getParent() == game.getEngine().getScene()) {
				field = creator.getGamefield();
			}
		}
		assertTrue("the game scene was built", field != null);
		assertEquals(1, LevelCreator.currentLevel);

		// Every block above the base's rows, by cell and by its quarter within the cell.
		Map<String, String> blocks = new TreeMap<String, String>();
		float b = MyStaff.BLOCK_SIZE;
		for (int k = 0; k < field.getChildCount(); k++) {
			IEntity child = field.getChildByIndex(k);
			// Row 11 starts at y = 22B, so this keeps rows 0 to 10 and leaves out the base's two
			// rows.
			if (child instanceof IBlock && child.getY() < 22 * b) {
				// Adding half a block before dividing by the cell size 2B maps a quarter's corner
				// to its cell. For example, x = 5B gives 5.5B/2B, so j = 2, and the quarter offset
				// is round(5 - 4) = 1.
				int i = (int) ((child.getY() + b / 2) / (2 * b)), j = (int) ((child.getX() + b / 2) / (2 * b));
				String part = child.getClass().getSimpleName() + Math.round(child.getX() / b - 2 * j)
						+ Math.round(child.getY() / b - 2 * i);
				String key = i + "," + j;
				// Quarters of one cell are joined with spaces in child order.
				blocks.put(key, blocks.containsKey(key) ? blocks.get(key) + " " + part : part);
			}
		}
		Map<String, String> expected = new TreeMap<String, String>();
		expected.put("3,2", "BlockBrick00 BlockBrick10 BlockBrick01 BlockBrick11");
		// The brick turned 90 degrees fills only the cell's right column, offsets 10 and 11.
		expected.put("3,4", "BlockBrick10 BlockBrick11");
		expected.put("3,6", "BlockSteel00 BlockSteel10 BlockSteel01 BlockSteel11");
		expected.put("5,2", "BlockIce00");
		expected.put("5,4", "BlockBush00");
		expected.put("5,6", "BlockWater00");
		assertEquals(expected, blocks);
	}

	@Test
	public void everyPickerAndRotationGivesItsCodeAndFixedCellsTakeNone() {
		openFromMenu();
		pick(BRICK_BIG);
		paint(1, 0);
		pick(BRICK);
		// Four rotate taps make a full turn, so the fifth paint is back at 0 degrees.
		float[] angles = { 0, 90, 180, 270, 0 };
		for (int n = 0; n < 5; n++) {
			if (n > 0) tap(control(ROTATE_BRICK, false).getSceneCenterCoordinates());
			assertEquals(angles[n], previewRotation(BRICK), 0f);
			paint(1, 1 + n);
			// Each half brick paints as tile 1, with the cell taking the preview's rotation.
			assertEquals(1, cell(1, 1 + n).getCurrentTileIndex());
			assertEquals(angles[n], cell(1, 1 + n).getRotation(), 0f);
		}
		pick(STEEL_BIG);
		paint(1, 6);
		pick(STEEL);
		for (int n = 0; n < 5; n++) {
			if (n > 0) tap(control(ROTATE_STEEL, false).getSceneCenterCoordinates());
			assertEquals(angles[n], previewRotation(STEEL), 0f);
			paint(1, 7 + n);
		}
		assertEquals("the brick preview keeps its own turn", 0f, previewRotation(BRICK), 0f);
		pick(WATER);
		paint(2, 0);
		pick(ICE);
		paint(2, 1);
		pick(BUSH);
		paint(2, 2);
		// The last paint wins; the empty picker clears a painted cell.
		paint(2, 3);
		pick(EMPTY);
		paint(2, 3);
		// Paint order here is bush, then empty, on cell (2,3); the empty picker hides the cell.
		assertFalse(cell(2, 3).isVisible());

		// Respawns, the base and the bricks around it take no paint.
		pick(BRICK_BIG);
		int[][] fixed = { { 0, 0 }, { 0, 6 }, { 0, 12 }, { 11, 5 }, { 11, 6 }, { 11, 7 }, { 12, 4 }, { 12, 5 },
				{ 12, 6 }, { 12, 7 }, { 12, 8 } };
		// An unchanged child count means none of these touches added a sprite.
		int children = constructor.gameField.getChildCount();
		for (int[] c : fixed) paint(c[0], c[1]);
		assertEquals(children, constructor.gameField.getChildCount());

		int[] expected = new int[169];
		// Row 1 codes: full brick 1; brick at 0, 90, 180, 270 and 0 degrees gives 2, 3, 4, 5, 2;
		// full steel 9; steel gives 10 to 13, then 10; the last column is unpainted.
		int[] row1 = { 1, 2, 3, 4, 5, 2, 9, 10, 11, 12, 13, 10, 0 };
		System.arraycopy(row1, 0, expected, 13, 13);
		// Row 2: water 8, ice 6, bush 7, and (2,3) stays 0 after the empty picker.
		expected[26] = 8;
		expected[27] = 6;
		expected[28] = 7;
		assertEquals(Arrays.toString(expected), Arrays.toString(codes(forward())));
	}

	@Test
	public void clearEmptiesTheFieldAndBackClosesWithoutAGame() {
		openFromMenu();
		int children = constructor.gameField.getChildCount();
		paintSixKinds();

		press(CLEAR);
		// Clear puts every entry of the code array back to 0.
		assertTrue(Arrays.equals(new int[169], constructor.items));
		// The child count is back to its value on open, so painted cells were dropped and the
		// fixed parts rebuilt.
		assertEquals("base and respawns rebuilt", children, constructor.gameField.getChildCount());
		for (int k : new int[] { 3 * 13 + 2, 3 * 13 + 4, 3 * 13 + 6, 5 * 13 + 2, 5 * 13 + 4, 5 * 13 + 6 }) {
			assertFalse(cell(k / 13, k % 13).isVisible());
		}
		// The new cells take paint again, with the kind still selected (water).
		paint(3, 2);
		// Water is still selected from paintSixKinds and writes code 8.
		assertEquals(8, constructor.items[3 * 13 + 2]);
		assertTrue(cell(3, 2).isVisible());

		press(BACK);
		assertTrue(constructor.isFinishing());
		// "Back" closes the constructor without starting any activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void leavingBeforeTheFieldHasLoadedClosesCleanly() {
		// the field's textures load on the first resume; this visit ends before it
		assertTrue(Robolectric.buildActivity(ConstructorActivity.class).create().start().stop().destroy().get().isDestroyed());
	}
}
