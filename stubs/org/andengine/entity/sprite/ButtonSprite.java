// Stand-in for AndEngine's ButtonSprite: a tiled sprite with normal (tile 0), pressed (tile 1)
// and disabled (tile 2) looks. A touch going down (or moving) on it shows the pressed tile; going
// up, leaving it, or being cancelled shows the normal tile again. With one tile only, every state
// shows tile 0.
package org.andengine.entity.sprite;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ButtonSprite extends TiledSprite {
	private boolean mEnabled = true;
	private State mState;

	public ButtonSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		changeState(State.NORMAL);
	}

	public void setEnabled(final boolean pEnabled) {
		mEnabled = pEnabled;
		if (!pEnabled) {
			changeState(State.DISABLED);
		} else if (mState == State.DISABLED) {
			changeState(State.NORMAL);
		}
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {
		if (!mEnabled) {
			return true;
		}
		final boolean inside = pTouchAreaLocalX >= 0 && pTouchAreaLocalX < getWidth() && pTouchAreaLocalY >= 0
				&& pTouchAreaLocalY < getHeight();
		if (pSceneTouchEvent.isActionDown()) {
			changeState(State.PRESSED);
		} else if (pSceneTouchEvent.isActionMove()) {
			changeState(inside ? State.PRESSED : State.NORMAL);
		} else if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()
				|| pSceneTouchEvent.isActionOutside()) {
			changeState(State.NORMAL);
		}
		return true;
	}

	private void changeState(final State pState) {
		mState = pState;
		final int tileCount = getTileCount();
		setCurrentTileIndex(pState.mTileIndex < tileCount ? pState.mTileIndex : 0);
	}

	private enum State {
		NORMAL(0), PRESSED(1), DISABLED(2);

		private final int mTileIndex;

		State(final int pTileIndex) {
			mTileIndex = pTileIndex;
		}
	}
}
