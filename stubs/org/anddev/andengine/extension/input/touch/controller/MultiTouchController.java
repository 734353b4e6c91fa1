// Stand-in for AndEngine's MultiTouchController (multitouch extension): turns an Android MotionEvent into one
// TouchEvent per pointer concerned (down/up for the acting pointer, move/cancel/outside for every pointer).
package org.anddev.andengine.extension.input.touch.controller;

import android.os.Build;
import android.view.MotionEvent;

import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.controller.ITouchController;

public class MultiTouchController implements ITouchController {
	private ITouchEventCallback mTouchEventCallback;

	public MultiTouchController() throws MultiTouchException {
		// pointer indices and ids arrived with API level 5
		if (Build.VERSION.SDK_INT < 5) {
			throw new MultiTouchException();
		}
	}

	@Override
	public void setTouchEventCallback(final ITouchEventCallback pTouchEventCallback) {
		mTouchEventCallback = pTouchEventCallback;
	}

	@Override
	public boolean onHandleMotionEvent(final MotionEvent pMotionEvent) {
		final int action = pMotionEvent.getActionMasked();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				return onHandlePointer(pMotionEvent, pMotionEvent.getActionIndex(), TouchEvent.ACTION_DOWN);
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				return onHandlePointer(pMotionEvent, pMotionEvent.getActionIndex(), TouchEvent.ACTION_UP);
			case MotionEvent.ACTION_MOVE:
				return onHandleAllPointers(pMotionEvent, TouchEvent.ACTION_MOVE);
			case MotionEvent.ACTION_CANCEL:
				return onHandleAllPointers(pMotionEvent, TouchEvent.ACTION_CANCEL);
			case MotionEvent.ACTION_OUTSIDE:
				return onHandleAllPointers(pMotionEvent, TouchEvent.ACTION_OUTSIDE);
			default:
				return false;
		}
	}

	private boolean onHandleAllPointers(final MotionEvent pMotionEvent, final int pAction) {
		boolean handled = false;
		for (int i = 0; i < pMotionEvent.getPointerCount(); i++) {
			handled |= onHandlePointer(pMotionEvent, i, pAction);
		}
		return handled;
	}

	private boolean onHandlePointer(final MotionEvent pMotionEvent, final int pPointerIndex, final int pAction) {
		if (mTouchEventCallback == null) {
			return false;
		}
		final TouchEvent touchEvent = TouchEvent.obtain(pMotionEvent.getX(pPointerIndex),
				pMotionEvent.getY(pPointerIndex), pAction, pMotionEvent.getPointerId(pPointerIndex), pMotionEvent);
		return mTouchEventCallback.onTouchEvent(touchEvent);
	}
}
