// Stand-in for AndEngine's Engine: runs the game's frames and hands touches to the scene. There is
// no OpenGL and no update thread: while started, frames run on the main thread's Looper, one every
// getFrameIntervalMillis() ms (postDelayed), so under Robolectric they advance with the main
// looper's clock (SystemClock.uptimeMillis). Each frame, in order: the runOnUpdateThread queue, the
// engine's update handlers, then the current scene's update. An exception thrown in a frame is not
// caught here. Touches: a View's MotionEvents (onTouch) are scaled from view to camera coordinates
// and given to the touch controller, which calls back onTouchEvent(TouchEvent) -> the scene.
package org.andengine.engine;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.controller.ITouchController;
import org.andengine.input.touch.controller.SingleTouchController;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine implements View.OnTouchListener, ITouchController.ITouchEventCallback {
	private static final int DEFAULT_FPS = 60;

	private final EngineOptions mEngineOptions;
	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final CopyOnWriteArrayList<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mFrameRunnable = new Runnable() {
		@Override
		public void run() {
			onFrame();
		}
	};

	private ITouchController mTouchController;
	private volatile Scene mScene;
	private boolean mRunning;
	private long mLastTick;
	private Vibrator mVibrator;

	public Engine(final EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
		mCamera = pEngineOptions.getCamera();
		setTouchController(new SingleTouchController());
	}

	/** The time between two frames: 1000 / 60 ms here, 1000 / fps for LimitedFPSEngine. */
	protected long getFrameIntervalMillis() {
		return 1000 / DEFAULT_FPS;
	}

	// ----- running -----

	public synchronized void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTick = SystemClock.uptimeMillis();
			mHandler.postDelayed(mFrameRunnable, getFrameIntervalMillis());
		}
	}

	public synchronized void stop() {
		if (mRunning) {
			mRunning = false;
			mHandler.removeCallbacks(mFrameRunnable);
		}
	}

	public synchronized boolean isRunning() {
		return mRunning;
	}

	private void onFrame() {
		final long now;
		synchronized (this) {
			if (!mRunning) {
				return;
			}
			now = SystemClock.uptimeMillis();
			mHandler.postDelayed(mFrameRunnable, getFrameIntervalMillis());
		}
		final float secondsElapsed = (now - mLastTick) / 1000f;
		mLastTick = now;
		onUpdate(secondsElapsed);
	}

	/** One frame: the queued runnables, the engine's update handlers, then the scene. */
	protected void onUpdate(final float pSecondsElapsed) {
		final Runnable[] runnables;
		synchronized (mUpdateThreadRunnables) {
			runnables = mUpdateThreadRunnables.toArray(new Runnable[0]);
			mUpdateThreadRunnables.clear();
		}
		for (final Runnable runnable : runnables) {
			runnable.run();
		}
		for (final IUpdateHandler updateHandler : mUpdateHandlers.toArray(new IUpdateHandler[0])) {
			if (mUpdateHandlers.contains(updateHandler)) {
				updateHandler.onUpdate(pSecondsElapsed);
			}
		}
		final Scene scene = mScene;
		if (scene != null) {
			scene.onUpdate(pSecondsElapsed);
		}
	}

	/** Queues a runnable for the start of the next frame (from any thread). */
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (mUpdateThreadRunnables) {
			mUpdateThreadRunnables.add(pRunnable);
		}
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.remove(pUpdateHandler);
	}

	// ----- scene, camera, options, managers -----

	public Scene getScene() {
		return mScene;
	}

	public void setScene(final Scene pScene) {
		mScene = pScene;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public EngineOptions getEngineOptions() {
		return mEngineOptions;
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public SoundManager getSoundManager() {
		return mSoundManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mVertexBufferObjectManager;
	}

	// ----- touch -----

	public void setTouchController(final ITouchController pTouchController) {
		mTouchController = pTouchController;
		pTouchController.setTouchEventCallback(this);
	}

	/**
	 * A MotionEvent on the game's view: its coordinates are scaled from the view's size to the
	 * camera's (used as they are while the view has no size yet) and handed to the touch
	 * controller.
	 */
	@Override
	public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
		final int viewWidth = pView.getWidth();
		final int viewHeight = pView.getHeight();
		if (viewWidth <= 0 || viewHeight <= 0 || mCamera == null) {
			return mTouchController.onHandleMotionEvent(pMotionEvent);
		}
		final MotionEvent cameraMotionEvent = MotionEvent.obtain(pMotionEvent);
		final Matrix matrix = new Matrix();
		matrix.setScale(mCamera.getWidth() / viewWidth, mCamera.getHeight() / viewHeight);
		matrix.postTranslate(mCamera.getXMin(), mCamera.getYMin());
		cameraMotionEvent.transform(matrix);
		try {
			return mTouchController.onHandleMotionEvent(cameraMotionEvent);
		} finally {
			cameraMotionEvent.recycle();
		}
	}

	/** A touch in scene coordinates, handed to the current scene. */
	@Override
	public boolean onTouchEvent(final TouchEvent pTouchEvent) {
		final Scene scene = mScene;
		return scene != null && scene.onSceneTouchEvent(pTouchEvent);
	}

	// ----- vibration -----

	/** Looks up the device's vibrator; returns whether there is one. */
	public boolean enableVibrator(final Context pContext) {
		mVibrator = (Vibrator) pContext.getSystemService(Context.VIBRATOR_SERVICE);
		return mVibrator != null && mVibrator.hasVibrator();
	}
}
