// Stand-in for AndEngine's ITexture: a texture's size, options and loaded state (no OpenGL).
package org.andengine.opengl.texture;

public interface ITexture {
	int getWidth();

	int getHeight();

	TextureOptions getTextureOptions();

	boolean isLoadedToHardware();

	void setLoadedToHardware(boolean pLoadedToHardware);

	void load();

	void unload();
}
