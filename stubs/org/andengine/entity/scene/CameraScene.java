// Stand-in for AndEngine's CameraScene: a scene laid out in the camera's coordinates (a HUD-like
// layer, e.g. as a child scene). All cameras here start at (0, 0) and touches arrive in camera
// coordinates, so those are also this scene's coordinates.
package org.andengine.entity.scene;

import org.andengine.engine.camera.Camera;

public class CameraScene extends Scene {
	protected Camera mCamera;

	public CameraScene(final Camera pCamera) {
		mCamera = pCamera;
	}

	public Camera getCamera() {
		return mCamera;
	}
}
