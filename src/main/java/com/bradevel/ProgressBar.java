package com.bradevel;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * Horizontal progress bar made of rectangles: a back inside a frame of four edges, and the progress
 * rectangle over the back, as wide as the given share of the inner width.
 */
public class ProgressBar extends Entity {

	private final Camera mCamera;
	private final Rectangle mBackRectangle;
	private final Rectangle mProgressRectangle;
	private final Rectangle[] mFrameLines = new Rectangle[4];
	private final float mInnerWidth;
	private float mProgress;

	public ProgressBar(Camera camera, float pX, float pY, float pWidth, float pHeight, BaseGameActivity activity) {
		super(pX, pY);
		mCamera = camera;
		VertexBufferObjectManager vbom = activity.getVertexBufferObjectManager();
		// the frame is a tenth of the height thick, at least one pixel
		float border = Math.max(1f, pHeight / 10f);
		mInnerWidth = pWidth - 2 * border;
		float innerHeight = pHeight - 2 * border;

		mBackRectangle = new Rectangle(border, border, mInnerWidth, innerHeight, vbom);
		mProgressRectangle = new Rectangle(border, border, 0, innerHeight, vbom);
		mFrameLines[0] = new Rectangle(0, 0, pWidth, border, vbom); // top
		mFrameLines[1] = new Rectangle(0, pHeight - border, pWidth, border, vbom); // bottom
		mFrameLines[2] = new Rectangle(0, border, border, innerHeight, vbom); // left
		mFrameLines[3] = new Rectangle(pWidth - border, border, border, innerHeight, vbom); // right

		attachChild(mBackRectangle);
		attachChild(mProgressRectangle);
		for (Rectangle line : mFrameLines) {
			attachChild(line);
		}
	}

	public Camera getCamera() {
		return mCamera;
	}

	public void setBackColor(float r, float g, float b, float a) {
		mBackRectangle.setColor(r, g, b, a);
	}

	public void setFrameColor(float r, float g, float b, float a) {
		for (Rectangle line : mFrameLines) {
			line.setColor(r, g, b, a);
		}
	}

	public void setProgressColor(float r, float g, float b, float a) {
		mProgressRectangle.setColor(r, g, b, a);
	}

	/**
	 * @param pProgress percent done, 0..100 (values outside are clamped)
	 */
	public void setProgress(float pProgress) {
		mProgress = Math.max(0f, Math.min(100f, pProgress));
		mProgressRectangle.setWidth(mInnerWidth * mProgress / 100f);
	}

	public float getProgress() {
		return mProgress;
	}
}
