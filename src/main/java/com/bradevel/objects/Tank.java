/*
 * Base for a grid-moving tank sprite driven by a Box2D body. Joystick input goes through
 * doControl: a new direction snaps the body onto the block grid and rotates it, then
 * moveIfPossible probes the map ahead through LevelCreator and either sets the body's velocity
 * (reporting the move to MultiplayerController) or stops. Respawn and armor modes play overlay
 * animations whose listeners restore normal mode, and shots are built on the update thread. The
 * static initialize must run before any tank is built, and methods touching mBody, mActivity or
 * mGameField need those fields assigned first.
 */
package com.bradevel.objects;

import android.util.Log;

import com.badlogic.gdx.physics.box2d.Body;
import com.bradevel.MyStaff;
import com.bradevel.SoundClass;
import com.bradevel.activity.GameActivity;
import com.bradevel.controllers.LevelCreator;
import com.bradevel.multiplayer.MultiplayerController;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.extension.physics.box2d.util.constants.PhysicsConstants;

public abstract class Tank extends AnimatedSprite {

	// Constants
	public static final float SPEED_SIMPLE = 1.0f;
	public static final float SPEED_FAST = 1.4f;
	public static final int HEALTH_LIGHT = 1;
	public static final int HEALTH_HEAVY = 4;
	public static final int BULLET_SPEED_SIMPLE = 1;
	public static final int BULLET_SPEED_FAST = 2;
	/**
	 * Set by initialize to two blocks minus 4 pixels, e.g. BLOCK_SIZE 16 gives 28, and stays 0
	 * until then.
	 */
	public static float TANK_SIZE;

	/**
	 * setDirection maps these codes to body angles, with UP at 0 radians and angles growing
	 * clockwise.
	 */
	public static final int DIRECTION_IDLE = 0;
	public static final int DIRECTION_UP = 1;
	public static final int DIRECTION_RIGHT = 2;
	public static final int DIRECTION_DOWN = 3;
	public static final int DIRECTION_LEFT = 4;

	public static final int MODE_NORMAL = 0;
	public static final int MODE_RESPAWN = 1;
	public static final int MODE_ARMOR = 2;
	public static final int MODE_BANG = 3;

	// Variables
	protected GameActivity mActivity;
	protected Scene mScene;
	protected boolean mIsQuickShot;
	protected boolean mIsHeavy;
	protected boolean mArmored;
	protected int mMode;
	protected PhysicsWorld mPhysicsWorld;
	/**
	 * tankHit lowers this by one per hit, and only while the tank is killable.
	 */
	protected short mHealth;
	protected short mBulletSpeed;
	/**
	 * Shots counted against the limit in makeShot, which adds one per bullet it schedules.
	 */
	protected short mShotsCount;

	protected Body mBody;
	protected Sprite mGameField;

	protected boolean mCanShot = true;
	protected boolean mGranadeGun = false;
	protected int mStarsCount = 0;
	protected float mTankSpeed;
	/**
	 * Identifier sent with every move and shot to MultiplayerController.
	 */
	public String mDescription = "";

	/**
	 * Cleared at the start of makeShot and set only when a bullet is actually scheduled.
	 */
	boolean wasShot = false;
	/**
	 * Refreshed every frame by the update handler registered in the constructor.
	 */
	public boolean isOnIce = false;
	int baseAnimIndex = 0;

	boolean moveSet;
	boolean stopSet;
	float newBodyPositionX;
	float newBodyPositionY;

	private static BitmapTextureAtlas respawnAtlas;
	private static TiledTextureRegion respawnTexture;
	private AnimatedSprite respawnAnim;

	private String TAG = "TANK";
	static SoundClass mSoundClass;

	public boolean isGranadeGun() {
		return mGranadeGun;
	}

	public int getHealth() {
		return mHealth;
	}

	private float velocityX = 0, velocityY = 0;
	/**
	 * Grid cell of the tank, -1 until setNearestBlocks or setTankParams assigns it; sent along
	 * with each move.
	 */
	private int blockX = -1, blockY = -1;

	/**
	 * setVelocitiesByDirection stores -1, 0 or 1 here, but doChangeDirection stores the raw input
	 * values.
	 */
	protected float getVelocityX() {
		return velocityX;
	}

	protected float getVelocityY() {
		return velocityY;
	}

	public abstract void move();

	public abstract void showTank();

