// Stand-in for AndEngine's AnimatedSprite: a tiled sprite that steps through tiles as frame time
// passes. A loop count of n plays the frames n + 1 times (0 = once); LOOP_CONTINUOUS repeats until
// stopped. The listener hears of the start (first update), each frame change, each finished loop
// but the last, and the end.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Only these four animate overloads exist in this stub, whereas AndEngine's AnimatedSprite also
 * has overloads taking a boolean loop flag or a first and last tile index.
 */
public class AnimatedSprite extends TiledSprite {
	public static final int LOOP_CONTINUOUS = -1;

	private boolean mAnimationRunning;
	private boolean mAnimationStartedFired;
	private long[] mFrameDurations;
	private int[] mFrames;
	private long mAnimationDuration;
	private int mLoopCount;
	private int mRemainingLoopCount;
	private int mCurrentFrameIndex;
	private float mAnimationProgressMillis;
	private IAnimationListener mAnimationListener;

	public AnimatedSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public AnimatedSprite(final float pX, final float pY, final float pWidth, final float pHeight,
			final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	/** All tiles in order, each shown pFrameDurationEach ms, looping until stopped. */
	public void animate(final long pFrameDurationEach) {
		animate(pFrameDurationEach, LOOP_CONTINUOUS, null);
	}

	/** All tiles in order, each shown pFrameDurationEach ms. */
	public void animate(final long pFrameDurationEach, final int pLoopCount, final IAnimationListener pAnimationListener) {
		final int tileCount = getTileCount();
		final long[] durations = new long[tileCount];
		final int[] frames = new int[tileCount];
		for (int i = 0; i < tileCount; i++) {
			durations[i] = pFrameDurationEach;
			frames[i] = i;
		}
		animate(durations, frames, pLoopCount, pAnimationListener);
	}

	/** The given tiles, each for its own duration, looping until stopped. */
	public void animate(final long[] pFrameDurations, final int[] pFrames) {
		animate(pFrameDurations, pFrames, LOOP_CONTINUOUS, null);
	}

	public void animate(final long[] pFrameDurations, final int[] pFrames, final int pLoopCount,
			final IAnimationListener pAnimationListener) {
		if (pFrameDurations.length != pFrames.length || pFrames.length == 0) {
			throw new IllegalArgumentException("Frame durations and frames must match and not be empty");
		}
		long duration = 0;
		for (final long frameDuration : pFrameDurations) {
			duration += frameDuration;
		}
		mFrameDurations = pFrameDurations.clone();
		mFrames = pFrames.clone();
		mAnimationDuration = duration;
		mLoopCount = pLoopCount;
		mRemainingLoopCount = pLoopCount;
		mAnimationListener = pAnimationListener;
		mCurrentFrameIndex = 0;
		mAnimationProgressMillis = 0;
		mAnimationStartedFired = false;
		mAnimationRunning = true;
		setCurrentTileIndex(mFrames[0]);
	}

	public void stopAnimation() {
		mAnimationRunning = false;
	}

	public void stopAnimation(final int pTileIndex) {
		mAnimationRunning = false;
		setCurrentTileIndex(pTileIndex);
	}

	public boolean isAnimationRunning() {
		return mAnimationRunning;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (mAnimationRunning) {
			advanceAnimation(pSecondsElapsed * 1000);
		}
	}

	private void advanceAnimation(final float pMillisElapsed) {
		final IAnimationListener listener = mAnimationListener;
		if (!mAnimationStartedFired) {
			mAnimationStartedFired = true;
			if (listener != null) {
				listener.onAnimationStarted(this, mLoopCount);
			}
		}
		if (mAnimationDuration <= 0) {
			finishAnimation(listener);
			return;
		}
		mAnimationProgressMillis += pMillisElapsed;
		while (mAnimationProgressMillis >= mAnimationDuration) {
			// A whole loop has passed.
			if (mLoopCount == LOOP_CONTINUOUS) {
				mAnimationProgressMillis -= mAnimationDuration;
				if (listener != null) {
					listener.onAnimationLoopFinished(this, mRemainingLoopCount, mLoopCount);
				}
			} else if (mRemainingLoopCount <= 0) {
				changeFrame(mFrames.length - 1, listener);
				finishAnimation(listener);
				return;
			} else {
				mRemainingLoopCount--;
				mAnimationProgressMillis -= mAnimationDuration;
				if (listener != null) {
					listener.onAnimationLoopFinished(this, mRemainingLoopCount, mLoopCount);
				}
			}
			if (!mAnimationRunning) {
				return;
			}
		}
		int frameIndex = 0;
		long frameEnd = mFrameDurations[0];
		while (mAnimationProgressMillis >= frameEnd && frameIndex < mFrames.length - 1) {
			frameIndex++;
			frameEnd += mFrameDurations[frameIndex];
		}
		changeFrame(frameIndex, listener);
	}

	private void changeFrame(final int pFrameIndex, final IAnimationListener pListener) {
		if (pFrameIndex != mCurrentFrameIndex) {
			final int oldFrameIndex = mCurrentFrameIndex;
			mCurrentFrameIndex = pFrameIndex;
			setCurrentTileIndex(mFrames[pFrameIndex]);
			if (pListener != null) {
				pListener.onAnimationFrameChanged(this, oldFrameIndex, pFrameIndex);
			}
		}
	}

	private void finishAnimation(final IAnimationListener pListener) {
		mAnimationRunning = false;
		if (pListener != null) {
			pListener.onAnimationFinished(this);
		}
	}

	public static interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

		void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

		void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

		void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}
}
