// Stand-in for AndEngine's TextOptions: wrapping, wrap width, alignment and extra line spacing.
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

/**
 * Immutable in this stub, whereas AndEngine's TextOptions also has a no-argument constructor and
 * setters.
 */
public class TextOptions {
	private final AutoWrap mAutoWrap;
	private final float mAutoWrapWidth;
	private final HorizontalAlign mHorizontalAlign;
	private final float mLeading;

	public TextOptions(final AutoWrap pAutoWrap, final float pAutoWrapWidth, final HorizontalAlign pHorizontalAlign,
			final float pLeading) {
		mAutoWrap = pAutoWrap;
		mAutoWrapWidth = pAutoWrapWidth;
		mHorizontalAlign = pHorizontalAlign;
		mLeading = pLeading;
	}

	public AutoWrap getAutoWrap() {
		return mAutoWrap;
	}

	public float getAutoWrapWidth() {
		return mAutoWrapWidth;
	}

	public HorizontalAlign getHorizontalAlign() {
		return mHorizontalAlign;
	}

	public float getLeading() {
		return mLeading;
	}
}