	public abstract void stop();

	public void setNormalMode() {
		mMode = MODE_NORMAL;
	}

	/**
	 * The armor animation's finish callback restores killability and normal mode.
	 */
	public void setArmorMode(boolean isLong) {
		mMode = MODE_ARMOR;
		startArmorMode(isLong);
	}

	public void setBangMode() {
		mMode = MODE_BANG;
	}

	/**
	 * Killability is turned off here, and the respawn listener only resets the mode.
	 */
	public void setRespawnMode() {
		mMode = MODE_RESPAWN;
		mIsKillable = false;
		startRespawn();
	}

	/**
	 * The 45x15 atlas split into 3x1 tiles gives three 15x15 respawn frames.
	 */
	public static void initialize(BaseGameActivity act, SoundClass soundClass) {
		TANK_SIZE = MyStaff.BLOCK_SIZE * 2 - 4;
		mSoundClass = soundClass;
		respawnAtlas = new BitmapTextureAtlas(act.getTextureManager(), 45, 15, TextureOptions.BILINEAR);
		respawnTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(respawnAtlas, act,
				"animations/anim_respawn.png", 0, 0, 3, 1);
		respawnAtlas.load();
	}

	/**
	 * The bullet always explodes, even against an unkillable tank. The health loss and removal of
	 * the bullet's body and sprite happen only when the tank is killable.
	 */
	public void tankHit(final Bullet bullet) {
		if (bullet != null)
			bullet.doBulletBang();
		if (mIsKillable) {
			mHealth -= 1;
			if (bullet != null) {
				mActivity.runOnUpdateThread(new Runnable() {

							@Override
							public void run() {
								mActivity.runOnUpdateThread(new Runnable() {

									@Override
									public void run() {
										bullet.mBody.setActive(false);
										Destroyer.addSprite(bullet);
										Destroyer.addBody(bullet.mBody);
									}
								});
							}
						});
			}
		}

	}

	/**
	 * Stores the direction and returns its angle in radians, e.g. RIGHT gives about 1.571. IDLE
	 * keeps the body's current angle (0 without a body), and an unknown code returns 0.
	 */
	public float setDirection(int newDirection) {
		float angle = 0;
		mDirection = newDirection;
		Log.i(TAG, "direction setted = " + newDirection);
		switch (newDirection) {
		case DIRECTION_LEFT:
			angle = (float) Math.toRadians(270);
			break;
		case DIRECTION_RIGHT:
			angle = (float) Math.toRadians(90);
			break;
		case DIRECTION_DOWN:
			angle = (float) Math.toRadians(180);
			break;
		case DIRECTION_UP:
			angle = (float) Math.toRadians(0);
			break;
		case DIRECTION_IDLE:
			// body angle is already in radians
			if (mBody != null)
				angle = mBody.getAngle();
			break;
		}
		return angle;
	}

	private int mDirection;
	protected boolean mIsKillable = true;
	protected boolean mIsMovable = false;
	protected boolean mIsStopped = true;

	protected LevelCreator mLevelCreator;

	/**
	 * When the respawn effect ends, it reveals the tank, queues the effect sprite for removal and
	 * returns to normal mode.
	 */
	AnimatedSprite.IAnimationListener respawn_listener = new AnimatedSprite.IAnimationListener() {

		@Override
		public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
		}

