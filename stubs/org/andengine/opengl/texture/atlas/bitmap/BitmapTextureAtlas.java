// Stand-in for AndEngine's BitmapTextureAtlas: a fixed-size atlas that records the image areas placed on it
// and whether it is loaded (no pixels, no OpenGL).
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas implements ITexture {
	private final TextureManager mTextureManager;
	private final int mWidth;
	private final int mHeight;
	private final TextureOptions mTextureOptions;
	private volatile boolean mLoadedToHardware;
	private final ArrayList<String> mSources = new ArrayList<String>();

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight) {
		this(pTextureManager, pWidth, pHeight, TextureOptions.DEFAULT);
	}

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight,
			final TextureOptions pTextureOptions) {
		if (pWidth <= 0 || pHeight <= 0) {
			throw new IllegalArgumentException("Texture size must be positive: " + pWidth + "x" + pHeight);
		}
		mTextureManager = pTextureManager;
		mWidth = pWidth;
		mHeight = pHeight;
		mTextureOptions = pTextureOptions;
	}

	/** Records an image of the given size at x,y; it must lie inside the atlas. */
	public synchronized void addTextureAtlasSource(final String pName, final int pX, final int pY, final int pWidth,
			final int pHeight) {
		if (pX < 0 || pY < 0 || pX + pWidth > mWidth || pY + pHeight > mHeight) {
			throw new IllegalArgumentException("Supplied texture source '" + pName + "' (" + pWidth + "x" + pHeight
					+ " at " + pX + "," + pY + ") exceeds the bounds of the " + mWidth + "x" + mHeight + " atlas");
		}
		// Only the source's name is kept here, after the bounds check; AndEngine's atlas takes a
		// bitmap source object and keeps it so its pixels can be uploaded on load.
		mSources.add(pName);
	}

	public synchronized int getTextureAtlasSourceCount() {
		return mSources.size();
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public TextureOptions getTextureOptions() {
		return mTextureOptions;
	}

	@Override
	public boolean isLoadedToHardware() {
		return mLoadedToHardware;
	}

	@Override
	public void setLoadedToHardware(final boolean pLoadedToHardware) {
		mLoadedToHardware = pLoadedToHardware;
	}

	@Override
	public void load() {
		// With no TextureManager this stub just marks itself loaded (and unload marks it
		// unloaded); AndEngine's texture always hands itself to its manager.
		if (mTextureManager != null) {
			mTextureManager.loadTexture(this);
		} else {
			mLoadedToHardware = true;
		}
	}

	@Override
	public void unload() {
		if (mTextureManager != null) {
			mTextureManager.unloadTexture(this);
		} else {
			mLoadedToHardware = false;
		}
	}
}
