/*
 * A collectible power-up. createBonus drops one at a random spot on the game field with a sensor
 * body, picks one of five effects at random, shows the matching tile and starts a timer that
 * blinks it every 0.4 seconds. When a tank touches it, CollisionHandler calls takeBonus, which
 * applies the effect once through LevelCreator, EnemiesCreator or the tank, adds score, and hands
 * the sprite and body to Destroyer for later removal. initialize must run first, because it loads
 * the shared five-tile texture.
 */
package com.bradevel.objects;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.bradevel.MyStaff;
import com.bradevel.controllers.EnemiesCreator;
import com.bradevel.controllers.InterfaceController;
import com.bradevel.controllers.LevelCreator;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

public class Bonus extends TiledSprite {

	/**
	 * This repeating timer flips visibility. It runs once createBonus registers it on the scene,
	 * and it stops when takeBonus unregisters it.
	 */
	TimerHandler blink_timer = new TimerHandler(0.4f, true,
			new ITimerCallback() {

				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					mVisible = !mVisible;
					setVisible(mVisible);
				}
			});

	Body mBody;
	/**
	 * Effect codes 0 to 4 double as tile indices into the five-frame texture.
	 */
	private static final int BONUS_BASE_ARMOR = 0;
	private static final int BONUS_GRANADE = 1;
	private static final int BONUS_TANK_ARMOR = 2;
	private static final int BONUS_STOP_TIME = 3;
	private static final int BONUS_STAR = 4;
	private int mBonusType;
	private boolean mVisible = true;
	private static BaseGameActivity mActivity;
	private Scene mScene;
	private EnemiesCreator mEnemiesCreator;

	public static final short CATEGORYBIT_BONUS = 256;
	public static final short MASKBITS_BONUS = BlocksFactory.CATEGORYBIT_TANK;

	/**
	 * A sensor, so tanks report contact with a bonus but neither stops nor pushes it.
	 */
	public static final FixtureDef BONUS_FIXTURE_DEF = PhysicsFactory
			.createFixtureDef(0, 0, 0, true, CATEGORYBIT_BONUS, MASKBITS_BONUS,
					(short) 0);

	// ! bonus texture
	private static BitmapTextureAtlas mBonusAtlas;
	private static TiledTextureRegion mBonusTexture;
	private Sprite mGameField;
	private LevelCreator mLevelCreator;

	public Bonus(float pX, float pY, float pWidth, float pHeight,
			ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion,
				pVertexBufferObjectManager);
	}

	public static Bonus createBonus(BaseGameActivity act, Scene scene,
			Sprite gameField, PhysicsWorld physicsWorld,
			LevelCreator levelCreator, EnemiesCreator enemiesCreator) {
		Random rnd = new Random();
		// nextInt returns 0 up to but not including its bound, so x stays two blocks and y stays
		// six blocks short of the field's far edge. For example, a 416-wide field with 16-pixel
		// blocks gives x in 0..383 and y in 0..319. The bound is truncated to int and must be
		// positive, or nextInt throws.
		float pX = rnd.nextInt((int) (MyStaff.GAMEFIELD_DIMENSION - MyStaff.BLOCK_SIZE * 2));
		float pY = rnd.nextInt((int) (MyStaff.GAMEFIELD_DIMENSION - MyStaff.BLOCK_SIZE * 6));
		Bonus bonus = new Bonus(pX, pY, Tank.TANK_SIZE, Tank.TANK_SIZE, mBonusTexture,
				act.getVertexBufferObjectManager());
		// The body uses the sensor fixture, so tanks drive through the bonus while contact is
		// still reported.
		bonus.mBody = PhysicsFactory.createBoxBody(physicsWorld, bonus,
				BodyDef.BodyType.DynamicBody, BONUS_FIXTURE_DEF);
		bonus.mScene = scene;
		bonus.mGameField = gameField;
		bonus.mLevelCreator = levelCreator;
		bonus.mEnemiesCreator = enemiesCreator;
		bonus.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		bonus.mGameField.attachChild(bonus);
		physicsWorld.registerPhysicsConnector(new PhysicsConnector(bonus,
				bonus.mBody, true, true));
		// CollisionHandler.collidesTankAndBonus tests for the "bonus" description to tell the
		// bonus apart from the tank.
		bonus.mBody.setUserData(new UnitData("bonus", bonus));
		// A single draw of 0 to 4 picks both the effect and the tile shown.
		bonus.mBonusType = rnd.nextInt(5);
		bonus.setCurrentTileIndex(bonus.mBonusType);
		bonus.mLevelCreator.addBonus(bonus);
		scene.registerUpdateHandler(bonus.blink_timer);
		return bonus;
	}

	public static void initialize(BaseGameActivity act) {
		mActivity = act;
		// A 240 by 48 atlas split into 5 columns and 1 row gives five 48 by 48 tiles.
		mBonusAtlas = new BitmapTextureAtlas(act.getTextureManager(), 240, 48,
				TextureOptions.BILINEAR);
		mBonusTexture = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBonusAtlas, act, "bonus.png", 0, 0, 5, 1);
		mBonusAtlas.load();
	}

	private boolean mUsed = false;

	/**
	 * mUsed makes later contacts a no-op, because a tank can keep touching the sensor after the
	 * first report. The armor effect goes to the tank that touched the bonus, while the star and
	 * the 500 points always go to player 1.
	 */
	public void takeBonus(Tank tank) {
		if (!mUsed) {
			InterfaceController.getInstance().showBonus();
			// The timer is stopped before the bonus is hidden, so it cannot make the bonus visible
			// again.
			mScene.unregisterUpdateHandler(blink_timer);
			switch (mBonusType) {
			case BONUS_BASE_ARMOR:
				mLevelCreator.doArmorHome();
				break;
			case BONUS_GRANADE:
				mEnemiesCreator.killAllTanks();
				break;
			case BONUS_TANK_ARMOR:
				tank.setArmorMode(true);
				break;
			case BONUS_STOP_TIME:
				mEnemiesCreator.stopAllTanks();
				break;
			case BONUS_STAR:
				mLevelCreator.getPlayer1().addStar();
				break;
			default:
				break;
			}
			mLevelCreator.getPlayer1().incScore(500);
			mUsed = true;
			setVisible(false);
			clear();
		}
	}

	/**
	 * Queues this sprite and its body with Destroyer on the update thread. Nothing is detached or
	 * destroyed until Destroyer processes its queues.
	 */
	public void clear() {
		mActivity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				Destroyer.addSprite(Bonus.this);
				Destroyer.addBody(mBody);
			}
		});
	}
}
