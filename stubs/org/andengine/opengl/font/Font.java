// Stand-in for AndEngine's Font: an android.graphics.Paint with the typeface, size, antialias and colour;
// measuring and line height come from the paint. Its texture is loaded/unloaded with it (no glyph rendering).
package org.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

public class Font implements IFont {
	protected final FontManager mFontManager;
	protected final ITexture mTexture;
	protected final Paint mPaint;
	protected final Paint.FontMetrics mFontMetrics;

	public Font(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface, final float pSize,
			final boolean pAntiAlias, final int pColor) {
		mFontManager = pFontManager;
		mTexture = pTexture;
		mPaint = new Paint();
		mPaint.setTypeface(pTypeface);
		mPaint.setColor(pColor);
		mPaint.setTextSize(pSize);
		mPaint.setAntiAlias(pAntiAlias);
		mFontMetrics = mPaint.getFontMetrics();
	}

	@Override
	public ITexture getTexture() {
		return mTexture;
	}

	public Paint getPaint() {
		return mPaint;
	}

	/** Distance from the top of a line to its baseline. */
	public float getAscent() {
		return -mFontMetrics.ascent;
	}

	@Override
	public float getLineHeight() {
		return mFontMetrics.descent - mFontMetrics.ascent;
	}

	/** Advance width of the text, in pixels. */
	public float measureText(final CharSequence pText) {
		return mPaint.measureText(pText, 0, pText.length());
	}

	@Override
	public void load() {
		mTexture.load();
		if (mFontManager != null) {
			mFontManager.loadFont(this);
		}
	}

	@Override
	public void unload() {
		mTexture.unload();
		if (mFontManager != null) {
			mFontManager.unloadFont(this);
		}
	}
}
