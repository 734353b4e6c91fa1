// Stand-in for AndEngine's ISpriteVertexBufferObject: the sprite's vertex buffer. With no OpenGL
// there are no vertices to refresh; the sprite's size and texture region already hold the state.
package org.andengine.entity.sprite.vbo;

import org.andengine.entity.sprite.Sprite;

public interface ISpriteVertexBufferObject {
	void onUpdateTextureCoordinates(Sprite pSprite);
}
