// Stand-in for AndEngine's ITextureRegion: a rectangle of a texture (position and size in texture pixels).
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public interface ITextureRegion {
	ITexture getTexture();

	float getTextureX();

	float getTextureY();

	void setTextureX(float pTextureX);

	void setTextureY(float pTextureY);

	void setTexturePosition(float pTextureX, float pTextureY);

	float getWidth();

	float getHeight();

	void setTextureWidth(float pTextureWidth);

	void setTextureHeight(float pTextureHeight);

	void setTextureSize(float pTextureWidth, float pTextureHeight);

	ITextureRegion deepCopy();
}
