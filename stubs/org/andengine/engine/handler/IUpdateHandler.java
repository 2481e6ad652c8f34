// Stand-in for the game engine: something run on each update of the scene it is registered with.
package org.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
