// Stand-in for the game engine's textures: no OpenGL; width and height are of one tile.
package org.andengine.opengl.texture.region;

public interface ITiledTextureRegion {
	float getWidth();

	float getHeight();

	int getTileCount();

	ITiledTextureRegion deepCopy();
}
