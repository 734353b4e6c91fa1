/*
 * Plays single-player levels through Robolectric. Each test starts a level through
 * MyStaff.startSingleGame and runs the background loader to completion. It then advances the main
 * looper's clock, which runs the engine's frames, while feeding touches to the engine. Private
 * state is read and set by reflection on field names; get walks superclasses, and find searches
 * the field's entity tree by class. Destroyer's queues, LevelCreator, EnemiesCreator and
 * SettingsClass are reached statically and outlive a test. That is why setUp clears the queues and
 * why tests store settings before calling start.
 */
package com.bradevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.physics.box2d.Body;

import com.bradevel.Device;
import com.bradevel.MyStaff;
import com.bradevel.ProgressBar;
import com.bradevel.SettingsClass;
import com.bradevel.controllers.EnemiesCreator;
import com.bradevel.controllers.LevelCreator;
import com.bradevel.objects.BlockBrick;
import com.bradevel.objects.BlockSteel;
import com.bradevel.objects.Bonus;
import com.bradevel.objects.Bullet;
import com.bradevel.objects.Destroyer;
import com.bradevel.objects.Tank;
import com.bradevel.objects.TankEnemy;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.Shape;
import org.andengine.entity.text.Text;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.input.touch.TouchEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The single-player game as a player meets it: started as the level map starts it, driven by
 * touches on the engine and by the clock of the main looper, which runs the engine's frames.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/**
	 * Assigned by build or start; every driving helper reads it.
	 */
	private GameActivity game;
	/**
	 * AsyncTask runnables held back by the executor that build installs; load runs and empties
	 * them.
	 */
	private final List<Runnable> tasks = new ArrayList<Runnable>();

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		// Destroyer's queues are static and would carry the bodies of the previous test's world
		for (String queue : new String[] { "spritesList", "bodiesList" }) {
			Field f = Destroyer.class.getDeclaredField(queue);
			f.setAccessible(true);
			((List<?>) f.get(null)).clear();
		}
	}

	@Test
	public void preloaderShowsItsProgressThenTheGameSceneWithLevelOne() throws Exception {
		// build only, so the preloader is still showing and the loader has not run.
		game = build(1);
		Scene preloader = game.getEngine().getScene();
		ProgressBar bar = (ProgressBar) find(preloader, ProgressBar.class).get(0);
		assertEquals(0f, bar.getProgress(), 0f);
		// Runs the loader and waits for the scene switch; the bar reads 100 afterwards.
		load(preloader);

		assertEquals(100f, bar.getProgress(), 0f);
		assertNotSame(preloader, game.getEngine().getScene());
		assertSame(get(game, "mScene"), game.getEngine().getScene());
		Object ui = get(game, "interfaceController");
		// The level text is the level resource string, then the number and "!".
		assertEquals(game.getString(com.bradevel.R.string.level) + "1!", text(ui, "txtLevel"));
		assertEquals("20", text(ui, "txtTank"));
		assertEquals(1, LevelCreator.currentLevel);
		assertFalse(find(field(), BlockBrick.class).isEmpty());
	}

	@Test
	public void analogControlMovesThePlayerTankInFourDirections() throws Exception {
		game = start(1);
		run(2);
		Tank tank = game.player1;
		// The analog control's centre is at 20% of camera width and 50% of height. A push of d is
		// 5% of camera width.
		float cx = MyStaff.CAMERA_WIDTH * 0.2f, cy = MyStaff.CAMERA_HEIGHT * 0.5f, d = MyStaff.CAMERA_WIDTH * 0.05f;
		// up the free column above the spawn, then down, then right and left along the bottom row
		float[][] moves = { { 0, -d }, { 0, d }, { d, 0 }, { -d, 0 } };
		int[] directions = { Tank.DIRECTION_UP, Tank.DIRECTION_DOWN, Tank.DIRECTION_RIGHT, Tank.DIRECTION_LEFT };
		for (int i = 0; i < moves.length; i++) {
			float x0 = tank.getX(), y0 = tank.getY();
			// Down at the centre, moved by the push, held 0.5 s, released, then 0.2 s more to
			// settle.
			touch(cx, cy, TouchEvent.ACTION_DOWN);
			touch(cx + moves[i][0], cy + moves[i][1], TouchEvent.ACTION_MOVE);
			run(0.5);
			touch(cx + moves[i][0], cy + moves[i][1], TouchEvent.ACTION_UP);
			run(0.2);
			assertEquals(directions[i], tank.getDirection());
			// along the pushed axis, past a block (a turn only snaps the other axis to the grid)
			float moved = moves[i][0] != 0 ? (tank.getX() - x0) * Math.signum(moves[i][0])
					: (tank.getY() - y0) * Math.signum(moves[i][1]);
			assertTrue("move " + i + ": " + moved, moved > MyStaff.BLOCK_SIZE);
		}
	}

	@Test
	public void fireButtonShootsAndABulletTrimsABrickThenASecondHitOnThatAxisBreaksIt() throws Exception {
		game = start(1);
		run(2);
		steer(0, -1, 1.2); // up the free column beside the bricks
		steer(-1, 0, 0.15); // turn to face the brick column on the left
		IEntity fire = (IEntity) get(game, "fireButton");
		tap(fire);
		run(0.5);
		List<IEntity> trimmed = new ArrayList<IEntity>();
		// A brick hit by one shell shows as half a block wide.
		for (IEntity brick : find(field(), BlockBrick.class))
			if (((BlockBrick) brick).getWidth() == MyStaff.BLOCK_SIZE / 2)
				trimmed.add(brick);
		// the shell spans the two bricks beside the tank: each keeps its far half
		assertEquals(2, trimmed.size());
		for (IEntity brick : trimmed) {
			assertEquals(MyStaff.BLOCK_SIZE, ((BlockBrick) brick).getHeight(), 0f);
			// The half left over lies wholly left of the tank: its right edge, x + B/2, is less
			// than the tank's x.
			assertTrue(brick.getX() + MyStaff.BLOCK_SIZE / 2 < game.player1.getX());
		}
		float x0 = game.player1.getX();
		steer(-1, 0, 0.3); // into the knocked-off halves, up to the halves left
		// More than a quarter block of travel shows the tank entered the space the knocked-off
		// halves left.
		assertTrue(x0 - game.player1.getX() > MyStaff.BLOCK_SIZE / 4);
		tap(fire);
		run(0.5);
		for (IEntity brick : trimmed)
			assertEquals(null, brick.getParent());
	}

	@Test
	public void killingAllTwentyWinsUnlocksTheNextLevelCountsTheKillsAndNextBuildsLevelTwo() throws Exception {
		SettingsClass.initialize(RuntimeEnvironment.getApplication());
		// Ten stored kill-all items, set before start, so the armory holds them for this game.
		SettingsClass.setInt(SettingsClass.SETTING_KILL_ALL, 10);
		game = start(1);
		Object ui = get(game, "interfaceController");
		killAllEnemies(ui);
		assertEquals("0", text(ui, "txtTank"));
		assertTrue(((IEntity) get(ui, "txtWin")).isVisible());
		assertEquals(2, SettingsClass.getInt("maxOpenedLevel", 1));
		// level 1 sends 18 tanks of type 1, one of type 2 and one of type 3
		assertEquals(1800 + 200 + 300, game.player1.getScore());

		// 2.5 s after the win the score scene takes over; the next 10 s let its rows fill.
		run(2.5);
		Object scores = get(game, "scoreController");
		assertSame(get(game, "mScoreScene"), game.getEngine().getScene());
		run(10);
		List<?> rows = (List<?>) get(scores, "rowsList");
		// Per row, the kill count and the points text; the fourth row has no kills and shows "pts"
		// alone.
		String[][] expected = { { "18", "1800 pts" }, { "1", "200 pts" }, { "1", "300 pts" }, { "0", "pts" } };
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[i][0], text(rows.get(i), "cntP1"));
			assertEquals(expected[i][1], text(rows.get(i), "ptsP1"));
		}
		assertEquals("20", text(scores, "txtPlayer1TankScore"));

		tap((IEntity) get(scores, "btnNext"));
		run(1);
		assertSame(get(game, "mScene"), game.getEngine().getScene());
		assertEquals(2, LevelCreator.currentLevel);
		assertEquals(game.getString(com.bradevel.R.string.level) + "2!", text(ui, "txtLevel"));
		assertEquals("20", text(ui, "txtTank"));
		// level 1's blocks are gone from the field and from the list that bullets search
		for (Object block : (List<?>) get(LevelCreator.getInstance(), "blocks"))
			assertSame(field(), ((IEntity) block).getParent());
		// 3.5 s is past the first spawn at 3 s.
		run(3.5);
		assertFalse(((List<?>) get(get(game, "enemiesCreator"), "mTanksList")).isEmpty());
	}

	@Test
	public void enemiesSpawnEveryThreeSecondsAtMostFourAndMoveAndShoot() throws Exception {
		game = start(1);
		List<?> onField = (List<?>) get(get(game, "enemiesCreator"), "mTanksList");
		// 2.8 s shows none and 3.2 s shows one, so the first spawn falls between.
		run(2.8);
		assertEquals(0, onField.size());
		run(0.4);
		assertEquals(1, onField.size());
		Tank first = (Tank) onField.get(0);
		float x0 = first.getX(), y0 = first.getY();
		int shots = 0;
		// Sixty steps of 0.25 s, 15 s in all, with never more than four on the field.
		for (int i = 0; i < 60; i++) {
			run(0.25);
			assertTrue(onField.size() <= 4);
			// A shell alive across steps counts once per step; the check only needs the total
			// above zero.
			for (IEntity bullet : find(field(), Bullet.class))
				shots += ((Bullet) bullet).getTank() instanceof TankEnemy ? 1 : 0;
		}
		assertEquals(4, onField.size());
		assertTrue(first.getX() != x0 || first.getY() != y0);
		assertTrue(shots > 0);
		// Spawns leave the counter at 20; only kills lower it.
		assertEquals("20", text(get(game, "interfaceController"), "txtTank"));
	}

	@Test
	public void aQuickShotEnemyFiresShellsAtTwiceTheBaseSpeed() throws Exception {
		game = start(3); // its second enemy is of type 3
		// The base is armoured so the level does not end before a quick-shot shell is seen.
		LevelCreator.getInstance().doArmorHome();
		float speed = 0;
		// Up to 300 steps of 0.05 s, 15 s in all, ending at the first non-zero speed.
		for (int i = 0; i < 300 && speed == 0; i++) {
			run(0.05);
			for (IEntity b : find(field(), Bullet.class)) {
				Tank owner = ((Bullet) b).getTank();
				if (owner instanceof TankEnemy && (Integer) get(owner, "mEnemyType") == TankEnemy.TANK_ENEMY_QUICKSHOT)
					speed = Math.max(speed, ((Body) get(b, "mBody")).getLinearVelocity().len());
			}
		}
		assertEquals(2 * MyStaff.BULLET_SPEED_BASE, speed, 0.01f);
	}

	@Test
	public void aKillScoresAndCountsDownAndAHitOnTheBaseLosesStoresTheHighscoreAndCloses() throws Exception {
		SettingsClass.initialize(RuntimeEnvironment.getApplication());
		SettingsClass.setInt(SettingsClass.SETTING_KILL_ALL, 1);
		game = start(1);
		Object ui = get(game, "interfaceController");
		run(4.5); // one enemy on the field, through its respawn
		tap((IEntity) get(get(ui, "armory"), "armoryButton"));
		// Spending the one kill-all item kills the enemy on the field: counter 19, score 100.
		tap((IEntity) get(get(ui, "armory"), "cntKillAll"));
		run(0.1);
		assertEquals("19", text(ui, "txtTank"));
		assertEquals(100, game.player1.getScore());

		steer(1, 0, 0.1); // face the base's bricks from the spawn
		IEntity fire = (IEntity) get(game, "fireButton");
		float[] c = fire.getSceneCenterCoordinates();
		// Fire is held down and checked every 0.2 s for up to 6 s until the lose text shows, then
		// released.
		touch(c[0], c[1], TouchEvent.ACTION_DOWN);
		for (int i = 0; i < 30 && !((IEntity) get(ui, "txtLose")).isVisible(); i++)
			run(0.2);
		touch(c[0], c[1], TouchEvent.ACTION_UP);
		assertTrue(((IEntity) get(ui, "txtLose")).isVisible());
		// The lose text shows but the activity stays open; 2.5 s later the score 100 is stored as
		// highscore and the activity finishes.
		assertFalse(game.isFinishing());
		run(2.5);
		assertEquals(100, SettingsClass.getInt("highscore", 0));
		assertTrue(game.isFinishing());
	}

	@Test
	public void pauseSwitchOpensThePauseSceneBackResumesAndHomeCloses() throws Exception {
		game = start(1);
		Object ui = get(game, "interfaceController");
		Scene gameScene = game.getEngine().getScene();
		run(0.5);
		tap((IEntity) get(ui, "pauseSwitcher"));
		run(0.3);
		assertSame(get(game, "mPauseScene"), game.getEngine().getScene());
		List<?> onField = (List<?>) get(get(game, "enemiesCreator"), "mTanksList");
		run(5);
		assertEquals(0, onField.size()); // the game stands still while paused (the first spawn is at 3 s)
		tap((IEntity) get(ui, "pwBack"));
		run(0.3);
		assertSame(gameScene, game.getEngine().getScene());
		// About 0.5 s before the pause and 3.3 s after it: past the 3 s spawn only if the paused
		// time did not count.
		run(3);
		assertEquals(1, onField.size());

		tap((IEntity) get(ui, "pauseSwitcher"));
		run(0.3);
		assertSame(get(game, "mPauseScene"), game.getEngine().getScene());
		tap((IEntity) get(ui, "pwMenu"));
		// The pause scene's menu button finishes the activity directly, with no clock time run.
		assertTrue(game.isFinishing());
	}

	@Test
	public void armoryCounterWithAStoredItemSpendsOneAndAppliesItWithAToastAndAtZeroSpendsNothing() throws Exception {
		SettingsClass.initialize(RuntimeEnvironment.getApplication());
		// Two heavy-shell items stored before start.
		SettingsClass.setInt(SettingsClass.SETTING_HEAVY_BULLET, 2);
		game = start(1);
		Object armory = get(get(game, "interfaceController"), "armory");
		IEntity panel = (IEntity) get(armory, "panel");
		assertFalse(panel.isVisible());
		tap((IEntity) get(armory, "armoryButton"));
		assertTrue(panel.isVisible());
		tap((IEntity) get(armory, "cntBulletHeavy"));
		// Spending an item closes the armory panel.
		assertFalse(panel.isVisible());
		assertEquals(1, SettingsClass.getInt(SettingsClass.SETTING_HEAVY_BULLET, 0));
		// The heavy-shell upgrade sets three stars.
		assertEquals(3, game.player1.getStarsCount());
		assertEquals(game.getString(com.bradevel.R.string.you_upgrade_weapon) + " "
				+ game.getString(com.bradevel.R.string.weapon_heavy), ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(get(armory, "cntBulletHeavy"), "txtValue"));

		// Clears toasts so the count below covers only the second spend.
		ShadowToast.reset();
		tap((IEntity) get(armory, "armoryButton"));
		tap((IEntity) get(armory, "cntKillAll"));
		// With none stored, the counter spends nothing: the panel stays open and no toast shows.
		assertTrue(panel.isVisible());
		assertEquals(0, SettingsClass.getInt(SettingsClass.SETTING_KILL_ALL, 0));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void beforeAnyJoystickTouchTheSideCountersSpendAStoredBaseArmourAndLife() throws Exception {
		SettingsClass.initialize(RuntimeEnvironment.getApplication());
		SettingsClass.setInt(SettingsClass.SETTING_HOME_ARMOR, 2);
		SettingsClass.setInt(SettingsClass.SETTING_HEALTH, 3);
		game = start(4);
		run(0.5);
		Object ui = get(game, "interfaceController");
		int health = game.player1.getHealth();
		assertFalse(LevelCreator.getInstance().isHomeArmored());
		// This counter sits on the interface itself, not on the armory panel, and takes the stored
		// base armour from 2 to 1.
		tap((IEntity) get(ui, "cntHomeArmor"));
		assertTrue(LevelCreator.getInstance().isHomeArmored());
		assertEquals(1, SettingsClass.getInt(SettingsClass.SETTING_HOME_ARMOR, 0));
		assertEquals(game.getString(com.bradevel.R.string.you_apply) + " "
				+ game.getString(com.bradevel.R.string.apply_base_armor), ShadowToast.getTextOfLatestToast());
		tap((IEntity) get(ui, "cntHealth"));
		assertEquals(health + 1, game.player1.getHealth());
		// The stored lives go from 3 to 2 as the tank gains one.
		assertEquals(2, SettingsClass.getInt(SettingsClass.SETTING_HEALTH, 0));
		assertEquals(game.getString(com.bradevel.R.string.you_apply) + " "
				+ game.getString(com.bradevel.R.string.apply_health), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void controlTakesTheDominantAxisAndStarsCapAtThreeUnlessAnUpgradeIsBought() throws Exception {
		game = start(1);
		run(2);
		// For a push of (1, -0.5) the x axis dominates, so right. For (-0.5, -1) the y axis
		// dominates, so up.
		steer(1, -0.5f, 0.15);
		assertEquals(Tank.DIRECTION_RIGHT, game.player1.getDirection());
		steer(-0.5f, -1, 0.15);
		assertEquals(Tank.DIRECTION_UP, game.player1.getDirection());

		for (int i = 1; i <= 4; i++)
			game.player1.addStar();
		// Four addStar calls from zero stop at 3.
		assertEquals(3, game.player1.getStarsCount());
		game.player1.setStarsCount(1);
		game.player1.addStar();
		// After setStarsCount(1), a further addStar leaves the count at 1.
		assertEquals(1, game.player1.getStarsCount());
	}

	@Test
	public void aThirdStarKeepsTheSecondStarsQuickShotAndLook() throws Exception {
		game = start(1);
		run(2);
		for (int i = 0; i < 3; i++)
			game.player1.addStar();
		steer(0, -1, 0.3); // up the free column above the spawn
		// A tile index of 2 or more is the tank's look from the second star on.
		assertTrue(game.player1.getCurrentTileIndex() >= 2);
		float[] c = ((IEntity) get(game, "fireButton")).getSceneCenterCoordinates();
		touch(c[0], c[1], TouchEvent.ACTION_DOWN);
		run(0.3);
		touch(c[0], c[1], TouchEvent.ACTION_UP);
		int flying = 0;
		for (IEntity b : find(field(), Bullet.class))
			flying += b.isVisible() && ((Bullet) b).getTank() == game.player1 ? 1 : 0;
		// Fire is held for 0.3 s; two visible player shells are in flight together.
		assertEquals(2, flying);
	}

	@Test
	public void the4th11thAnd18thEnemiesCarryABonusAndAKilledCarrierDropsIt() throws Exception {
		SettingsClass.initialize(RuntimeEnvironment.getApplication());
		SettingsClass.setInt(SettingsClass.SETTING_KILL_ALL, 10);
		game = start(1);
		killAllEnemies(get(game, "interfaceController"));
		// tanksList keeps every enemy spawned in the level, unlike mTanksList, which holds those
		// on the field.
		List<?> spawned = (List<?>) get(EnemiesCreator.getInstance(), "tanksList");
		assertEquals(20, spawned.size());
		for (int i = 0; i < 20; i++)
			assertEquals("enemy " + (i + 1), i == 3 || i == 10 || i == 17, get(spawned.get(i), "mBonused"));
		// the 18th's bonus is the one left (a new carrier clears the last one)
		List<IEntity> dropped = find(field(), Bonus.class);
		assertEquals(1, dropped.size());
	}

	@Test
	public void takingEachBonusKindAppliesItsEffectAnd500Points() throws Exception {
		game = start(1);
		run(4.5); // one enemy on the field, through its respawn
		List<?> onField = (List<?>) get(EnemiesCreator.getInstance(), "mTanksList");
		TankEnemy enemy = (TankEnemy) onField.get(0);
		assertTrue(enemy.isMovable());
		take(bonus(3)); // stop time
		assertFalse(enemy.isMovable());
		take(bonus(1)); // grenade
		assertEquals(0, onField.size());
		assertEquals("19", text(get(game, "interfaceController"), "txtTank"));
		assertFalse(LevelCreator.getInstance().isHomeArmored());
		take(bonus(0)); // base armour
		assertTrue(LevelCreator.getInstance().isHomeArmored());
		take(bonus(2)); // tank armour
		assertEquals(Tank.MODE_ARMOR, game.player1.getMode());
		take(bonus(4)); // star
		assertEquals(1, game.player1.getStarsCount());
		// Five bonuses at 500 each, plus 100 for the enemy the grenade killed: 2600.
		assertEquals(5 * 500 + 100, game.player1.getScore());
	}

	@Test
	public void aNewGameAfterLeavingDuringAStopTimeBonusStartsWithEnemiesThatMove() throws Exception {
		game = start(1);
		run(4.5);
		take(bonus(3)); // stop time
		tap((IEntity) get(get(game, "interfaceController"), "pauseSwitcher"));
		run(0.3);
		tap((IEntity) get(get(game, "interfaceController"), "pwMenu"));
		assertTrue(game.isFinishing());

		// A new game in the same process, with stop time still taken in the game that closed.
		game = start(1);
		// 3.2 s puts the first enemy on the field, and 5 s more gives it time to move.
		run(3.2);
		TankEnemy enemy = (TankEnemy) ((List<?>) get(EnemiesCreator.getInstance(), "mTanksList")).get(0);
		float x0 = enemy.getX(), y0 = enemy.getY();
		run(5);
		assertTrue(enemy.isMovable());
		assertTrue(enemy.getX() != x0 || enemy.getY() != y0);
	}

	@Test
	public void steelGivesWayOnlyToHeavyShellsAndGrenades() throws Exception {
		game = start(1);
		run(2);
		Object ui = get(game, "interfaceController");
		LevelCreator.getInstance().doArmorHome(); // as the base armour bonus and item do
		// The base's steel quarters as the base object keeps them.
		List<?> steels = (List<?>) get(get(LevelCreator.getInstance(), "mBase"), "steels");
		steer(1, 0, 0.1); // face the armoured base from the spawn
		int shown = 0; // the eight steel quarters around the base, built once per level and armouring
		for (IEntity steel : find(field(), BlockSteel.class))
			shown += steel.isVisible() ? 1 : 0;
		// After armouring, eight steel quarters show around the base.
		assertEquals(8, shown);
		tap((IEntity) get(game, "fireButton"));
		run(0.1);
		assertFalse(find(field(), com.bradevel.objects.BangSmall.class).isEmpty()); // it burst on the steel
		for (Object steel : steels)
			assertFalse(((BlockSteel) steel).isDestroyed());
		assertFalse(((IEntity) get(ui, "txtLose")).isVisible());

		// One shell object serves all three calls; only the player's stars and gun mode change
		// between them.
		Bullet shell = shell(game.player1.getX(), game.player1.getY());
		BlockSteel first = (BlockSteel) steels.get(0), second = (BlockSteel) steels.get(1);
		first.makeWallBang(shell);
		assertFalse(first.isDestroyed());
		for (int i = 0; i < 3; i++)
			game.player1.addStar();
		first.makeWallBang(shell);
		// With three stars the shell breaks steel.
		assertTrue(first.isDestroyed());
		game.player1.setGranadeGunMode();
		second.makeWallBang(shell);
		// Grenade mode breaks steel too.
		assertTrue(second.isDestroyed());
	}

	@Test
	public void twoShellsOfOneTankThatTouchFlyOn() throws Exception {
		game = start(1);
		run(2);
		List<Bullet> shells = new ArrayList<Bullet>();
		for (int i = 0; i < 2; i++) { // side by side up the free column above the spawn, as a quick shot fires them
			// Both start at the player's position and fly up at base speed; negative y is up.
			Bullet shell = shell(game.player1.getX(), game.player1.getY());
			((Body) get(shell, "mBody")).setLinearVelocity(0, -MyStaff.BULLET_SPEED_BASE);
			shells.add(shell);
		}
		run(0.1);
		for (Bullet shell : shells) {
			assertTrue(shell.isVisible());
			// After 0.1 s both are still visible and still moving up.
			assertTrue(((Body) get(shell, "mBody")).getLinearVelocity().y < 0);
		}
	}

	@Test
	public void aGrenadeBangBreaksTheBaseBricksInTheFieldsBottomRow() throws Exception {
		game = start(1);
		run(2);
		game.player1.setGranadeGunMode();
		float b = MyStaff.BLOCK_SIZE; // a shell bursting right of the base's bricks, low in the field
		// (16B, 25B) on the field: right of the base's bricks, in the bottom rows.
		Bullet shell = shell(16 * b, 25 * b);
		shell.doBulletBang();
		for (Object brick : (List<?>) get(get(LevelCreator.getInstance(), "mBase"), "bricks"))
			if (((BlockBrick) brick).getX() > 13.5f * b) // the right column, down to the bottom row
				assertTrue(((BlockBrick) brick).isDestroyed());
	}

	@Test
	public void losingTheLastLifeToEnemyShellsShowsTheLoseTextStoresTheHighscoreAndCloses() throws Exception {
		SettingsClass.initialize(RuntimeEnvironment.getApplication());
		game = start(1);
		// 700 points banked first; this is the highscore expected later.
		game.player1.incScore(700);
		Object ui = get(game, "interfaceController");
		IEntity lose = (IEntity) get(ui, "txtLose");
		LevelCreator.getInstance().doArmorHome(); // keeps the enemies off the base meanwhile
		// Up to 1200 steps of 0.05 s, 60 s in all. The base is armoured again at step 240, 12 s
		// in.
		for (int i = 0; i < 1200 && !lose.isVisible(); i++) {
			if (i == 240)
				LevelCreator.getInstance().doArmorHome();
			run(0.05);
			// step into the way of the first enemy shell in flight
			for (IEntity b : find(field(), Bullet.class))
				if (((Bullet) b).getTank() instanceof TankEnemy && b.isVisible() && (Boolean) get(game.player1, "mIsKillable")) {
					moveOnto(game.player1.getBody(), (Bullet) b);
					break;
				}
		}
		assertTrue(lose.isVisible());
		assertEquals(0, game.player1.getHealth());
		// The player's lives counter reads 0.
		assertEquals("0", text(get(ui, "cntPlayer1"), "txtValue"));
		assertFalse(game.isFinishing());
		run(2.5);
		assertEquals(700, SettingsClass.getInt("highscore", 0));
		assertTrue(game.isFinishing());
	}

	@Test
	public void onTheScoreScreenNextAfterLevel35BuildsLevel1() throws Exception {
		SettingsClass.initialize(RuntimeEnvironment.getApplication());
		SettingsClass.setInt(SettingsClass.SETTING_KILL_ALL, 40);
		// Level 35 is won with the forty stored kill-all items.
		game = start(35);
		Object ui = get(game, "interfaceController"), scores = get(game, "scoreController");
		killAllEnemies(ui);
		run(2.5);
		tap((IEntity) get(scores, "btnNext"));
		run(1);
		assertSame(get(game, "mScene"), game.getEngine().getScene());
		// "Next" after level 35 builds level 1.
		assertEquals(1, LevelCreator.currentLevel);
		assertEquals(game.getString(com.bradevel.R.string.level) + "1!", text(ui, "txtLevel"));
	}

	@Test
	public void onTheScoreScreenMenuClosesTheGame() throws Exception {
		SettingsClass.initialize(RuntimeEnvironment.getApplication());
		SettingsClass.setInt(SettingsClass.SETTING_KILL_ALL, 40);
		game = start(1);
		killAllEnemies(get(game, "interfaceController"));
		run(2.5);
		assertSame(get(game, "mScoreScene"), game.getEngine().getScene());
		assertFalse(game.isFinishing());
		tap((IEntity) get(get(game, "scoreController"), "btnMenu"));
		assertTrue(game.isFinishing());
	}

	// ----- driving the game -----

	/** A bonus of the given kind from the game's factory; the factory picks the kind at random. */
	private Bonus bonus(int kind) throws Exception {
		// The factory picks a random kind; the kind is then overwritten through the private
		// mBonusType field.
		Bonus bonus = Bonus.createBonus(game, (Scene) get(game, "mScene"), LevelCreator.getInstance().getGamefield(),
				(PhysicsWorld) get(game, "mPhysicsWorld"),
				LevelCreator.getInstance(), EnemiesCreator.getInstance());
		Field type = Bonus.class.getDeclaredField("mBonusType");
		type.setAccessible(true);
		type.setInt(bonus, kind);
		return bonus;
	}

	/** A shell of the player's at (x, y) on the field, made as the game makes its shells. */
	private Bullet shell(float x, float y) throws Exception {
		return Bullet.createBullet(x, y, game, LevelCreator.getInstance().getGamefield(), (PhysicsWorld) get(game, "mPhysicsWorld"),
				game.player1);
	}

	/** Moves the player onto the bonus as the game moves it to its respawn, and lets the contact act. */
	private void take(Bonus bonus) {
		moveOnto(game.player1.getBody(), bonus);
		run(0.2);
	}

	/** Centres the body on a shape of the game field (bodies sit in field coordinates, 32 pixels a metre). */
	private static void moveOnto(Body body, Shape target) {
		// Positions are centre coordinates, divided by 32 to give Box2D metres; the body keeps its
		// angle.
		body.setTransform((target.getX() + target.getWidth() / 2) / 32f, (target.getY() + target.getHeight() / 2) / 32f,
				body.getAngle());
	}

	/**
	 * Spends the stored "kill all" items from the armory panel until the tank counter runs out. Meanwhile
	 * the player has spare lives and the base is kept armoured, so stray enemy shells cannot end the game.
	 */
	private void killAllEnemies(Object ui) throws Exception {
		// Fifty extra lives keep the player alive while kills are spent.
		game.player1.incHealth(50);
		LevelCreator.getInstance().doArmorHome();
		// A repeating 10 s engine timer renews the base armour for the rest of the test.
		game.getEngine().registerUpdateHandler(new TimerHandler(10, true, timer -> LevelCreator.getInstance().doArmorHome()));
		Object armory = get(ui, "armory");
		List<?> onField = (List<?>) get(get(game, "enemiesCreator"), "mTanksList");
		// Up to 60 rounds of 3 s, ending when the counter reads "0".
		for (int i = 0; i < 60 && !"0".equals(text(ui, "txtTank")); i++) {
			run(3);
			boolean ready = false;
			for (Object tank : onField)
				ready |= ((Tank) tank).getMode() != Tank.MODE_RESPAWN;
			// Waits for four on the field, so one item kills as many as possible; after 25 rounds
			// it spends with fewer.
			if (ready && (onField.size() == 4 || i > 25)) {
				tap((IEntity) get(armory, "armoryButton"));
				tap((IEntity) get(armory, "cntKillAll"));
			}
		}
	}

	/** Holds the analog control pushed towards (x, y) for the given time, then lets it go. */
	private void steer(float x, float y, double seconds) {
		// The same control geometry as the four-direction test; (x, y) scales the push of d.
		float cx = MyStaff.CAMERA_WIDTH * 0.2f, cy = MyStaff.CAMERA_HEIGHT * 0.5f, d = MyStaff.CAMERA_WIDTH * 0.05f;
		touch(cx, cy, TouchEvent.ACTION_DOWN);
		touch(cx + x * d, cy + y * d, TouchEvent.ACTION_MOVE);
		run(seconds);
		touch(cx + x * d, cy + y * d, TouchEvent.ACTION_UP);
		// The 0.1 s after release lets the tank settle.
		run(0.1);
	}

	private GameActivity build(int level) {
		// the loader task waits here until load() runs it, so the preloader can be seen
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		Application app = RuntimeEnvironment.getApplication();
		MyStaff.startSingleGame(app, level);
		// The intent startSingleGame started, recorded by Robolectric, carries the level extras.
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
	}

	private GameActivity start(int level) throws Exception {
		game = build(level);
		load(game.getEngine().getScene());
		return game;
	}

	/** The scene is built by an AsyncTask on a background thread; waits for it to take over. */
	private void load(Scene preloader) throws Exception {
		// Each held task runs on a new thread, since the loader may wait on frames the main looper
		// runs.
		while (!tasks.isEmpty())
			new Thread(tasks.remove(0)).start();
		// Up to 500 rounds of 10 ms sleep plus 34 ms of looper time; the scene switch ends the
		// loop.
		for (int i = 0; i < 500 && game.getEngine().getScene() == preloader; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(34));
		}
		run(0.1);
	}

	private void run(double seconds) {
		// idleFor moves the looper's clock forward and runs everything due, which runs the
		// engine's frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	private void touch(float x, float y, int action) {
		game.getEngine().onTouchEvent(TouchEvent.obtain(x, y, action, 0, null));
	}

	private void tap(IEntity e) {
		float[] c = e.getSceneCenterCoordinates();
		touch(c[0], c[1], TouchEvent.ACTION_DOWN);
		touch(c[0], c[1], TouchEvent.ACTION_UP);
		// 50 ms so the press's effect runs before the caller checks it.
		run(0.05);
	}

	private IEntity field() {
		return LevelCreator.getInstance().getGamefield();
	}

	/**
	 * Depth-first over all descendants; matches nested in matches are included, and the root
	 * itself is not checked.
	 */
	private static List<IEntity> find(IEntity root, Class<?> type) {
		List<IEntity> found = new ArrayList<IEntity>();
		for (int i = 0; i < root.getChildCount(); i++) {
			IEntity child = root.getChildByIndex(i);
			if (type.isInstance(child))
				found.add(child);
			found.addAll(find(child, type));
		}
		return found;
	}

	private static String text(Object owner, String name) throws Exception {
		return ((Text) get(owner, name)).getText().toString();
	}

	private static Object get(Object owner, String name) throws Exception {
		// Walks from the runtime class up to Object, taking the first class that declares the
		// name, so a subclass field hides a superclass field of the same name.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		// Reached only when no class in the chain declares the field.
		throw new NoSuchFieldException(name);
	}
}
