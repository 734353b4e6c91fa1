// Stand-in for AndEngine's ITiledTextureRegion: a region split into equal tiles; the ITextureRegion methods
// (getWidth/getHeight included) refer to one tile, the current one.
package org.andengine.opengl.texture.region;

public interface ITiledTextureRegion extends ITextureRegion {
	int getTileCount();

	ITextureRegion getTextureRegion(int pTileIndex);

	float getWidth(int pTileIndex);

	float getHeight(int pTileIndex);

	int getCurrentTileIndex();

	void setCurrentTileIndex(int pCurrentTileIndex);

	@Override
	ITiledTextureRegion deepCopy();
}
