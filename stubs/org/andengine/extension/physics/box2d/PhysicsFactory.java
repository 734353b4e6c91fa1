// Stand-in for AndEngine's PhysicsFactory (Box2D extension): fixture definitions and box bodies for shapes,
// at 32 pixels a metre. A shape's body is centred on the shape's centre in scene coordinates (through its
// parents; x,y is the top-left corner); a PhysicsConnector then places the shape on its body.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import org.andengine.entity.shape.IShape;
import org.andengine.extension.physics.box2d.util.constants.PhysicsConstants;

public class PhysicsFactory {
	public static FixtureDef createFixtureDef(final float pDensity, final float pElasticity, final float pFriction,
			final boolean pSensor, final short pCategoryBits, final short pMaskBits, final short pGroupIndex) {
		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = pDensity;
		fixtureDef.restitution = pElasticity;
		fixtureDef.friction = pFriction;
		fixtureDef.isSensor = pSensor;
		fixtureDef.filter.categoryBits = pCategoryBits;
		fixtureDef.filter.maskBits = pMaskBits;
		fixtureDef.filter.groupIndex = pGroupIndex;
		return fixtureDef;
	}

	public static Body createBoxBody(final PhysicsWorld pPhysicsWorld, final IShape pShape, final BodyType pBodyType,
			final FixtureDef pFixtureDef) {
		return createBoxBody(pPhysicsWorld, pShape, pBodyType, pFixtureDef,
				PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT);
	}

	public static Body createBoxBody(final PhysicsWorld pPhysicsWorld, final IShape pShape, final BodyType pBodyType,
			final FixtureDef pFixtureDef, final float pPixelToMeterRatio) {
		// The body sits on the shape's centre in scene coordinates, through the shape's parents.
		final float[] center = pShape.getSceneCenterCoordinates();
		return createBoxBody(pPhysicsWorld, center[0], center[1], pShape.getWidthScaled(), pShape.getHeightScaled(),
				pShape.getRotation(), pBodyType, pFixtureDef, pPixelToMeterRatio);
	}

	/** A box body centred on pCenterX,pCenterY (pixels), rotated by pRotation degrees. */
	public static Body createBoxBody(final PhysicsWorld pPhysicsWorld, final float pCenterX, final float pCenterY,
			final float pWidth, final float pHeight, final float pRotation, final BodyType pBodyType,
			final FixtureDef pFixtureDef, final float pPixelToMeterRatio) {
		final BodyDef boxBodyDef = new BodyDef();
		boxBodyDef.type = pBodyType;
		boxBodyDef.position.set(pCenterX / pPixelToMeterRatio, pCenterY / pPixelToMeterRatio);
		boxBodyDef.angle = (float) Math.toRadians(pRotation);

		// a private copy: the callers share their FixtureDefs between threads
		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = pFixtureDef.density;
		fixtureDef.restitution = pFixtureDef.restitution;
		fixtureDef.friction = pFixtureDef.friction;
		fixtureDef.isSensor = pFixtureDef.isSensor;
		fixtureDef.filter.categoryBits = pFixtureDef.filter.categoryBits;
		fixtureDef.filter.maskBits = pFixtureDef.filter.maskBits;
		fixtureDef.filter.groupIndex = pFixtureDef.filter.groupIndex;

		final PolygonShape boxPoly = new PolygonShape();
		try {
			boxPoly.setAsBox(pWidth * 0.5f / pPixelToMeterRatio, pHeight * 0.5f / pPixelToMeterRatio);
			fixtureDef.shape = boxPoly;
			synchronized (pPhysicsWorld.getWorld()) {
				final Body body = pPhysicsWorld.createBody(boxBodyDef);
				body.createFixture(fixtureDef);
				return body;
			}
		} finally {
			boxPoly.dispose();
		}
	}
}
