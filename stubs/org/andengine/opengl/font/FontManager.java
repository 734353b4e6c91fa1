// Stand-in for AndEngine's FontManager: keeps the list of loaded fonts.
package org.andengine.opengl.font;

import java.util.ArrayList;

/**
 * Only a list here; AndEngine's manager also updates and reloads the fonts it manages.
 */
public class FontManager {
	private final ArrayList<IFont> mFontsManaged = new ArrayList<IFont>();

	public FontManager() {
	}

	public synchronized void loadFont(final IFont pFont) {
		if (pFont == null) {
			throw new IllegalArgumentException("pFont must not be null");
		}
		if (!mFontsManaged.contains(pFont)) {
			mFontsManaged.add(pFont);
		}
	}

	public synchronized void unloadFont(final IFont pFont) {
		mFontsManaged.remove(pFont);
	}

	public synchronized boolean isFontLoaded(final IFont pFont) {
		return mFontsManaged.contains(pFont);
	}
}
