// Stand-in for AndEngine's IFont: a font that text is measured with.
package org.andengine.opengl.font;

import org.andengine.opengl.texture.ITexture;

public interface IFont {
	ITexture getTexture();

	float getLineHeight();

	void load();

	void unload();
}
