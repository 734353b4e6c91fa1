// Stand-in for AndEngine's IGameInterface: the steps a game activity goes through. Each creation
// step reports back through its callback; the next step starts from there.
package org.andengine.ui;

import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;

public interface IGameInterface {
	EngineOptions onCreateEngineOptions();

	void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception;

	void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception;

	void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception;

	void onGameCreated();

	void onResumeGame();

	void onPauseGame();

	public static interface OnCreateResourcesCallback {
		void onCreateResourcesFinished();
	}

	public static interface OnCreateSceneCallback {
		void onCreateSceneFinished(Scene pScene);
	}

	public static interface OnPopulateSceneCallback {
		void onPopulateSceneFinished();
	}
}
