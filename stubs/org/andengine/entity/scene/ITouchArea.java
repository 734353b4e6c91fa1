// Stand-in for AndEngine's ITouchArea: something a scene can hand touches to. contains() takes
// scene coordinates; onAreaTouched() gets the touch in the area's own (local) coordinates.
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface ITouchArea {
	boolean contains(float pX, float pY);

	float[] convertSceneToLocalCoordinates(float pX, float pY);

	float[] convertLocalToSceneCoordinates(float pX, float pY);

	/** Returns true if the touch was handled (the scene then stops looking further). */
	boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
}
