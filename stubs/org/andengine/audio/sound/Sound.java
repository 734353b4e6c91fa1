// Stand-in for AndEngine's Sound: a sample loaded into its SoundManager's SoundPool, played through it.
package org.andengine.audio.sound;

public class Sound {
	private final SoundManager mSoundManager;
	private final int mSoundID;
	private int mStreamID = 0;
	private float mLeftVolume = 1.0f;
	private float mRightVolume = 1.0f;
	private int mLoopCount = 0;
	private float mRate = 1.0f;
	private boolean mReleased;

	Sound(final SoundManager pSoundManager, final int pSoundID) {
		mSoundManager = pSoundManager;
		mSoundID = pSoundID;
	}

	public int getSoundID() {
		return mSoundID;
	}

	public int getStreamID() {
		return mStreamID;
	}

	public void setVolume(final float pVolume) {
		mLeftVolume = pVolume;
		mRightVolume = pVolume;
	}

	public void setLooping(final boolean pLooping) {
		mLoopCount = pLooping ? -1 : 0;
	}

	public void play() {
		if (mReleased) {
			throw new IllegalStateException("Sound " + mSoundID + " was already released");
		}
		mStreamID = mSoundManager.getSoundPool().play(mSoundID, mLeftVolume, mRightVolume, 1, mLoopCount, mRate);
	}

	public void stop() {
		if (mStreamID != 0) {
			mSoundManager.getSoundPool().stop(mStreamID);
		}
	}

	void release() {
		if (!mReleased) {
			stop();
			mSoundManager.getSoundPool().unload(mSoundID);
			mReleased = true;
		}
	}
}
