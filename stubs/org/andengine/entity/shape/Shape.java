// Stand-in for AndEngine's Shape (with RectangularShape): an entity with a width and height whose
// rotation and scale centre is its middle. contains() and collidesWith() work in scene
// coordinates through all parents. Blending settings are only kept (nothing is drawn).
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class Shape extends Entity implements IShape {
	protected float mWidth;
	protected float mHeight;
	protected int mBlendFunctionSource;
	protected int mBlendFunctionDestination;
	protected boolean mBlendingEnabled = true;
	private final VertexBufferObjectManager mVertexBufferObjectManager;

	public Shape(final float pX, final float pY, final float pWidth, final float pHeight) {
		this(pX, pY, pWidth, pHeight, null);
	}

	public Shape(final float pX, final float pY, final float pWidth, final float pHeight,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY);
		mWidth = pWidth;
		mHeight = pHeight;
		mVertexBufferObjectManager = pVertexBufferObjectManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mVertexBufferObjectManager;
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}

	@Override
	public float getWidthScaled() {
		return mWidth * mScaleX;
	}

	@Override
	public float getHeightScaled() {
		return mHeight * mScaleY;
	}

	@Override
	public void setWidth(final float pWidth) {
		mWidth = pWidth;
	}

	@Override
	public void setHeight(final float pHeight) {
		mHeight = pHeight;
	}

	@Override
	public void setSize(final float pWidth, final float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override
	public float getRotationCenterX() {
		return mWidth * 0.5f;
	}

	@Override
	public float getRotationCenterY() {
		return mHeight * 0.5f;
	}

	@Override
	public float[] getSceneCenterCoordinates() {
		return convertLocalToSceneCoordinates(mWidth * 0.5f, mHeight * 0.5f);
	}

	@Override
	public void setBlendFunction(final int pBlendFunctionSource, final int pBlendFunctionDestination) {
		mBlendFunctionSource = pBlendFunctionSource;
		mBlendFunctionDestination = pBlendFunctionDestination;
	}

	@Override
	public void setBlendingEnabled(final boolean pBlendingEnabled) {
		mBlendingEnabled = pBlendingEnabled;
	}

	/**
	 * Whether the scene point lies on this shape: the point is taken into the shape's own
	 * coordinates through every parent (position, rotation, scale) and tested against
	 * [0, width) x [0, height), so a point on the edge two neighbours share belongs to one only.
	 */
	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] < mWidth && local[1] >= 0 && local[1] < mHeight;
	}

	/** Overlap of the two shapes' bounding boxes in scene coordinates. */
	@Override
	public boolean collidesWith(final IShape pOtherShape) {
		final float[] a = sceneBounds(this);
		final float[] b = sceneBounds(pOtherShape);
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	private static float[] sceneBounds(final IShape pShape) {
		final float[][] corners = new float[][] { pShape.convertLocalToSceneCoordinates(0, 0),
				pShape.convertLocalToSceneCoordinates(pShape.getWidth(), 0),
				pShape.convertLocalToSceneCoordinates(0, pShape.getHeight()),
				pShape.convertLocalToSceneCoordinates(pShape.getWidth(), pShape.getHeight()) };
		final float[] bounds = new float[] { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for (final float[] corner : corners) {
			bounds[0] = Math.min(bounds[0], corner[0]);
			bounds[1] = Math.min(bounds[1], corner[1]);
			bounds[2] = Math.max(bounds[2], corner[0]);
			bounds[3] = Math.max(bounds[3], corner[1]);
		}
		return bounds;
	}

	/** A plain shape does not handle touches. */
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {
		return false;
	}
}
