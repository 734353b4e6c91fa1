// Stand-in for AndEngine's FontUtils: text width in pixels, measured with the font's Paint.
package org.andengine.opengl.font;

public class FontUtils {
	public static float measureText(final IFont pFont, final CharSequence pText) {
		if (pText == null || pText.length() == 0) {
			return 0;
		}
		if (pFont instanceof Font) {
			return ((Font) pFont).measureText(pText);
		}
		throw new IllegalArgumentException("Cannot measure with font " + pFont);
	}
}
