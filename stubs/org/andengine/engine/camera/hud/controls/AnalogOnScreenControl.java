// Stand-in for AndEngine's AnalogOnScreenControl: the on-screen joystick with continuous values;
// a touch that takes the control and lets it go within pOnControlClickMaximumMilliseconds also
// counts as a click (onControlClick).
package org.andengine.engine.camera.hud.controls;

import android.os.SystemClock;

import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnalogOnScreenControl extends BaseOnScreenControl {
	private final long mOnControlClickMaximumMilliseconds;
	private long mDownTime = -1;

	public AnalogOnScreenControl(final float pX, final float pY, final Camera pCamera,
			final ITextureRegion pControlBaseTextureRegion, final ITextureRegion pControlKnobTextureRegion,
			final float pTimeBetweenUpdates, final long pOnControlClickMaximumMilliseconds,
			final VertexBufferObjectManager pVertexBufferObjectManager,
			final IAnalogOnScreenControlListener pAnalogOnScreenControlListener) {
		super(pX, pY, pCamera, pControlBaseTextureRegion, pControlKnobTextureRegion, pTimeBetweenUpdates,
				pVertexBufferObjectManager, pAnalogOnScreenControlListener);
		mOnControlClickMaximumMilliseconds = pOnControlClickMaximumMilliseconds;
	}

	@Override
	protected void onHandleControlBaseTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {
		if (pSceneTouchEvent.isActionDown()) {
			mDownTime = SystemClock.uptimeMillis();
		}
		super.onHandleControlBaseTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}

	@Override
	protected void onHandleControlKnobReleased() {
		if (mDownTime >= 0 && SystemClock.uptimeMillis() - mDownTime <= mOnControlClickMaximumMilliseconds) {
			((IAnalogOnScreenControlListener) getOnScreenControlListener()).onControlClick(this);
		}
		mDownTime = -1;
		super.onHandleControlKnobReleased();
	}

	public static interface IAnalogOnScreenControlListener extends IOnScreenControlListener {
		void onControlClick(AnalogOnScreenControl pAnalogOnScreenControl);
	}
}
