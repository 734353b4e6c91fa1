// Stand-in for AndEngine's VertexBufferObjectManager: nothing is drawn, so there are no buffers to manage.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
	public VertexBufferObjectManager() {
	}
}
