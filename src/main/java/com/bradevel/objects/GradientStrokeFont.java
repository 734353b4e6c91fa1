package com.bradevel.objects;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;

import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.font.StrokeFont;
import org.andengine.opengl.texture.ITexture;

/**
 * Stroke font whose fill is a vertical gradient of the given colours, from the top of a line to its
 * bottom, outlined with the stroke colour.
 */
public class GradientStrokeFont extends StrokeFont {

	private final int[] mGradientColors;

	public GradientStrokeFont(FontManager pFontManager, ITexture pTexture, Typeface pTypeface, float pSize,
			boolean pAntiAlias, int[] pGradientColors, float pStrokeWidth, int pStrokeColor) {
		super(pFontManager, pTexture, pTypeface, pSize, pAntiAlias, pGradientColors[0], pStrokeWidth, pStrokeColor);
		mGradientColors = pGradientColors.clone();
		if (mGradientColors.length > 1) {
			// glyphs are laid out with the line's top at 0 and the baseline at the ascent
			mPaint.setShader(new LinearGradient(0, 0, 0, getLineHeight(), mGradientColors, null,
					Shader.TileMode.CLAMP));
		}
	}

	public int[] getGradientColors() {
		return mGradientColors.clone();
	}
}