		@Override
		public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
		}

		@Override
		public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {
		}

		@Override
		public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
			showTank();
			Destroyer.addSprite(respawnAnim);
			mMode = MODE_NORMAL;
		}
	};

	public Tank(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager vertexBufferObjectManager, LevelCreator levelCreator) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, vertexBufferObjectManager);
		mLevelCreator = levelCreator;
		// Samples the LevelCreator singleton, not the passed instance, at the tank's centre each
		// frame.
		registerUpdateHandler(new IUpdateHandler() {

			@Override
			public void reset() {
			}

			@Override
			public void onUpdate(float pSecondsElapsed) {
				isOnIce = LevelCreator.getInstance().isOnIce(getX() + TANK_SIZE / 2, getY() + TANK_SIZE / 2);
			}
		});
	}

	/**
	 * X is rounded and Y truncated to whole pixels before dividing by the block size. For example,
	 * with a block size of 16, an X of 47.6 becomes 48, giving block 3.
	 */
	private void setNearestBlocks() {
		int currX = 0;
		int currY = 0;
		currX = Math.round(this.getX());
		blockX = Math.round(currX / MyStaff.BLOCK_SIZE);
		currY = (int) this.getY();
		blockY = Math.round(currY / MyStaff.BLOCK_SIZE);
	}

	/**
	 * Only pure single-axis input gives a direction. Input of (-1,0) gives LEFT, while (1,1) or
	 * (0,0) give IDLE.
	 */
	private int getDirectionByXY(int x, int y) {
		int result = DIRECTION_IDLE;
		if (x < 0 && y == 0)
			result = Tank.DIRECTION_LEFT;
		else if (x > 0 && y == 0)
			result = Tank.DIRECTION_RIGHT;
		else if (x == 0 && y > 0)
			result = Tank.DIRECTION_DOWN;
		else if (x == 0 && y < 0)
			result = Tank.DIRECTION_UP;
		return result;
	}

	public void doControl(int pValueX, int pValueY) {
		// Skips repeated zero input while already stopped. Zero input while moving stops the tank,
		// a new direction snaps and turns it, and the same direction just retries the move.
		if (pValueX != 0 || pValueY != 0 || !mIsStopped) { // to avoid
															// repeating
			if (pValueX == 0 && pValueY == 0) {
				this.stopTank();
			} else {
				int newPlayersDirection = getDirectionByXY(pValueX, pValueY);
				if (newPlayersDirection != mDirection) {
					doChangeDirection(pValueX, pValueY, newPlayersDirection);
				} else {
					moveIfPossible(false);
				}
			}
		}
	}

	private void setNewTankPositionByDirection(int newPlayersDirection) {
		if (newPlayersDirection != Tank.DIRECTION_IDLE) {
			setNearestBlocks();
			setNewTankPositionByBlocks(blockX, blockY, newPlayersDirection);
			moveIfPossible(false);
		}
	}

	/**
	 * Each coordinate works out to block*BLOCK_SIZE + BLOCK_SIZE, the centre of a two-block cell.
	 * With a block size of 16 and TANK_SIZE 28, block 3 gives 48 + 14 + 2 = 64.
	 */
	public void setNewTankPositionByBlocks(int blockX, int blockY, int newDirection) {
		int nearestX = (int) (blockX * MyStaff.BLOCK_SIZE);
		int nearestY = (int) (blockY * MyStaff.BLOCK_SIZE);

		float newX = nearestX, newY = nearestY;

		newX += Tank.TANK_SIZE / 2 + ((MyStaff.BLOCK_SIZE * 2) - Tank.TANK_SIZE) / 2;
		newY += Tank.TANK_SIZE / 2 + ((MyStaff.BLOCK_SIZE * 2) - Tank.TANK_SIZE) / 2;
		// pixels to physics world units
		mBody.setTransform(newX / PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT, newY / PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT, setDirection(newDirection));
	}

	/**
	 * Velocities are stored before snapping because moveIfPossible, reached through
	 * setNewTankPositionByDirection, reads them. IDLE neither snaps nor moves the tank.
	 */
	public void doChangeDirection(float pValueX, float pValueY, int newPlayersDirection) {
		if (pValueX == 0 && pValueY == 0) {
			stopTank();
		}
		velocityX = pValueX;
		velocityY = pValueY;

		setNewTankPositionByDirection(newPlayersDirection);

		mDirection = newPlayersDirection;
	}

	/**
	 * Velocities must be set before placing and moving, since moveIfPossible uses them.
	 */
	public void setTankParams(int blockX, int blockY, int newPlayersDirection) {
		this.blockX = blockX;
		this.blockY = blockY;
		setVelocitiesByDirection(newPlayersDirection);
		setNewTankPositionByBlocks(blockX, blockY, newPlayersDirection);
		moveIfPossible(false);

	}

	private void setVelocitiesByDirection(int newPlayersDirection) {
		switch (newPlayersDirection) {
		case Tank.DIRECTION_IDLE:
			velocityX = 0;
			velocityY = 0;
			break;
		case Tank.DIRECTION_UP:
			velocityX = 0;
			velocityY = -1;
			break;
		case Tank.DIRECTION_RIGHT:
			velocityX = 1;
			velocityY = 0;
			break;
		case Tank.DIRECTION_DOWN:
			velocityX = 0;
			velocityY = 1;
			break;
		case Tank.DIRECTION_LEFT:
			velocityX = -1;
			velocityY = 0;
			break;
		}
	}

	/**
	 * Probes a point 0.7 TANK_SIZE ahead of the centre plus two points half a tank to either side
	 * of it. Moving right from (100,50) with TANK_SIZE 28, the centre is (114,64), giving probes
	 * (133.6,64), (133.6,78) and (133.6,50). With both velocities zero, the side probes stay at
	 * (0,0).
	 */
	void moveIfPossible(boolean onlyTestStop) {
		if (!isMovable())
			stopTank();
		else {
			float testX = this.getX() + Tank.TANK_SIZE / 2 + velocityX * Tank.TANK_SIZE * 0.7f;
			float testY = this.getY() + Tank.TANK_SIZE / 2 + velocityY * Tank.TANK_SIZE * 0.7f;
			float testX1 = 0, testY1 = 0;
			float testX2 = 0, testY2 = 0;
			if (velocityX != 0) {
				testX1 = testX;
				testY1 = testY + Tank.TANK_SIZE * 0.5f;

				testX2 = testX;
				testY2 = testY - Tank.TANK_SIZE * 0.5f;
			}
			if (velocityY != 0) {
				testX1 = testX + Tank.TANK_SIZE * 0.5f;
				testY1 = testY;

				testX2 = testX - Tank.TANK_SIZE * 0.5f;
				testY2 = testY;
			}
			boolean isEmpty = mLevelCreator.checkForEmpty(testX, testY, testX1, testY1, testX2, testY2);
			// In test-only mode the tank can be stopped when blocked but is never started.
			if (onlyTestStop) {
				if (!isEmpty) {
					stopTank();
				}
			} else {
				if (isEmpty) {
					mBody.setLinearVelocity(velocityX * mTankSpeed * MyStaff.VELOCITY,
							(mTankSpeed * velocityY * MyStaff.VELOCITY));
					// Sent on every successful move call, including repeats in the same direction.
					MultiplayerController.getInstance().sendTankParams(mDescription, blockX, blockY, mDirection);
					mIsStopped = false;
				} else {
					stopTank();
				}
			}
		}
	}

	/**
	 * mIsStopped lets doControl ignore further zero input.
	 */
	public void stopTank() {
		mBody.setLinearVelocity(0, 0);
		stop();
		mIsStopped = true;
	}

	protected void startRespawn() {

		// Five 80 ms frames ping-pong through the three tiles, 400 ms per loop, and the body stays
		// inactive while the effect plays.
		this.respawnAnim = new AnimatedSprite(getX(), getY(), TANK_SIZE, TANK_SIZE, respawnTexture,
				getVertexBufferObjectManager());

		mGameField.attachChild(respawnAnim);
		long frameDuration = 80;
		respawnAnim.animate(new long[] { frameDuration, frameDuration, frameDuration, frameDuration, frameDuration },
				new int[] { 0, 1, 2, 1, 0 }, 3, respawn_listener);
		mBody.setActive(false);
	}

	/**
	 * Same effect as the overload above, placed at the given coordinates instead of the tank's.
	 */
	protected void startRespawn(float x, float y) {
		this.respawnAnim = new AnimatedSprite(x, y, TANK_SIZE, TANK_SIZE, respawnTexture,
				getVertexBufferObjectManager());
		mGameField.attachChild(respawnAnim);
		long frameDuration = 80;
		respawnAnim.animate(new long[] { frameDuration, frameDuration, frameDuration, frameDuration, frameDuration },
				new int[] { 0, 1, 2, 1, 0 }, 3, respawn_listener);
		mBody.setActive(false);
	}

	public int getDirection() {
		return mDirection;
	}

	public boolean isMovable() {
		return mIsMovable;
	}

	public int getStarsCount() {
		return mStarsCount;
	}

	public void makeShot() {
		wasShot = false;

		// Pulls a negative count back to zero before the limit check.
		if (mShotsCount < 0)
			mShotsCount = 0;
		// As the count rises by one per shot, a quick-shot tank may fire while fewer than two
		// shots are counted, and other tanks only at zero.
		if (mIsMovable && (mShotsCount <= 0 || mIsQuickShot) && mShotsCount != 2) {
			float bulletX = 0, bulletY = 0, rotation = 0, speedX = 0, speedY = 0;
			Log.d(TAG, "direction = " + this.getDirection());
			switch (this.getDirection()) {
			case Tank.DIRECTION_DOWN:
				bulletX = this.getX() + (Tank.TANK_SIZE / 2 - Bullet.BULLET_WIDTH / 2);
				bulletY = this.getY() + Tank.TANK_SIZE / 2;
				rotation = 180;
				speedY = MyStaff.BULLET_SPEED_BASE * mBulletSpeed;
				break;

			case Tank.DIRECTION_LEFT:
				bulletX = this.getX() - Bullet.BULLET_HEIGHT + 5;
				bulletY = this.getY() + (Tank.TANK_SIZE / 2 - Bullet.BULLET_HEIGHT / 2);
				rotation = 270;
				speedX = MyStaff.BULLET_SPEED_BASE * -1 * mBulletSpeed;
				break;

			case Tank.DIRECTION_RIGHT:
				bulletX = this.getX() + Tank.TANK_SIZE / 2;
				bulletY = this.getY() + (Tank.TANK_SIZE / 2 - Bullet.BULLET_HEIGHT / 2);
				rotation = 90;
				speedX = MyStaff.BULLET_SPEED_BASE * mBulletSpeed;
				break;

			case Tank.DIRECTION_UP:
			// An idle tank fires upward.
			case Tank.DIRECTION_IDLE:
				bulletX = this.getX() + (Tank.TANK_SIZE / 2 - Bullet.BULLET_WIDTH / 2);
				bulletY = this.getY() + Tank.TANK_SIZE / 2;
				rotation = 0;
				speedY = MyStaff.BULLET_SPEED_BASE * -1 * mBulletSpeed;
				break;
			}

			final float newBulletX = bulletX, newBulletY = bulletY;
			final float newBulletSpeedX = speedX, newBulletSpeedY = speedY;
			final float newBulletRotation = rotation;
			{
				wasShot = true;
				// The counter rises at once, so a second call before the bullet is created on the
				// update thread already sees this shot.
				mShotsCount++;
				mActivity.runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						Bullet bullet = Bullet.createBullet(newBulletX, newBulletY, mActivity, mGameField,
								mPhysicsWorld, Tank.this);

						// Puts the body at the sprite position plus its rotation centre, in
						// metres, with the angle matching the sprite rotation.
						bullet.mBody.setTransform((newBulletX + bullet.getRotationCenterX()) / PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT,
								(newBulletY + bullet.getRotationCenterY()) / PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT, (float) Math.toRadians(newBulletRotation));
						bullet.setRotation(newBulletRotation);
						bullet.mBody.setLinearVelocity(newBulletSpeedX, newBulletSpeedY);
					}
				});

				// Announced immediately, before the queued bullet creation has run.
				MultiplayerController.getInstance().sendServerMakeShot(mDescription);
			}
		}
	}

	public int getMode() {
		return mMode;
	}

	public Body getBody() {
		return mBody;
	}

	private void startArmorMode(boolean isLong) {

		// A new 165x55 atlas is loaded on every call, split into three 55x55 frames.
		BitmapTextureAtlas armorAtlas = new BitmapTextureAtlas(mActivity.getTextureManager(), 165, 55,
				TextureOptions.BILINEAR);
		TiledTextureRegion armorTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				armorAtlas, mActivity, "animations/anim_armor.png", 0, 0, 3, 1);
		armorAtlas.load();

		final AnimatedSprite armorAnim = new AnimatedSprite(0, 0, TANK_SIZE, TANK_SIZE, armorTexture,
				getVertexBufferObjectManager());
		// Attached to the tank itself at (0,0), so the overlay moves with it.
		attachChild(armorAnim);
		long duration = 50;
		// 50 ms frames give 60 loops for the long mode or 20 for the short mode.
		int loopcount = (int) (isLong ? 3000 / duration : 1000 / duration);
		mIsKillable = false;
		armorAnim.animate(duration, loopcount, new AnimatedSprite.IAnimationListener() {

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
			}

			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
					int pInitialLoopCount) {
			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				mIsKillable = true;
				Destroyer.addSprite(armorAnim);
				setNormalMode();
			}
		});
	}

	public void destroy() {
		// The body is deactivated and the sprite hidden before both are handed to Destroyer, all
		// on the update thread.
		mActivity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				mBody.setActive(false);
				Tank.this.setVisible(false);
				Destroyer.addBody(mBody);
				Destroyer.addSprite(Tank.this);
			}
		});
	}
}
