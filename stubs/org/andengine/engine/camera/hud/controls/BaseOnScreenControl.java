// Stand-in for AndEngine's BaseOnScreenControl: an on-screen joystick layered as a (camera) scene:
// a base sprite at (x, y) and a knob sprite centred in it. A touch going down on the base takes
// the control with that pointer; while held (also outside the base, as the real control binds the
// pointer) the knob follows the touch, clamped to the base's half size, and the control's values
// are the knob's offset from the base centre over the base's half width / half height, each in
// [-1, 1]. Releasing (up, cancel, outside) recentres the knob (values 0). Every
// pTimeBetweenUpdates seconds of this scene's updates the listener gets onControlChange with the
// current values. As in the engine, the constructor calls onHandleControlKnobReleased() once the
// knob exists, so a subclass's override runs at start.
package org.andengine.engine.camera.hud.controls;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.CameraScene;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class BaseOnScreenControl extends CameraScene implements IOnSceneTouchListener {
	private static final int INVALID_POINTER_ID = -1;

	private final Sprite mControlBase;
	private final Sprite mControlKnob;
	private final IOnScreenControlListener mOnScreenControlListener;
	private float mControlValueX;
	private float mControlValueY;
	private int mActivePointerID = INVALID_POINTER_ID;

	public BaseOnScreenControl(final float pX, final float pY, final Camera pCamera,
			final ITextureRegion pControlBaseTextureRegion, final ITextureRegion pControlKnobTextureRegion,
			final float pTimeBetweenUpdates, final VertexBufferObjectManager pVertexBufferObjectManager,
			final IOnScreenControlListener pOnScreenControlListener) {
		super(pCamera);
		mOnScreenControlListener = pOnScreenControlListener;
		setBackgroundEnabled(false);
		setOnSceneTouchListener(this);

		mControlBase = new Sprite(pX, pY, pControlBaseTextureRegion, pVertexBufferObjectManager) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				onHandleControlBaseTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				return true;
			}
		};
		mControlKnob = new Sprite(0, 0, pControlKnobTextureRegion, pVertexBufferObjectManager);
		onHandleControlKnobReleased();
		attachChild(mControlBase);
		attachChild(mControlKnob);
		registerTouchArea(mControlBase);

		registerUpdateHandler(new TimerHandler(pTimeBetweenUpdates, true, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				mOnScreenControlListener.onControlChange(BaseOnScreenControl.this, mControlValueX, mControlValueY);
			}
		}));
	}

	public Sprite getControlBase() {
		return mControlBase;
	}

	public Sprite getControlKnob() {
		return mControlKnob;
	}

	public IOnScreenControlListener getOnScreenControlListener() {
		return mOnScreenControlListener;
	}

	public float getControlValueX() {
		return mControlValueX;
	}

	public float getControlValueY() {
		return mControlValueY;
	}

	/**
	 * The pointer holding the control keeps it wherever it moves: its moves and its release go to
	 * the control before anything else, and end the dispatch.
	 */
	@Override
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		if (mActivePointerID != INVALID_POINTER_ID && pSceneTouchEvent.getPointerID() == mActivePointerID
				&& !pSceneTouchEvent.isActionDown()) {
			if (pSceneTouchEvent.isActionMove()) {
				final float[] local = mControlBase.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(),
						pSceneTouchEvent.getY());
				onHandleControlBaseTouched(pSceneTouchEvent, local[0], local[1]);
			} else {
				releaseControl();
			}
			return true;
		}
		return super.onSceneTouchEvent(pSceneTouchEvent);
	}

	/** As this scene's own touch listener: a touch going down on the base takes the control. */
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		if (pSceneTouchEvent.isActionDown() && mControlBase.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
			final float[] local = mControlBase.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(),
					pSceneTouchEvent.getY());
			onHandleControlBaseTouched(pSceneTouchEvent, local[0], local[1]);
			return true;
		}
		return false;
	}

	/**
	 * A touch on the base, in the base's coordinates: going down takes the control with that
	 * pointer; down and move put the knob there (clamped) and set the values; up, cancel and
	 * outside release the control.
	 */
	protected void onHandleControlBaseTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {
		if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel() || pSceneTouchEvent.isActionOutside()) {
			if (pSceneTouchEvent.getPointerID() == mActivePointerID) {
				releaseControl();
			}
			return;
		}
		if (pSceneTouchEvent.isActionDown()) {
			mActivePointerID = pSceneTouchEvent.getPointerID();
		}
		final float halfWidth = mControlBase.getWidth() * 0.5f;
		final float halfHeight = mControlBase.getHeight() * 0.5f;
		mControlValueX = clamp((pTouchAreaLocalX - halfWidth) / halfWidth);
		mControlValueY = clamp((pTouchAreaLocalY - halfHeight) / halfHeight);
		refreshControlKnobPosition();
	}

	private static float clamp(final float pValue) {
		if (Float.isNaN(pValue)) {
			return 0;
		}
		return Math.max(-1, Math.min(1, pValue));
	}

	private void releaseControl() {
		mActivePointerID = INVALID_POINTER_ID;
		onHandleControlKnobReleased();
	}

	/** The control was let go: the values return to 0 and the knob to the base centre. */
	protected void onHandleControlKnobReleased() {
		mControlValueX = 0;
		mControlValueY = 0;
		refreshControlKnobPosition();
	}

	/** Places the knob's centre at the base centre plus the values times the base's half size. */
	public void refreshControlKnobPosition() {
		final float halfWidth = mControlBase.getWidth() * 0.5f;
		final float halfHeight = mControlBase.getHeight() * 0.5f;
		final float knobCenterX = mControlBase.getX() + halfWidth + mControlValueX * halfWidth;
		final float knobCenterY = mControlBase.getY() + halfHeight + mControlValueY * halfHeight;
		mControlKnob.setPosition(knobCenterX - mControlKnob.getWidth() * 0.5f,
				knobCenterY - mControlKnob.getHeight() * 0.5f);
	}

	public static interface IOnScreenControlListener {
		void onControlChange(BaseOnScreenControl pBaseOnScreenControl, float pValueX, float pValueY);
	}
}
