/*
 * Loads eleven sound effects once, at construction, and plays each on request. Every public method
 * hands its own preloaded sound to play, which reads the "isSound" setting again on each call, so
 * turning sound off or on takes effect at the next effect without reloading anything.
 * SettingsClass.initialize must have run before the first play, or isSound throws
 * IllegalStateException.
 */
package com.bradevel;

import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * The game's sound effects, loaded from assets under "mfx/" through the engine's sound manager.
 * Each one plays only while the "isSound" setting is on.
 */
public class SoundClass {

	private final Sound soundOpenLevel;
	private final Sound soundSwitchOn;
	private final Sound soundSwitchOff;
	private final Sound soundBaloon;
	private final Sound soundShot;
	private final Sound soundMove;
	private final Sound soundStop;
	private final Sound soundBlowed;
	private final Sound soundBlowTank;
	private final Sound soundLose;
	private final Sound soundWin;

	/**
	 * Any asset that cannot be read throws IOException out of the constructor, so no SoundClass
	 * exists with only some of its sounds loaded.
	 */
	public SoundClass(BaseGameActivity activity, Engine engine) throws IOException {
		SoundManager manager = engine.getSoundManager();
		// The base path is set on SoundFactory itself, not on this object, so it also applies to
		// later SoundFactory loads elsewhere; it must come first because the file names below are
		// relative to it.
		SoundFactory.setAssetBasePath("mfx/");
		soundOpenLevel = SoundFactory.createSoundFromAsset(manager, activity, "soundOpenLevel.mp3");
		soundSwitchOn = SoundFactory.createSoundFromAsset(manager, activity, "soundSwitchOn.mp3");
		soundSwitchOff = SoundFactory.createSoundFromAsset(manager, activity, "soundSwitchOff.mp3");
		soundBaloon = SoundFactory.createSoundFromAsset(manager, activity, "soundBaloon.mp3");
		soundShot = SoundFactory.createSoundFromAsset(manager, activity, "soundShot.mp3");
		soundMove = SoundFactory.createSoundFromAsset(manager, activity, "soundMove.mp3");
		soundStop = SoundFactory.createSoundFromAsset(manager, activity, "soundStop.mp3");
		soundBlowed = SoundFactory.createSoundFromAsset(manager, activity, "soundBlowed.mp3");
		soundBlowTank = SoundFactory.createSoundFromAsset(manager, activity, "soundBlowTank.mp3");
		soundLose = SoundFactory.createSoundFromAsset(manager, activity, "soundLose.mp3");
		soundWin = SoundFactory.createSoundFromAsset(manager, activity, "soundWin.mp3");
	}

	/**
	 * The setting is read from shared preferences at every call, not cached.
	 */
	private void play(Sound sound) {
		if (SettingsClass.isSound()) {
			sound.play();
		}
	}

	public void playSoundOpenLevel() {
		play(soundOpenLevel);
	}

	public void playSoundSwitchOn() {
		play(soundSwitchOn);
	}

	public void playSoundSwitchOff() {
		play(soundSwitchOff);
	}

	public void playSoundBaloon() {
		play(soundBaloon);
	}

	public void playSoundShot() {
		play(soundShot);
	}

	public void playSoundMove() {
		play(soundMove);
	}

	public void playSoundStop() {
		play(soundStop);
	}

	public void playSoundBlowed() {
		play(soundBlowed);
	}

	public void playSoundBlowTank() {
		play(soundBlowTank);
	}

	public void playSoundLose() {
		play(soundLose);
	}

	public void playSoundWin() {
		play(soundWin);
	}
}
