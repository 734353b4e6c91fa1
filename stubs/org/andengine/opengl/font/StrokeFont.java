// Stand-in for AndEngine's StrokeFont: a Font with a second Paint that outlines the glyphs with a stroke colour
// and width (no glyph rendering).
package org.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

public class StrokeFont extends Font {
	protected final Paint mStrokePaint;
	protected final boolean mStrokeOnly;

	public StrokeFont(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface,
			final float pSize, final boolean pAntiAlias, final int pColor, final float pStrokeWidth,
			final int pStrokeColor) {
		this(pFontManager, pTexture, pTypeface, pSize, pAntiAlias, pColor, pStrokeWidth, pStrokeColor, false);
	}

	public StrokeFont(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface,
			final float pSize, final boolean pAntiAlias, final int pColor, final float pStrokeWidth,
			final int pStrokeColor, final boolean pStrokeOnly) {
		super(pFontManager, pTexture, pTypeface, pSize, pAntiAlias, pColor);
		mStrokePaint = new Paint();
		mStrokePaint.setTypeface(pTypeface);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(pStrokeWidth);
		mStrokePaint.setColor(pStrokeColor);
		mStrokePaint.setTextSize(pSize);
		mStrokePaint.setAntiAlias(pAntiAlias);
		// Only stored here: no glyphs are drawn, so stroke-only changes nothing, unlike AndEngine,
		// where it leaves the glyphs unfilled.
		mStrokeOnly = pStrokeOnly;
	}

	public Paint getStrokePaint() {
		return mStrokePaint;
	}

	public boolean isStrokeOnly() {
		return mStrokeOnly;
	}
}
