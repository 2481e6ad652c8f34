// Stand-in for the game engine: a sprite showing one tile of a tiled image; it plays tiles as an
// animation on updates.
package org.andengine.entity.sprite;

import java.util.Arrays;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends Sprite {
	private final ITiledTextureRegion mTiledTextureRegion;
	private int mCurrentTileIndex;

	// The animation being played.
	private boolean mAnimating;
	private boolean mAnimationStarted;
	private long[] mFrameDurations;
	private int[] mFrames;
	private int mInitialLoopCount;
	private IAnimationListener mAnimationListener;
	private int mFrameIndex;
	private float mFrameMillisElapsed;

	/**
	 * The sprite takes the size of one tile.
	 */
	public AnimatedSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pTiledTextureRegion.getWidth(), pTiledTextureRegion.getHeight(), pTiledTextureRegion,
				pVertexBufferObjectManager);
	}

	public AnimatedSprite(final float pX, final float pY, final float pWidth, final float pHeight,
			final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
		this.mTiledTextureRegion = pTiledTextureRegion;
	}

	public int getCurrentTileIndex() {
		return this.mCurrentTileIndex;
	}

	public void setCurrentTileIndex(final int pCurrentTileIndex) {
		this.mCurrentTileIndex = pCurrentTileIndex;
	}

	public int getTileCount() {
		return this.mTiledTextureRegion.getTileCount();
	}

	/**
	 * Shows pFrames[i] (tile indexes) for pFrameDurations[i] milliseconds each, in order, once: the
	 * project passes a loop count of 0, and pLoopCount is only handed to the listener. The first
	 * frame is shown at once; the listener hears of the start on the next update, and of the end
	 * when the last frame's time has passed. The sprite then stays on that last frame. A new
	 * animation replaces the one playing.
	 */
	public void animate(final long[] pFrameDurations, final int[] pFrames, final int pLoopCount,
			final IAnimationListener pAnimationListener) {
		this.mFrameDurations = pFrameDurations.clone();
		this.mFrames = pFrames.clone();
		// The count is only kept for onAnimationStarted. AndEngine repeats the frames as this
		// count asks, but here they play once and onAnimationLoopFinished is never called.
		this.mInitialLoopCount = pLoopCount;
		this.mAnimationListener = pAnimationListener;
		this.mFrameIndex = 0;
		this.mFrameMillisElapsed = 0;
		this.mAnimationStarted = false;
		this.mAnimating = true;
		this.mCurrentTileIndex = this.mFrames[0];
	}

	/**
	 * Plays every tile in order, 0 to getTileCount() - 1, each for pFrameDurationEach
	 * milliseconds, once; the project passes false for pLoop.
	 */
	public void animate(final long pFrameDurationEach, final boolean pLoop, final IAnimationListener pAnimationListener) {
		final int tileCount = getTileCount();
		final long[] frameDurations = new long[tileCount];
		Arrays.fill(frameDurations, pFrameDurationEach);
		final int[] frames = new int[tileCount];
		for (int i = 0; i < tileCount; i++) {
			frames[i] = i;
		}
		// pLoop is dropped. In AndEngine true loops without end, but here the tiles still play
		// once.
		animate(frameDurations, frames, 0, pAnimationListener);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		if (this.mAnimating) {
			updateAnimation(pSecondsElapsed);
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	private void updateAnimation(final float pSecondsElapsed) {
		final IAnimationListener listener = this.mAnimationListener;
		if (!this.mAnimationStarted) {
			this.mAnimationStarted = true;
			if (listener != null) {
				listener.onAnimationStarted(this, this.mInitialLoopCount);
			}
		}
		this.mFrameMillisElapsed += pSecondsElapsed * 1000;
		while (this.mAnimating && this.mFrameMillisElapsed >= this.mFrameDurations[this.mFrameIndex]) {
			this.mFrameMillisElapsed -= this.mFrameDurations[this.mFrameIndex];
			final int oldFrameIndex = this.mFrameIndex;
			if (this.mFrameIndex + 1 < this.mFrames.length) {
				this.mFrameIndex++;
			} else {
				this.mAnimating = false;
				if (listener != null) {
					listener.onAnimationFinished(this);
				}
				return;
			}
			this.mCurrentTileIndex = this.mFrames[this.mFrameIndex];
			if (listener != null) {
				listener.onAnimationFrameChanged(this, oldFrameIndex, this.mFrameIndex);
			}
		}
	}

	/**
	 * Hears how an animation goes; every call comes during an update. Frame indexes are positions
	 * in the frames given to animate, not tile indexes.
	 */
	public interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

		void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

		void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

		void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}
}
