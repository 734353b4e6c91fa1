// Stand-in for AndEngine's TouchEvent: one touch (position in scene/camera coordinates, action,
// pointer id) handed from the touch controller through the engine to the scene.
package org.andengine.input.touch;

import android.view.MotionEvent;

public class TouchEvent {
	public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
	public static final int ACTION_UP = MotionEvent.ACTION_UP;
	public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
	public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;
	public static final int ACTION_OUTSIDE = MotionEvent.ACTION_OUTSIDE;

	private float mX;
	private float mY;
	private int mAction;
	private int mPointerID;
	private MotionEvent mMotionEvent;

	private TouchEvent() {
	}

	public static TouchEvent obtain(final float pX, final float pY, final int pAction, final int pPointerID,
			final MotionEvent pMotionEvent) {
		// Always a new event here; AndEngine's obtain takes one from a pool, to be handed back
		// later with recycle.
		final TouchEvent touchEvent = new TouchEvent();
		touchEvent.mX = pX;
		touchEvent.mY = pY;
		touchEvent.mAction = pAction;
		touchEvent.mPointerID = pPointerID;
		touchEvent.mMotionEvent = pMotionEvent;
		return touchEvent;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public int getAction() {
		return mAction;
	}

	public int getPointerID() {
		return mPointerID;
	}

	public MotionEvent getMotionEvent() {
		return mMotionEvent;
	}

	public boolean isActionDown() {
		return mAction == ACTION_DOWN;
	}

	public boolean isActionUp() {
		return mAction == ACTION_UP;
	}

	public boolean isActionMove() {
		return mAction == ACTION_MOVE;
	}

	public boolean isActionCancel() {
		return mAction == ACTION_CANCEL;
	}

	public boolean isActionOutside() {
		return mAction == ACTION_OUTSIDE;
	}

	@Override
	public String toString() {
		return "TouchEvent[x=" + mX + ", y=" + mY + ", action=" + mAction + ", pointer=" + mPointerID + "]";
	}
}
