// Stand-in for the game engine's vertex buffers: no OpenGL, nothing is kept.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
	public VertexBufferObjectManager() {
	}
}
