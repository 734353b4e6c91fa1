/*
 * Implements a brick wall block that wears away under fire. initialize loads the brick texture.
 * createBlock builds a square sprite with its own region copy and a static Box2D body tagged "wall
 * brick", and attaches it to the game field. On a hit, makeWallBang crops a light shell's target
 * to the half it keeps and refits the body through fitBodyToSprite; it removes the block for heavy
 * shells and for repeat hits. The inner Brick type models four quarter pieces that pass
 * destruction on to the piece behind. Removals go through Destroyer.
 */
package com.bradevel.objects;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.bradevel.MyStaff;

import org.andengine.engine.Engine;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.extension.physics.box2d.util.constants.PhysicsConstants;

public class BlockBrick extends Block implements IBrick
{
	public static final short TEXTURE_DIMEN = 28;
	private static TextureRegion mBackTexture;
	private static BitmapTextureAtlas mBackAtlas;
	/**
	 * These statics hide the same-named fields of the superclass, so BlockBrick's initialize and
	 * createBlock work on their own copies.
	 */
	protected static BaseGameActivity mActivity;
	static float blockDimen;

	Engine mEngine;
	PhysicsWorld mPhysicsWorld;
	Scene mScene;

	public BlockBrick(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion,
		VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
	}

	public static void initialize(BaseGameActivity act)
	{
		mActivity = act;
		blockDimen = (int) MyStaff.BLOCK_SIZE;
		mBackAtlas = new BitmapTextureAtlas(act.getTextureManager(), TEXTURE_DIMEN, TEXTURE_DIMEN, TextureOptions.DEFAULT);
		mBackTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBackAtlas, act, "block_brick.png", 0, 0);
		mBackAtlas.load();
	}

	public static BlockBrick createBlock(float pX, float pY, Scene scene, Engine engine, PhysicsWorld physicsWorld, Sprite gameField)
	{
		// The region is deep-copied because makeWallBang crops it for each block; one shared
		// region would crop every brick at once.
		BlockBrick result = new BlockBrick(
				pX,
				pY,
				blockDimen,
				blockDimen,
				mBackTexture.deepCopy(),
				mActivity.getVertexBufferObjectManager());
		result.mPhysicsWorld = physicsWorld;
		result.mScene = scene;
		result.mEngine = engine;
		result.mBody = PhysicsFactory.createBoxBody(physicsWorld, result, BodyDef.BodyType.StaticBody, BlocksFactory.BRICK_WALL_FIXTURE_DEF);
		result.mBody.setUserData(new UnitData("wall brick", result));
		gameField.attachChild(result);
		result.setIgnoreUpdate(true);

		return result;
	}

	/**
	 * Quarter pieces. Going by the pairs in Brick.makeWallBang, brick0 and brick1 share one row
	 * and brick2 and brick3 the other, with brick0 lined up with brick2.
	 */
	Brick brick0, brick1, brick2, brick3;

	class Brick extends Rectangle implements IBrick
	{

		Body mBody;
		BlockBrick mParent;
		boolean mIsDestroyed = false;

		public Brick(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion,
			VertexBufferObjectManager vertexBufferObjectManager, int brickNumber, BlockBrick parent)
		{
			super(pX, pY, pWidth, pHeight, vertexBufferObjectManager);
			mParent = parent;
			// Uses the enclosing block's mPhysicsWorld, so the parent must have its world set
			// before any Brick is built. The body starts asleep and the rectangle hidden.
			mBody = PhysicsFactory.createBoxBody(mPhysicsWorld, this, BodyDef.BodyType.StaticBody, BlocksFactory.BRICK_WALL_FIXTURE_DEF);
			mBody.setUserData(new UnitData("wall brick " + brickNumber, this));
			mBody.setAwake(false);
			this.setColor(0, 0, 0);
			this.setIgnoreUpdate(true);
			this.setBlendingEnabled(false);
			this.setVisible(false);
		}

		@Override
		public void makeWallBang(Bullet bullet)
		{
			// A null bullet means removal without a shooter, so no neighbour is taken with it.
			if (bullet == null)
			{
				destroy();
				return;
			}
			Tank tank = bullet.getTank();
			if (tank.mIsHeavy)
			{
				// a heavy shell also breaks the brick lying behind this one
				if (bullet.mShotDirection == Tank.DIRECTION_LEFT)
				{
					if (this == mParent.brick1)
					{
						brick0.destroy();
					} else if (this == mParent.brick3)
					{
						brick2.destroy();
					}
				} else if (bullet.mShotDirection == Tank.DIRECTION_RIGHT)
				{
					if (this == mParent.brick0)
					{
						brick1.destroy();
					} else if (this == mParent.brick2)
					{
						brick3.destroy();
					}
				} else if (bullet.mShotDirection == Tank.DIRECTION_UP)
				{
					if (this == mParent.brick2)
					{
						brick0.destroy();
					} else if (this == mParent.brick3)
					{
						brick1.destroy();
					}
				} else if (bullet.mShotDirection == Tank.DIRECTION_DOWN)
				{
					if (this == mParent.brick0)
					{
						brick2.destroy();
					} else if (this == mParent.brick1)
					{
						brick3.destroy();
					}
				}
				destroy();
			} else
			{
				destroy();
			}
			// A null slot counts as gone, so the parent is handed to Destroyer once every existing
			// piece is destroyed.
			boolean fullDestroyed = true;

			fullDestroyed &= (brick0 == null || brick0.mIsDestroyed);

			fullDestroyed &= (brick1 == null || brick1.mIsDestroyed);

			fullDestroyed &= (brick2 == null || brick2.mIsDestroyed);

			fullDestroyed &= (brick3 == null || brick3.mIsDestroyed);

			if (fullDestroyed)
			{
				Destroyer.addSprite(mParent);
			}
		}

		public void destroy()
		{
			// The flag lets destroy be called again, from a repeat hit or a neighbour's chain,
			// while the body is queued once.
			if (!mIsDestroyed)
			{
				this.setVisible(true);
				Destroyer.addSprite(mParent);
				Destroyer.addBody(mBody);
				mIsDestroyed = true;
			}
		}
	}

	@Override
	public void makeWallBang(Bullet bullet)
	{
		Tank tank = bullet.getTank();
		if (tank.isGranadeGun())
		{
			destroy();
		}
		// Light shells crop the block; heavy ones fall to the else branch and remove it whole.
		if (!tank.mIsHeavy)
		{
			// a light shell knocks off the hit half of the block; a second hit removes it
			if (bullet.mShotDirection == Tank.DIRECTION_LEFT)
			{
				// The full width is blockDimen, and one cut leaves BLOCK_SIZE / 2. With a
				// BLOCK_SIZE of 20, the first hit takes the width from 20 to 10, and the second
				// sees 10 and destroys the block.
				if (this.getWidth() == MyStaff.BLOCK_SIZE / 2)
				{
					destroy();
				} else
				{
					// Keeps the left half: x stays put and the texture window narrows from 28 to
					// 14 texels.
					setWidth(MyStaff.BLOCK_SIZE / 2);
					this.getTextureRegion().setTextureWidth(TEXTURE_DIMEN / 2);
					this.getVertexBufferObject().onUpdateTextureCoordinates(this);
				}
			} else if (bullet.mShotDirection == Tank.DIRECTION_RIGHT)
			{
				if (this.getWidth() == MyStaff.BLOCK_SIZE / 2)
				{
					destroy();
				} else
				{
					setWidth(MyStaff.BLOCK_SIZE / 2);
					// Keeps the right half: x moves right by half a block and the texture window
					// starts at texel 14.
					setPosition(this.getX() + (MyStaff.BLOCK_SIZE) / 2, this.getY());
					this.getTextureRegion().setTextureWidth(TEXTURE_DIMEN / 2);
					this.getTextureRegion().setTexturePosition(TEXTURE_DIMEN / 2, 0);
					this.getVertexBufferObject().onUpdateTextureCoordinates(this);
				}
			} else if (bullet.mShotDirection == Tank.DIRECTION_UP)
			{
				if (this.getHeight() == MyStaff.BLOCK_SIZE / 2)
				{
					destroy();
				} else
				{
					this.getTextureRegion().setTextureHeight(TEXTURE_DIMEN / 2);
					setHeight(MyStaff.BLOCK_SIZE / 2);
					this.getVertexBufferObject().onUpdateTextureCoordinates(this);
				}
			} else if (bullet.mShotDirection == Tank.DIRECTION_DOWN)
			{
				if (this.getHeight() == MyStaff.BLOCK_SIZE / 2)
				{
					destroy();
				} else
				{

					setHeight(MyStaff.BLOCK_SIZE / 2);
					// Keeps the bottom half by moving y down half a block and starting the texture
					// window at row 14.
					setPosition(this.getX(), this.getY() + (MyStaff.BLOCK_SIZE) / 2);
					this.getTextureRegion().setTextureHeight(TEXTURE_DIMEN / 2);
					this.getTextureRegion().setTexturePosition(0, TEXTURE_DIMEN / 2);
					this.getVertexBufferObject().onUpdateTextureCoordinates(this);
				}
			}
			fitBodyToSprite();
		}
		else
		{
			destroy();
		}
	}

	/**
	 * Shrinks and moves the static body onto the half the sprite keeps. It runs on the update
	 * thread, since a hit may arrive inside the physics step; a block destroyed by then is left as
	 * it is.
	 */
	private void fitBodyToSprite()
	{
		mActivity.runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				// setAsBox takes half extents in metres: a 10-pixel-wide half block at the default
				// 32 pixels per metre gets a half width of 10 / 2 / 32 = 0.15625.
				if (!isDestroyed())
				{
					((PolygonShape) mBody.getFixtureList().get(0).getShape()).setAsBox(getWidth() / 2 / PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT, getHeight() / 2 / PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT);
					// The body's position is its centre, so x = 110 with width 10 gives (110 + 5)
					// / 32 ≈ 3.59 m.
					mBody.setTransform((getX() + getWidth() / 2) / PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT, (getY() + getHeight() / 2) / PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT, mBody.getAngle());
				}
			}
		});
	}

}
