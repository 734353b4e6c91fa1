// Stand-in for AndEngine's SingleTouchController: passes on the first pointer only.
package org.andengine.input.touch.controller;

import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;

public class SingleTouchController implements ITouchController {
	private ITouchEventCallback mTouchEventCallback;

	@Override
	public void setTouchEventCallback(final ITouchEventCallback pTouchEventCallback) {
		mTouchEventCallback = pTouchEventCallback;
	}

	@Override
	public boolean onHandleMotionEvent(final MotionEvent pMotionEvent) {
		final int action = pMotionEvent.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			if (mTouchEventCallback == null) {
				return false;
			}
			return mTouchEventCallback.onTouchEvent(TouchEvent.obtain(pMotionEvent.getX(0), pMotionEvent.getY(0),
					action, 0, pMotionEvent));
		default:
			// Further pointers going down or up are not this controller's business.
			return false;
		}
	}
}
