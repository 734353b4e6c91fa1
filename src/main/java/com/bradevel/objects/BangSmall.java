/*
 * Plays a one-shot small explosion. initialize loads a three-frame strip into a static atlas.
 * makeSmallBang builds a sprite from a copy of that region, attaches it to the game field and
 * starts it at once on the caller's thread, with nothing posted. When the strip ends, the sprite
 * is passed to Destroyer. initialize must come first, as makeSmallBang reads the texture and size
 * it sets.
 */
package com.bradevel.objects;

import com.bradevel.MyStaff;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

public class BangSmall extends AnimatedSprite
{

	private static TiledTextureRegion mBangTexture;
	private static BitmapTextureAtlas mBangAtlas;
	static float bangDimen;
	protected static BaseGameActivity mActivity;

	public BangSmall(
		float pX,
		float pY,
		float pWidth,
		float pHeight,
		ITiledTextureRegion pTiledTextureRegion,
		VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public static void makeSmallBang(float pX, float pY, BaseGameActivity act, Sprite gameField)
	{
		final BangSmall smallBang = new BangSmall(
				pX,
				pY,
				bangDimen,
				bangDimen,
				mBangTexture.deepCopy(),
				act.getVertexBufferObjectManager());
		smallBang.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Unlike the big bang, attaching happens directly, so the caller's thread is the one that
		// changes the field's children.
		gameField.attachChild(smallBang);
		smallBang.startAnimation();
	}

	private void startAnimation()
	{
		// 50 ms per frame, played once: the three frames last about 150 ms, half the big bang's
		// time.
		animate(50, 0, new IAnimationListener()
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
				Destroyer.addSprite(BangSmall.this);
			}
		});
	}

	public static void initialize(BaseGameActivity act)
	{
		mActivity = act;
		// Just under two blocks wide: with a BLOCK_SIZE of 20 this gives 20 * 2 * 0.93 = 37.2
		// pixels.
		bangDimen = MyStaff.BLOCK_SIZE * 2 * 0.93f;
		mBangAtlas = new BitmapTextureAtlas(act.getTextureManager(), 98, 32, TextureOptions.BILINEAR);
		mBangTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBangAtlas, act, "animations/anim_small_bang.png", 0, 0, 3, 1);
		mBangAtlas.load();
	}
}
