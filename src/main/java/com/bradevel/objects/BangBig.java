/*
 * Plays a one-shot big explosion animation. initialize loads a three-frame strip into a static
 * atlas and keeps the activity. Each makeBigBang call then builds a new sprite from a copy of that
 * region and posts its attachment to the update thread. When the strip ends, the sprite hands
 * itself to Destroyer from the UI thread. initialize must run before makeBigBang, because both the
 * texture and mActivity are read from the statics it sets.
 */
package com.bradevel.objects;

import com.bradevel.MyStaff;

import javax.microedition.khronos.opengles.GL10;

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

public class BangBig extends AnimatedSprite
{

	private static TiledTextureRegion mBangTexture;
	private static BitmapTextureAtlas mBangAtlas;
	/**
	 * Side of the square sprite in pixels, four blocks wide; getDimen exposes it to callers.
	 */
	static float bangDimen;
	protected static BaseGameActivity mActivity;

	public BangBig(
		float pX,
		float pY,
		float pWidth,
		float pHeight,
		ITiledTextureRegion pTiledTextureRegion,
		VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public static void makeBigBang(float pX, float pY, BaseGameActivity act, Sprite gameField, PhysicsWorld physicsWorld)
	{
		final BangBig bigBang = new BangBig(
				pX,
				pY,
				bangDimen,
				bangDimen,
				mBangTexture.deepCopy(),
				act.getVertexBufferObjectManager());
		bigBang.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Attaching and starting run on the update thread through the static mActivity, not the
		// act argument, so the field's child list is changed between engine updates rather than
		// during one.
		mActivity.runOnUpdateThread(new Runnable()
		{

			@Override
			public void run()
			{
				gameField.attachChild(bigBang);
				bigBang.startAnimation();
			}
		});

	}

	private void startAnimation()
	{
		// 100 ms per frame with a loop count of 0 plays the strip once, so the three frames take
		// about 300 ms.
		animate(100, 0, new IAnimationListener()
		{

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount)
			{
			}

			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex)
			{
			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount)
			{
			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite)
			{
				mActivity.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						Destroyer.addSprite(BangBig.this);
					}
				});
			}
		});
	}

	public static void initialize(BaseGameActivity act)
	{
		mActivity = act;
		bangDimen = MyStaff.BLOCK_SIZE * 4;
		// 297 by 99 pixels split into 3 columns and 1 row gives three tiles, each 99 pixels
		// square.
		mBangAtlas = new BitmapTextureAtlas(act.getTextureManager(), 297, 99, TextureOptions.BILINEAR);
		mBangTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBangAtlas, act, "animations/anim_big_bang.png", 0, 0, 3, 1);
		mBangAtlas.load();
	}

	public static float getDimen()
	{
		return bangDimen;
	}
}
