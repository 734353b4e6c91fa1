// Stand-in for AndEngine's ITouchController: turns Android MotionEvents into TouchEvents and hands
// them to its callback (the engine).
package org.andengine.input.touch.controller;

import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;

public interface ITouchController {
	boolean onHandleMotionEvent(MotionEvent pMotionEvent);

	void setTouchEventCallback(ITouchEventCallback pTouchEventCallback);

	public static interface ITouchEventCallback {
		boolean onTouchEvent(TouchEvent pTouchEvent);
	}
}
