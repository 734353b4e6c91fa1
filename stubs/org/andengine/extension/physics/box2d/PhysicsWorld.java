// Stand-in for AndEngine's PhysicsWorld (Box2D extension): wraps a real libGDX Box2D World, steps it by the frame's
// elapsed time on each update and then lets the registered PhysicsConnectors move their shapes.
// World changes are made while holding the World's monitor, so bodies made on another thread do not race a step.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.Iterator;

import org.andengine.engine.handler.IUpdateHandler;

public class PhysicsWorld implements IUpdateHandler {
	public static final int VELOCITY_ITERATIONS_DEFAULT = 8;
	public static final int POSITION_ITERATIONS_DEFAULT = 8;

	private static boolean sNativesLoaded;

	protected final World mWorld;
	/** The world's bodies, kept as the engine's World keeps them for getBodies. */
	protected final ArrayList<Body> mBodies = new ArrayList<Body>();
	protected final PhysicsConnectorManager mPhysicsConnectorManager = new PhysicsConnectorManager();
	protected int mVelocityIterations;
	protected int mPositionIterations;

	public PhysicsWorld(final Vector2 pGravity, final boolean pAllowSleep) {
		this(pGravity, pAllowSleep, VELOCITY_ITERATIONS_DEFAULT, POSITION_ITERATIONS_DEFAULT);
	}

	public PhysicsWorld(final Vector2 pGravity, final boolean pAllowSleep, final int pVelocityIterations,
			final int pPositionIterations) {
		loadNatives();
		mWorld = new World(pGravity, pAllowSleep);
		mVelocityIterations = pVelocityIterations;
		mPositionIterations = pPositionIterations;
	}

	private static synchronized void loadNatives() {
		if (!sNativesLoaded) {
			Box2D.init();
			sNativesLoaded = true;
		}
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		step(pSecondsElapsed);
		mPhysicsConnectorManager.onUpdate(pSecondsElapsed);
	}

	/** One Box2D step of the given length (seconds). */
	protected void step(final float pTimeStep) {
		synchronized (mWorld) {
			mWorld.step(pTimeStep, mVelocityIterations, mPositionIterations);
		}
	}

	@Override
	public void reset() {
		mPhysicsConnectorManager.reset();
	}

	public World getWorld() {
		return mWorld;
	}

	public PhysicsConnectorManager getPhysicsConnectorManager() {
		return mPhysicsConnectorManager;
	}

	public void registerPhysicsConnector(final PhysicsConnector pPhysicsConnector) {
		mPhysicsConnectorManager.add(pPhysicsConnector);
	}

	/** Null is ignored. */
	public void unregisterPhysicsConnector(final PhysicsConnector pPhysicsConnector) {
		if (pPhysicsConnector != null) {
			mPhysicsConnectorManager.remove(pPhysicsConnector);
		}
	}

	public void setContactListener(final ContactListener pListener) {
		mWorld.setContactListener(pListener);
	}

	public Body createBody(final BodyDef pDef) {
		synchronized (mWorld) {
			final Body body = mWorld.createBody(pDef);
			mBodies.add(body);
			return body;
		}
	}

	/**
	 * Removes the body from the world (not while the world is stepping). Connectors of that body are unregistered
	 * too, since libGDX pools the Body object for reuse (and clears its user data).
	 */
	public void destroyBody(final Body pBody) {
		PhysicsConnector connector;
		while ((connector = mPhysicsConnectorManager.findPhysicsConnectorByBody(pBody)) != null) {
			mPhysicsConnectorManager.remove(connector);
		}
		synchronized (mWorld) {
			mWorld.destroyBody(pBody);
			mBodies.remove(pBody);
		}
	}

	/**
	 * The world's bodies, live as the engine gives them: destroying a body while iterating them fails
	 * (ConcurrentModificationException).
	 */
	public Iterator<Body> getBodies() {
		return mBodies.iterator();
	}

	public int getBodyCount() {
		return mWorld.getBodyCount();
	}

	public boolean isLocked() {
		return mWorld.isLocked();
	}

	public void dispose() {
		mPhysicsConnectorManager.clear();
		synchronized (mWorld) {
			mWorld.dispose();
		}
	}
}
