// Stand-in for AndEngine's GLState: remembers the requested GL switches; nothing is drawn.
package org.andengine.opengl.util;

public class GLState {
	private boolean mDitherEnabled;

	public GLState() {
	}

	public boolean enableDither() {
		final boolean changed = !mDitherEnabled;
		mDitherEnabled = true;
		return changed;
	}

	public boolean disableDither() {
		final boolean changed = mDitherEnabled;
		mDitherEnabled = false;
		return changed;
	}

	public boolean isDitherEnabled() {
		return mDitherEnabled;
	}
}
