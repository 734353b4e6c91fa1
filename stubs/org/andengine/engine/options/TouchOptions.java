// Stand-in for AndEngine's TouchOptions: whether the game wants multi-touch. (The touch
// controller actually used is the one given to Engine.setTouchController.)
package org.andengine.engine.options;

public class TouchOptions {
	private boolean mNeedsMultiTouch;

	public boolean needsMultiTouch() {
		return mNeedsMultiTouch;
	}

	public TouchOptions setNeedsMultiTouch(final boolean pNeedsMultiTouch) {
		mNeedsMultiTouch = pNeedsMultiTouch;
		return this;
	}
}
