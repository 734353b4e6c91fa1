// Stand-in for AndEngine's TextureRegion: position and size of an image on its texture (state only, no UVs).
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion {
	protected final ITexture mTexture;
	protected float mTextureX;
	protected float mTextureY;
	protected float mTextureWidth;
	protected float mTextureHeight;

	public TextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY,
			final float pTextureWidth, final float pTextureHeight) {
		mTexture = pTexture;
		mTextureX = pTextureX;
		mTextureY = pTextureY;
		mTextureWidth = pTextureWidth;
		mTextureHeight = pTextureHeight;
	}

	@Override
	public TextureRegion deepCopy() {
		return new TextureRegion(mTexture, mTextureX, mTextureY, mTextureWidth, mTextureHeight);
	}

	@Override
	public ITexture getTexture() {
		return mTexture;
	}

	@Override
	public float getTextureX() {
		return mTextureX;
	}

	@Override
	public float getTextureY() {
		return mTextureY;
	}

	@Override
	public void setTextureX(final float pTextureX) {
		mTextureX = pTextureX;
	}

	@Override
	public void setTextureY(final float pTextureY) {
		mTextureY = pTextureY;
	}

	@Override
	public void setTexturePosition(final float pTextureX, final float pTextureY) {
		// Setters here only store the values; AndEngine's TextureRegion also recomputes its UV
		// coordinates from the texture size after each change.
		mTextureX = pTextureX;
		mTextureY = pTextureY;
	}

	@Override
	public float getWidth() {
		return mTextureWidth;
	}

	@Override
	public float getHeight() {
		return mTextureHeight;
	}

	@Override
	public void setTextureWidth(final float pTextureWidth) {
		mTextureWidth = pTextureWidth;
	}

	@Override
	public void setTextureHeight(final float pTextureHeight) {
		mTextureHeight = pTextureHeight;
	}

	@Override
	public void setTextureSize(final float pTextureWidth, final float pTextureHeight) {
		mTextureWidth = pTextureWidth;
		mTextureHeight = pTextureHeight;
	}
}
