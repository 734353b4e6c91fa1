// Stand-in for AndEngine's BaseGameActivity: an Activity that hosts the engine. In place of the GL
// surface it shows a plain View whose touches go to the engine (scaled from the view's size to
// the camera's, then through the engine's touch controller to the scene). In place of the GL
// surface callback, the first onResume runs the game's creation steps in order: onCreateResources,
// onCreateScene (the scene it reports becomes the engine's scene), onPopulateScene, onGameCreated;
// every onResume then calls onResumeGame (which starts the engine) and every onPause onPauseGame
// (which stops it). An exception thrown by a creation step is rethrown.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.IGameInterface;

public abstract class BaseGameActivity extends Activity implements IGameInterface {
	protected Engine mEngine;
	private View mRenderView;
	private boolean mGameCreated;
	private boolean mGamePaused = true;

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		final EngineOptions engineOptions = onCreateEngineOptions();
		// As in the engine, the engine is always the one onCreateEngine returns.
		mEngine = onCreateEngine(engineOptions);
		applyEngineOptions(engineOptions);
		mRenderView = new View(this);
		mRenderView.setOnTouchListener(mEngine);
		setContentView(mRenderView);
	}

	public Engine onCreateEngine(final EngineOptions pEngineOptions) {
		return new Engine(pEngineOptions);
	}

	private void applyEngineOptions(final EngineOptions pEngineOptions) {
		if (pEngineOptions.isFullscreen()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setRequestedOrientation(pEngineOptions.getScreenOrientation().getActivityInfoScreenOrientation());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mGameCreated) {
			mGameCreated = true;
			onCreateGame();
		}
		onResumeGame();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!mGamePaused) {
			onPauseGame();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEngine.stop();
	}

	private void onCreateGame() {
		final OnPopulateSceneCallback onPopulateSceneCallback = new OnPopulateSceneCallback() {
			@Override
			public void onPopulateSceneFinished() {
				onGameCreated();
			}
		};
		final OnCreateSceneCallback onCreateSceneCallback = new OnCreateSceneCallback() {
			@Override
			public void onCreateSceneFinished(final Scene pScene) {
				mEngine.setScene(pScene);
				try {
					onPopulateScene(pScene, onPopulateSceneCallback);
				} catch (final Exception e) {
					throw rethrow("onPopulateScene", e);
				}
			}
		};
		final OnCreateResourcesCallback onCreateResourcesCallback = new OnCreateResourcesCallback() {
			@Override
			public void onCreateResourcesFinished() {
				try {
					onCreateScene(onCreateSceneCallback);
				} catch (final Exception e) {
					throw rethrow("onCreateScene", e);
				}
			}
		};
		try {
			onCreateResources(onCreateResourcesCallback);
		} catch (final Exception e) {
			throw rethrow("onCreateResources", e);
		}
	}

	private static RuntimeException rethrow(final String pStep, final Exception pException) {
		if (pException instanceof RuntimeException) {
			return (RuntimeException) pException;
		}
		return new RuntimeException(pStep + " failed", pException);
	}

	@Override
	public void onGameCreated() {
	}

	@Override
	public void onResumeGame() {
		mEngine.start();
		mGamePaused = false;
	}

	@Override
	public void onPauseGame() {
		mGamePaused = true;
		mEngine.stop();
	}

	public Engine getEngine() {
		return mEngine;
	}

	public TextureManager getTextureManager() {
		return mEngine.getTextureManager();
	}

	public FontManager getFontManager() {
		return mEngine.getFontManager();
	}

	public SoundManager getSoundManager() {
		return mEngine.getSoundManager();
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mEngine.getVertexBufferObjectManager();
	}

	/** Runs the runnable at the start of the engine's next frame. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		mEngine.runOnUpdateThread(pRunnable);
	}
}
