// Stand-in for AndEngine's PhysicsConnector (Box2D extension): on each update puts its shape where its body is:
// top-left = body centre * 32 - half the shape's size, rotation = body angle in degrees.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.shape.IShape;
import org.andengine.extension.physics.box2d.util.constants.PhysicsConstants;

public class PhysicsConnector implements IUpdateHandler, PhysicsConstants {
	protected final IShape mShape;
	protected final Body mBody;
	protected final boolean mUpdatePosition;
	protected final boolean mUpdateRotation;
	protected final float mPixelToMeterRatio;

	public PhysicsConnector(final IShape pShape, final Body pBody) {
		this(pShape, pBody, true, true);
	}

	public PhysicsConnector(final IShape pShape, final Body pBody, final boolean pUpdatePosition,
			final boolean pUpdateRotation) {
		this(pShape, pBody, pUpdatePosition, pUpdateRotation, PIXEL_TO_METER_RATIO_DEFAULT);
	}

	public PhysicsConnector(final IShape pShape, final Body pBody, final boolean pUpdatePosition,
			final boolean pUpdateRotation, final float pPixelToMeterRatio) {
		mShape = pShape;
		mBody = pBody;
		mUpdatePosition = pUpdatePosition;
		mUpdateRotation = pUpdateRotation;
		mPixelToMeterRatio = pPixelToMeterRatio;
	}

	public IShape getShape() {
		return mShape;
	}

	public Body getBody() {
		return mBody;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (mUpdatePosition) {
			final Vector2 position = mBody.getPosition();
			// Reads the shape's current width and height on every update, whereas AndEngine's
			// connector halves the shape's size once, at construction, and keeps using those
			// halves even if the shape is resized later.
			mShape.setPosition(position.x * mPixelToMeterRatio - mShape.getWidth() * 0.5f,
					position.y * mPixelToMeterRatio - mShape.getHeight() * 0.5f);
		}
		if (mUpdateRotation) {
			mShape.setRotation((float) Math.toDegrees(mBody.getAngle()));
		}
	}

	@Override
	public void reset() {
	}
}
