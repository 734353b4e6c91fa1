// Stand-in for AndEngine's TiledTextureRegion: tiles of an image, row by row (index = row * columns + column).
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TiledTextureRegion implements ITiledTextureRegion {
	protected final ITexture mTexture;
	protected final ITextureRegion[] mTextureRegions;
	protected int mCurrentTileIndex;

	public TiledTextureRegion(final ITexture pTexture, final ITextureRegion... pTextureRegions) {
		if (pTextureRegions.length == 0) {
			throw new IllegalArgumentException("A TiledTextureRegion needs at least one tile");
		}
		mTexture = pTexture;
		mTextureRegions = pTextureRegions;
	}

	/** Splits the area x,y,w,h of the texture into columns x rows equal tiles. */
	public static TiledTextureRegion create(final ITexture pTexture, final float pTextureX, final float pTextureY,
			final float pTextureWidth, final float pTextureHeight, final int pTileColumns, final int pTileRows) {
		if (pTileColumns <= 0 || pTileRows <= 0) {
			throw new IllegalArgumentException("Tile columns and rows must be positive");
		}
		final ITextureRegion[] regions = new ITextureRegion[pTileColumns * pTileRows];
		// Tile sizes are float quotients here, so a 100 px wide image in 3 columns gives tiles
		// 33.33 px wide; AndEngine's create takes int sizes and divides as ints, giving 33.
		final float tileWidth = pTextureWidth / pTileColumns;
		final float tileHeight = pTextureHeight / pTileRows;
		for (int row = 0; row < pTileRows; row++) {
			for (int column = 0; column < pTileColumns; column++) {
				regions[row * pTileColumns + column] = new TextureRegion(pTexture, pTextureX + column * tileWidth,
						pTextureY + row * tileHeight, tileWidth, tileHeight);
			}
		}
		return new TiledTextureRegion(pTexture, regions);
	}

	@Override
	public TiledTextureRegion deepCopy() {
		final ITextureRegion[] copies = new ITextureRegion[mTextureRegions.length];
		for (int i = 0; i < copies.length; i++) {
			copies[i] = mTextureRegions[i].deepCopy();
		}
		final TiledTextureRegion copy = new TiledTextureRegion(mTexture, copies);
		copy.mCurrentTileIndex = mCurrentTileIndex;
		return copy;
	}

	@Override
	public int getTileCount() {
		return mTextureRegions.length;
	}

	@Override
	public ITextureRegion getTextureRegion(final int pTileIndex) {
		return mTextureRegions[pTileIndex];
	}

	@Override
	public float getWidth(final int pTileIndex) {
		return mTextureRegions[pTileIndex].getWidth();
	}

	@Override
	public float getHeight(final int pTileIndex) {
		return mTextureRegions[pTileIndex].getHeight();
	}

	@Override
	public int getCurrentTileIndex() {
		return mCurrentTileIndex;
	}

	@Override
	public void setCurrentTileIndex(final int pCurrentTileIndex) {
		// This stub rejects an index outside 0 to tileCount - 1 here; AndEngine's
		// TiledTextureRegion stores the index unchecked, so a bad index fails only when a tile is
		// used.
		if (pCurrentTileIndex < 0 || pCurrentTileIndex >= mTextureRegions.length) {
			throw new IndexOutOfBoundsException("Tile " + pCurrentTileIndex + " of " + mTextureRegions.length);
		}
		mCurrentTileIndex = pCurrentTileIndex;
	}

	private ITextureRegion current() {
		return mTextureRegions[mCurrentTileIndex];
	}

	@Override
	public ITexture getTexture() {
		return mTexture;
	}

	@Override
	public float getTextureX() {
		return current().getTextureX();
	}

	@Override
	public float getTextureY() {
		return current().getTextureY();
	}

	@Override
	public void setTextureX(final float pTextureX) {
		current().setTextureX(pTextureX);
	}

	@Override
	public void setTextureY(final float pTextureY) {
		current().setTextureY(pTextureY);
	}

	@Override
	public void setTexturePosition(final float pTextureX, final float pTextureY) {
		current().setTexturePosition(pTextureX, pTextureY);
	}

	@Override
	public float getWidth() {
		return current().getWidth();
	}

	@Override
	public float getHeight() {
		return current().getHeight();
	}

	@Override
	public void setTextureWidth(final float pTextureWidth) {
		current().setTextureWidth(pTextureWidth);
	}

	@Override
	public void setTextureHeight(final float pTextureHeight) {
		current().setTextureHeight(pTextureHeight);
	}

	@Override
	public void setTextureSize(final float pTextureWidth, final float pTextureHeight) {
		current().setTextureSize(pTextureWidth, pTextureHeight);
	}
}
