package com.bradevel.objects;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.ITexture;

/**
 * Makes gradient stroke fonts from font files in the assets.
 */
public class GradientFontFactory {

	/**
	 * The typeface is read from the asset at pAssetPath; a missing file fails.
	 */
	public static GradientStrokeFont createStrokeFromAsset(FontManager pFontManager, ITexture pTexture,
			AssetManager pAssetManager, String pAssetPath, float pSize, boolean pAntiAlias, int[] pGradientColors,
			int pStrokeWidth, int pStrokeColor) {
		Typeface typeface = Typeface.createFromAsset(pAssetManager, pAssetPath);
		return new GradientStrokeFont(pFontManager, pTexture, typeface, pSize, pAntiAlias, pGradientColors,
				pStrokeWidth, pStrokeColor);
	}
}
