/*
 * A tank's shell. createBullet builds a sprite with a continuous-collision sensor body that
 * belongs to a tank. doBulletBang ends the bullet's life once: it hides and stops the bullet,
 * lowers the owner's shot count, draws a big or small explosion and queues the bullet with
 * Destroyer. When the owner has the granade gun, the big explosion also asks LevelCreator to
 * destroy items at a 5 by 5 grid of points around the hit. initialize must run before
 * createBullet, because it sets the static size and texture.
 */
package com.bradevel.objects;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.bradevel.MyStaff;
import com.bradevel.controllers.LevelCreator;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

public class Bullet extends Sprite {

	Body mBody;
	private Sprite mGameField;
	private PhysicsWorld mPhysicsWorld;
	/**
	 * The tank that fired this bullet, used to skip self-hits and bullets fired by the same tank.
	 */
	Tank mOwner;
	int mShotDirection;
	/**
	 * Set in initialize from MyStaff.BLOCK_SIZE, and zero until then.
	 */
	static float BULLET_HEIGHT;
	static float BULLET_WIDTH;
	/**
	 * Guards doBulletBang so that a bullet explodes and is queued for removal only once, even
	 * across several contacts.
	 */
	boolean wasBanged = false;
	
	static BaseGameActivity mActivity;

	// ! bullet texture
	private static BitmapTextureAtlas mBulletAtlas;
	private static TextureRegion mBulletTexture;

	public Bullet(float pX, float pY, float pWidth, float pHeight,
			ITextureRegion pTextureRegion,
			VertexBufferObjectManager vertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTextureRegion, vertexBufferObjectManager);
	}

	public static Bullet createBullet(float pX, float pY,
			BaseGameActivity act, Sprite gameField, PhysicsWorld physicsWorld, Tank owner) {

		final Bullet bullet = new Bullet(pX, pY, BULLET_WIDTH, BULLET_HEIGHT,
				mBulletTexture, act.getVertexBufferObjectManager());
		bullet.mBody = PhysicsFactory.createBoxBody(physicsWorld, bullet,
				BodyDef.BodyType.DynamicBody, BlocksFactory.BULLET_FIXTURE_DEF);

		bullet.mGameField = gameField;
		bullet.mOwner = owner;
		// The direction is copied at creation, so later turns of the tank do not change it.
		bullet.mShotDirection = owner.getDirection();
		bullet.mPhysicsWorld = physicsWorld;
		bullet.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Attaching to the field is posted to the update thread, while the body and connector are
		// set up at once.
		mActivity.runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				bullet.mGameField.attachChild(bullet);		
			}
		});
		physicsWorld.registerPhysicsConnector(new PhysicsConnector(bullet,
				bullet.mBody, true, true));
		// No velocity is given here, so the body stays at rest until one is applied to mBody.
		bullet.mBody.setUserData(new UnitData("bullet", bullet));
		// Turns on Box2D's continuous collision checks, so a fast body does not skip past thin
		// bodies between steps.
		bullet.mBody.setBullet(true);

		// don't forget to set ignore update
		bullet.setIgnoreUpdate(true);

		return bullet;
	}

	public static void initialize(BaseGameActivity act) {
		mActivity = act;
		// The height is 0.7 of a block and the width half of that, so a 16-pixel block gives an
		// 11.2 tall, 5.6 wide bullet.
		BULLET_HEIGHT = MyStaff.BLOCK_SIZE * 0.7f;
		BULLET_WIDTH = BULLET_HEIGHT * 0.5f;
		mBulletAtlas = new BitmapTextureAtlas(act.getTextureManager(), 10, 20,
				TextureOptions.BILINEAR);
		mBulletTexture = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBulletAtlas, act, "tanks/bullet.png", 0, 0);
		mBulletAtlas.load();
	}

	/**
	 * Probes the explosion square of side D centred on the bullet. The points start 0.1D in from
	 * its corner and step by 0.9D / 5, so with D = 100 the offsets on each axis are 10, 28, 46, 64
	 * and 82, giving 25 points in all.
	 */
	private void killNearestBlocks() {
		float bangStartX = getX() + getRotationCenterX() - BangBig.getDimen()
				/ 2;
		float bangStartY = getY() + getRotationCenterY() - BangBig.getDimen()
				/ 2;
		float delta = (BangBig.getDimen() - BangBig.getDimen() * 0.1f) / 5;
		float startX = bangStartX + BangBig.getDimen() * 0.1f, startY = bangStartY
				+ BangBig.getDimen() * 0.1f;
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				LevelCreator.getInstance().destroyItemByPosition(delta * j + startX,
						startY, this);
			}
			startY += delta;
		}
	}
	
	public void doBulletBang() {
		if (!wasBanged) {
			wasBanged = true;
			setVisible(false);
			stopBullet();
			// Lowers the owner's mShotsCount by one, but never below zero.
			if (mOwner.mShotsCount > 0) {
				mOwner.mShotsCount--;
			}
			if (mOwner.isGranadeGun()) {
				// Both explosions are centred on the bullet: the top-left corner is its centre
				// minus half the explosion size.
				BangBig.makeBigBang(getX() + getRotationCenterX()
						- BangBig.getDimen() / 2, getY() + getRotationCenterY()
						- BangBig.getDimen() / 2, mActivity, mGameField,
						mPhysicsWorld);
				killNearestBlocks();	
			} else {
				BangSmall.makeSmallBang(getX() + getRotationCenterX()
						- Tank.TANK_SIZE / 2, getY() + getRotationCenterY()
						- Tank.TANK_SIZE / 2, mActivity, mGameField);
			}
			
			// Removal is queued on the update thread, and the sprite and body remain until
			// Destroyer processes them.
			mActivity.runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					Destroyer.addSprite(Bullet.this);
					Destroyer.addBody(mBody);			
				}
			});		
		}
	}

	private void stopBullet() {
		mBody.setLinearVelocity(0, 0);
	}

	public Tank getTank() {
		return mOwner;
	}
}
