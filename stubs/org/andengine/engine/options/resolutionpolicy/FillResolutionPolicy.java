// Stand-in for the game engine: the camera fills the whole view (no effect here, there is no drawing).
package org.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy {
}
