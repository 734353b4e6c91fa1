// Stand-in for AndEngine's LimitedFPSEngine: an Engine whose frames come at most pFramesPerSecond
// times a second (one every 1000 / fps ms).
package org.andengine.engine;

import org.andengine.engine.options.EngineOptions;

public class LimitedFPSEngine extends Engine {
	private final long mFrameIntervalMillis;

	public LimitedFPSEngine(final EngineOptions pEngineOptions, final int pFramesPerSecond) {
		super(pEngineOptions);
		mFrameIntervalMillis = 1000 / pFramesPerSecond;
	}

	@Override
	protected long getFrameIntervalMillis() {
		return mFrameIntervalMillis;
	}
}
