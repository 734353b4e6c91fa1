// Stand-in for AndEngine's TextureOptions: the filtering/wrapping/premultiply choice of a texture (kept as state only).
package org.andengine.opengl.texture;

import android.opengl.GLES20;

public class TextureOptions {
	public static final TextureOptions NEAREST = new TextureOptions(GLES20.GL_NEAREST, GLES20.GL_NEAREST, false);
	public static final TextureOptions BILINEAR = new TextureOptions(GLES20.GL_LINEAR, GLES20.GL_LINEAR, false);
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(GLES20.GL_LINEAR, GLES20.GL_LINEAR, true);
	public static final TextureOptions DEFAULT = NEAREST;

	public final int mMinFilter;
	public final int mMagFilter;
	public final boolean mPreMultiplyAlpha;

	/**
	 * Holds no wrap modes, unlike AndEngine's options, whose constructor also takes the S and T
	 * wrap settings.
	 */
	public TextureOptions(final int pMinFilter, final int pMagFilter, final boolean pPreMultiplyAlpha) {
		mMinFilter = pMinFilter;
		mMagFilter = pMagFilter;
		mPreMultiplyAlpha = pPreMultiplyAlpha;
	}
}
