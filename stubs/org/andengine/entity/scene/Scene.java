// Stand-in for AndEngine's Scene: the root of an entity tree, with a background, touch areas and
// touch listeners, and an optional child scene (a layer above it, e.g. a pause panel or a HUD
// control). Nothing is drawn.
//
// Touch dispatch (onSceneTouchEvent): the child scene first (if it handles the touch, stop); then
// the touch areas, the last registered first: an area containing the point gets onAreaTouched
// with the point in its own coordinates and, if it did not handle it, the scene's area listener is
// asked; the first that handles it ends the dispatch.
// Last, the scene touch listener. An area that is itself invisible still takes touches (the level
// constructor keeps hidden cells paintable), but one inside an invisible parent does not, since it
// is not on screen.
package org.andengine.entity.scene;

import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private Background mBackground;
	private boolean mBackgroundEnabled = true;
	private final CopyOnWriteArrayList<ITouchArea> mTouchAreas = new CopyOnWriteArrayList<ITouchArea>();
	private IOnAreaTouchListener mOnAreaTouchListener;
	private IOnSceneTouchListener mOnSceneTouchListener;
	private Scene mChildScene;

	public Scene() {
	}

	// ----- background -----

	public Background getBackground() {
		return mBackground;
	}

	public void setBackground(final Background pBackground) {
		mBackground = pBackground;
	}

	public boolean isBackgroundEnabled() {
		return mBackgroundEnabled;
	}

	public void setBackgroundEnabled(final boolean pEnabled) {
		mBackgroundEnabled = pEnabled;
	}

	// ----- child scene -----

	public Scene getChildScene() {
		return mChildScene;
	}

	public boolean hasChildScene() {
		return mChildScene != null;
	}

	/**
	 * Puts a scene above this one. The child is not modal: this scene keeps updating, and takes
	 * the touches the child leaves unhandled.
	 */
	public void setChildScene(final Scene pChildScene) {
		mChildScene = pChildScene;
	}

	public void clearChildScene() {
		mChildScene = null;
	}

	// ----- update -----

	/** This scene's frame, then the child scene's. A scene that ignores updates skips both. */
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		final Scene childScene = mChildScene;
		if (childScene != null) {
			childScene.onUpdate(pSecondsElapsed);
		}
	}

	// ----- touch -----

	public void registerTouchArea(final ITouchArea pTouchArea) {
		mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		return mTouchAreas.remove(pTouchArea);
	}

	public void setOnAreaTouchListener(final IOnAreaTouchListener pOnAreaTouchListener) {
		mOnAreaTouchListener = pOnAreaTouchListener;
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		mOnSceneTouchListener = pOnSceneTouchListener;
	}

	/** Dispatches a touch given in this scene's coordinates; see the comment at the top. */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final Scene childScene = mChildScene;
		if (childScene != null) {
			if (childScene.onSceneTouchEvent(pSceneTouchEvent)) {
				return true;
			}
		}
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		final ITouchArea[] touchAreas = mTouchAreas.toArray(new ITouchArea[0]);
		for (int i = touchAreas.length - 1; i >= 0; i--) {
			final ITouchArea touchArea = touchAreas[i];
			// An earlier area may have unregistered this one during this very touch.
			if (!mTouchAreas.contains(touchArea) || !isInShownParents(touchArea)
					|| !touchArea.contains(x, y)) {
				continue;
			}
			final float[] local = touchArea.convertSceneToLocalCoordinates(x, y);
			if (touchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
				return true;
			}
			final IOnAreaTouchListener onAreaTouchListener = mOnAreaTouchListener;
			if (onAreaTouchListener != null
					&& onAreaTouchListener.onAreaTouched(pSceneTouchEvent, touchArea, local[0], local[1])) {
				return true;
			}
		}
		final IOnSceneTouchListener onSceneTouchListener = mOnSceneTouchListener;
		return onSceneTouchListener != null && onSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
	}

	private static boolean isInShownParents(final ITouchArea pTouchArea) {
		if (pTouchArea instanceof IEntity) {
			for (IEntity parent = ((IEntity) pTouchArea).getParent(); parent != null; parent = parent.getParent()) {
				if (!parent.isVisible()) {
					return false;
				}
			}
		}
		return true;
	}
}
