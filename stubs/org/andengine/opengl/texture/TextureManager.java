// Stand-in for AndEngine's TextureManager: keeps the set of loaded textures (no OpenGL upload).
package org.andengine.opengl.texture;

import java.util.HashSet;

public class TextureManager {
	private final HashSet<ITexture> mTexturesLoaded = new HashSet<ITexture>();

	/** Marks the texture loaded; false if it already was. */
	public synchronized boolean loadTexture(final ITexture pTexture) {
		if (pTexture == null) {
			throw new IllegalArgumentException("pTexture must not be null");
		}
		pTexture.setLoadedToHardware(true);
		return mTexturesLoaded.add(pTexture);
	}

	/** Marks the texture unloaded; false if it was not loaded. */
	public synchronized boolean unloadTexture(final ITexture pTexture) {
		if (pTexture == null) {
			throw new IllegalArgumentException("pTexture must not be null");
		}
		pTexture.setLoadedToHardware(false);
		return mTexturesLoaded.remove(pTexture);
	}

	public synchronized boolean hasMappedTexture(final ITexture pTexture) {
		return mTexturesLoaded.contains(pTexture);
	}

	public synchronized int getTexturesLoadedCount() {
		return mTexturesLoaded.size();
	}
}
