// Stand-in for AndEngine's SoundManager: owns the android.media.SoundPool that sounds are loaded into and played by.
package org.andengine.audio.sound;

import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.ArrayList;

public class SoundManager {
	public static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;

	private final SoundPool mSoundPool;
	private final ArrayList<Sound> mSounds = new ArrayList<Sound>();

	public SoundManager() {
		this(MAX_SIMULTANEOUS_STREAMS_DEFAULT);
	}

	public SoundManager(final int pMaxSimultaneousStreams) {
		mSoundPool = new SoundPool.Builder()
				.setMaxStreams(pMaxSimultaneousStreams)
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build())
				.build();
	}

	public SoundPool getSoundPool() {
		return mSoundPool;
	}

	synchronized void add(final Sound pSound) {
		mSounds.add(pSound);
	}

	public synchronized int getSoundCount() {
		return mSounds.size();
	}

	/** Stops and unloads every sound and frees the pool. */
	public synchronized void release() {
		for (final Sound sound : mSounds) {
			sound.release();
		}
		mSounds.clear();
		mSoundPool.release();
	}
}
