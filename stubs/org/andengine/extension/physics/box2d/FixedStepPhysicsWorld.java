// Stand-in for AndEngine's FixedStepPhysicsWorld (Box2D extension): collects the frames' elapsed time and steps
// the Box2D World in fixed 1/stepsPerSecond steps (at most stepsPerSecond steps, one second, per update; time
// beyond that is dropped), then runs the connectors.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;

public class FixedStepPhysicsWorld extends PhysicsWorld {
	private final float mTimeStep;
	private final int mMaximumStepsPerUpdate;
	private float mSecondsElapsedAccumulator;

	public FixedStepPhysicsWorld(final int pStepsPerSecond, final Vector2 pGravity, final boolean pAllowSleep) {
		this(pStepsPerSecond, pGravity, pAllowSleep, VELOCITY_ITERATIONS_DEFAULT, POSITION_ITERATIONS_DEFAULT);
	}

	public FixedStepPhysicsWorld(final int pStepsPerSecond, final Vector2 pGravity, final boolean pAllowSleep,
			final int pVelocityIterations, final int pPositionIterations) {
		super(pGravity, pAllowSleep, pVelocityIterations, pPositionIterations);
		if (pStepsPerSecond <= 0) {
			throw new IllegalArgumentException("pStepsPerSecond must be positive");
		}
		mTimeStep = 1.0f / pStepsPerSecond;
		mMaximumStepsPerUpdate = pStepsPerSecond;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		mSecondsElapsedAccumulator += pSecondsElapsed;
		int steps = 0;
		while (mSecondsElapsedAccumulator >= mTimeStep && steps < mMaximumStepsPerUpdate) {
			step(mTimeStep);
			mSecondsElapsedAccumulator -= mTimeStep;
			steps++;
		}
		if (mSecondsElapsedAccumulator >= mTimeStep) {
			// fell too far behind: drop what the cap did not allow
			mSecondsElapsedAccumulator %= mTimeStep;
		}
		mPhysicsConnectorManager.onUpdate(pSecondsElapsed);
	}

	@Override
	public void reset() {
		super.reset();
		mSecondsElapsedAccumulator = 0;
	}
}
