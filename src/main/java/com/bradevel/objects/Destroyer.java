/*
 * Collects sprites and bodies to remove and removes them in two stages. destroy, posted to the
 * update thread, detaches and disposes each queued sprite and unlinks and deactivates each queued
 * body, then empties both queues, but the bodies remain in the physics world. totalDestroy
 * destroys each body in the world whose UnitData holds a bullet, block, enemy tank or bonus.
 * initialize must supply the activity and physics world first.
 */
package com.bradevel.objects;

import com.badlogic.gdx.physics.box2d.Body;

import java.util.ArrayList;
import java.util.Iterator;

import org.andengine.entity.Entity;
import org.andengine.entity.shape.IShape;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.ui.activity.BaseGameActivity;

public class Destroyer {
	
	private static BaseGameActivity mActivity;
	private static PhysicsWorld mPhysicsWorld;
	
	public static void initialize(BaseGameActivity act, PhysicsWorld physicsWorld) {
		mActivity = act;
		mPhysicsWorld = physicsWorld;
	}
	
	/**
	 * These static queues are shared by all callers, filled through addSprite and addBody, and
	 * emptied only by destroy.
	 */
	private static ArrayList<Entity> spritesList = new ArrayList<Entity>();
	private static ArrayList<Body> bodiesList = new ArrayList<Body>();
	
	public static void addBody(Body body) {
		bodiesList.add(body);
	}
	
	public static void addSprite(Entity entity) {
		spritesList.add(entity);
	}
	
	public static void totalDestroy() {
		spritesList.trimToSize();
		bodiesList.trimToSize();
		// Destroying a body changes the world's own body collection, so a copy of it is walked.
		ArrayList<Body> bodies = new ArrayList<Body>();
		for (Iterator<Body> worldBodies = mPhysicsWorld.getBodies(); worldBodies.hasNext();) {
			bodies.add(worldBodies.next());
		}
		Iterator<Body> iterator = bodies.iterator();
		while (iterator.hasNext()) {
			Body body = iterator.next();
			if (body != null) {
				UnitData data = (UnitData)body.getUserData();
				if (data != null) {
					if (data.getObject() instanceof Bullet ||
							data.getObject() instanceof Block ||
							data.getObject() instanceof TankEnemy ||
							data.getObject() instanceof Bonus) {
						// Taking the body out of the queue keeps a later destroy from touching a
						// destroyed body.
						bodiesList.remove(body);
						mPhysicsWorld.destroyBody(body);
					}
				}
			}	
		}
		// This only requests garbage collection, and Java does not guarantee that it runs.
		System.gc();
	}
	
	public static void destroy() {
		mActivity.runOnUpdateThread(new Runnable() {		
			@Override
			public void run() {	
				int i;
				for (i = 0; i < spritesList.size(); i++) {
					Entity sprite = spritesList.get(i);
					if (sprite != null) {
						// Each entity is detached, stripped of children, hidden and stopped from
						// updating before disposal, and the isDisposed check skips one that is
						// already disposed, such as an entity queued twice.
						sprite.detachSelf();
						sprite.detachChildren();
						sprite.setIgnoreUpdate(true);
						sprite.setVisible(false);
						if (!sprite.isDisposed()) {
							sprite.dispose();
						}
					}
				}
				spritesList.clear();

				for (i = 0; i < bodiesList.size(); i++) {
					Body body = bodiesList.get(i);
					// clearLevel posts each bonus's clear, so a bonus body is queued only after
					// totalDestroy has destroyed it; a destroyed body has lost its UnitData.
					if (body != null && body.getUserData() != null) {
						UnitData data = (UnitData) body.getUserData();
						// Looking up the connector by the sprite stored in UnitData unhooks that
						// sprite from the body, and the stored object must be an IShape or the
						// cast throws.
						mPhysicsWorld.unregisterPhysicsConnector(mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape((IShape) data.getObject()));
						// An inactive, sleeping body no longer collides or moves, yet it stays in
						// the world until totalDestroy.
						body.setActive(false);
						body.setAwake(false);
					}
				}
				bodiesList.clear();			
			}
		});		
	}
}
