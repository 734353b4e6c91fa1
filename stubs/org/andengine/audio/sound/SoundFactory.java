// Stand-in for AndEngine's SoundFactory: loads a sound asset (base path + path) into the SoundManager's SoundPool.
// A missing asset throws the IOException from the AssetManager.
package org.andengine.audio.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

public class SoundFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		if (pAssetBasePath.endsWith("/") || pAssetBasePath.length() == 0) {
			sAssetBasePath = pAssetBasePath;
		} else {
			throw new IllegalArgumentException("pAssetBasePath must end with '/' or be empty.");
		}
	}

	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext,
			final String pAssetPath) throws IOException {
		final AssetFileDescriptor assetFileDescriptor = pContext.getAssets().openFd(sAssetBasePath + pAssetPath);
		try {
			final int soundID = pSoundManager.getSoundPool().load(assetFileDescriptor, 1);
			final Sound sound = new Sound(pSoundManager, soundID);
			pSoundManager.add(sound);
			return sound;
		} finally {
			assetFileDescriptor.close();
		}
	}
}
