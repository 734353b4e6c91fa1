/*
 * Builds and manages the home on the game field: a two-tile sprite with a static physics body,
 * ringed by brick and steel blocks made through the level creator. Both rings exist together, and
 * normally only the bricks are shown and active. armorHome swaps to steel and restarts a 13-second
 * one-shot timer, whose callback starts a half-second repeating timer that alternates the rings
 * and then falls back to bricks. restoreBase rebuilds both rings and clears the destroyed and
 * armored flags, while hitHome only switches the sprite tile.
 */
package com.bradevel.objects;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.bradevel.MyStaff;
import com.bradevel.controllers.LevelCreator;

import java.util.ArrayList;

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
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

public class Home {

	Body mBody;
	private TiledSprite mHomeImage;
	// bricks and steel which are placed round about home
	private ArrayList<BlockBrick> bricks = new ArrayList<BlockBrick>();
	private ArrayList<BlockSteel> steels = new ArrayList<BlockSteel>();
	// steel around home blinks before the armor runs out
	private final int BLINK_COUNT = 8;
	/**
	 * Reset to 0 each time the blink timer is registered; even values show steel, odd values show
	 * bricks.
	 */
	private int mBlinkCount;
	public boolean isDestroyed;
	private boolean armored;
	// main objects
	private Sprite mGameField;
	private BaseGameActivity mActivity;
	private LevelCreator mLevelCreator;
	private Scene mScene;
	private PhysicsWorld mPhysicsWorld;
	private BitmapTextureAtlas mHomeAtlas;
	private TiledTextureRegion mHomeTexture;
	/**
	 * Category 128 is bit 7; mask 48 is 16 plus 32, so the home fixture only collides with
	 * fixtures whose category has bit 16 or bit 32 set.
	 */
	public static final short CATEGORYBIT_HOME = 128;
	public static final short MASKBITS_HOME = 48;
	public static final FixtureDef HOME_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0.0f, 0.0f, 0.0f, false, CATEGORYBIT_HOME,
			MASKBITS_HOME, (short) 0);

	/**
	 * The 106x53 atlas holds two tiles side by side, the normal home and the hit home.
	 */
	public Home(BaseGameActivity activity, Scene scene, PhysicsWorld physicsWorld, LevelCreator levelCreator, Sprite gameField) {
		mGameField = gameField;
		mActivity = activity;
		mLevelCreator = levelCreator;
		mScene = scene;
		mPhysicsWorld = physicsWorld;
		mHomeAtlas = new BitmapTextureAtlas(mActivity.getTextureManager(), 106, 53, TextureOptions.BILINEAR);
		mHomeTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mHomeAtlas, mActivity, "base.png", 0, 0, 2, 1);
		mHomeAtlas.load();
		createBase();
		if (physicsWorld != null) {
			deactivateSteels(false);
			// The body is created on the update thread rather than here, so the physics world is
			// not changed outside its update.
			mActivity.runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					mBody = PhysicsFactory.createBoxBody(mPhysicsWorld, mHomeImage, BodyDef.BodyType.StaticBody, HOME_FIXTURE_DEF);
					mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(mHomeImage, mBody, true, true));
					mBody.setUserData(new UnitData("home", mHomeImage));
				}
			});
			// The timer fires once after 13 seconds, but does nothing while armored is false;
			// armorHome resets it to arm it again.
			mScene.registerUpdateHandler(deactivate_steel_timer);
		}
	}

	public boolean isArmored() {
		return armored;
	}

	// sets steel around base; after 13 seconds the steel blinks and then
	// the bricks come back
	public void armorHome() {
		// restoreBase also stops any running blink, so a blink from an earlier armor cannot flip
		// the fresh rings.
		restoreBase();
		deactivateBricks();
		activateSteels();
		armored = true;
		// Resetting restarts the full 13 seconds, so armoring again while armored extends the
		// armor.
		deactivate_steel_timer.reset();
	}

	private void createBricks() {
		// Positions are in units of two blocks: bottom pieces at columns 5.5 and 6.5 of row 11,
		// side pieces one row further down.
		float pX = 5.5F * MyStaff.BLOCK_SIZE * 2.0F;
		float pY = 11.0F * MyStaff.BLOCK_SIZE * 2.0F;
		bricks.addAll(mLevelCreator.createBottomBrick(pX, pY));
		bricks.addAll(mLevelCreator.createBottomBrick(pX + MyStaff.BLOCK_SIZE * 2.0F, pY));
		pY += MyStaff.BLOCK_SIZE * 2.0F;
		bricks.addAll(mLevelCreator.createLeftBrick(pX, pY));
		bricks.addAll(mLevelCreator.createRightBrick(pX + MyStaff.BLOCK_SIZE * 2.0F, pY));
	}

	private void createSteels() {
		float pX = 5.5F * MyStaff.BLOCK_SIZE * 2.0F;
		float pY = 11.0F * MyStaff.BLOCK_SIZE * 2.0F;
		steels.addAll(mLevelCreator.createBottomSteel(pX, pY));
		steels.addAll(mLevelCreator.createBottomSteel(pX + MyStaff.BLOCK_SIZE * 2.0F, pY));
		pY += MyStaff.BLOCK_SIZE * 2.0F;
		steels.addAll(mLevelCreator.createLeftSteel(pX, pY));
		steels.addAll(mLevelCreator.createRightSteel(pX + MyStaff.BLOCK_SIZE * 2.0F, pY));
	}

	// pass true to only hide the steel and keep its bodies active
	private void deactivateSteels(boolean onlyVisible) {
		for (int i = 0; i < steels.size(); i++) {
			BlockSteel steel = steels.get(i);
			if (!onlyVisible) {
				steel.mBody.setActive(false);
			}
			steel.setVisible(false);
		}
	}

	private void deactivateBricks() {
		for (int i = 0; i < bricks.size(); i++) {
			BlockBrick brick = bricks.get(i);
			brick.mBody.setActive(false);
			brick.setVisible(false);
		}
	}

	private void activateSteels() {
		for (int i = 0; i < steels.size(); i++) {
			BlockSteel steel = steels.get(i);
			steel.mBody.setActive(true);
			steel.setVisible(true);
		}
	}

	// pass true to only show the bricks without activating their bodies
	private void activateBricks(boolean onlyVisible) {
		for (int i = 0; i < bricks.size(); i++) {
			BlockBrick brick = bricks.get(i);
			if (!onlyVisible) {
				brick.mBody.setActive(true);
			}
			brick.setVisible(true);
		}
	}

	public void restoreBase() {
		mScene.unregisterUpdateHandler(blink_timer);
		armored = false;
		isDestroyed = false;
		mHomeImage.setCurrentTileIndex(0);
		// Block.destroy deactivates a body only while it is still the block's own: from level 2 on,
		// Destroyer.totalDestroy has already destroyed these bodies and Box2D reuses them.
		for (int i = 0; i < bricks.size(); i++) {
			bricks.get(i).destroy();
		}
		for (int i = 0; i < steels.size(); i++) {
			steels.get(i).destroy();
		}
		// Clearing before rebuilding keeps the lists from holding destroyed blocks.
		bricks.clear();
		steels.clear();
		createBricks();
		createSteels();
		// A fresh base shows active bricks and hides the steel with its bodies off.
		deactivateSteels(false);
		activateBricks(false);
	}

	public void hitHome() {
		isDestroyed = true;
		// Tile 1 is the second frame of base.png.
		mHomeImage.setCurrentTileIndex(1);
	}

	TimerHandler deactivate_steel_timer = new TimerHandler(13, false, new ITimerCallback() {

		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			if (armored) {
				mBlinkCount = 0;
				mScene.registerUpdateHandler(blink_timer);
			}
		}
	});
	TimerHandler blink_timer = new TimerHandler(0.5f, true, new ITimerCallback() {

		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			// Steel bodies stay active on every tick, since odd ticks only hide the steel, and
			// brick bodies stay off, so the steel keeps blocking until blinking ends.
			if (mBlinkCount % 2 == 0) {
				activateSteels();
				deactivateBricks();
			} else {
				activateBricks(true);
				deactivateSteels(true);
			}
			++mBlinkCount;
			// Ticks 0 to 7 run; after the eighth the bricks return with active bodies and the
			// steel is switched off.
			if (mBlinkCount == BLINK_COUNT) {
				mScene.unregisterUpdateHandler(blink_timer);
				activateBricks(false);
				deactivateSteels(false);
				armored = false;
			}
		}
	});

	private void createBase() {
		createBricks();
		createSteels();
		// The sprite is attached to the game field, so the side margin of the camera and
		// BLOCKS_OFFSET are subtracted to turn the column-6, row-12 spot into field coordinates.
		float pX = 6.0F * MyStaff.BLOCK_SIZE * 2.0F - (MyStaff.CAMERA_WIDTH - MyStaff.GAMEFIELD_DIMENSION) / 2.0F;
		float pY = 12.0F * MyStaff.BLOCK_SIZE * 2.0F - MyStaff.BLOCKS_OFFSET;
		mHomeImage = new TiledSprite(pX, pY, MyStaff.BLOCK_SIZE * 2, MyStaff.BLOCK_SIZE * 2, mHomeTexture,
				mActivity.getVertexBufferObjectManager());
		mGameField.attachChild(mHomeImage);
	}

	public boolean contains(float pX, float pY) {
		return mHomeImage.contains(pX, pY);
	}
}
