// Stand-in for AndEngine's PhysicsConnectorManager (Box2D extension): the registered connectors, updated in turn.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.physics.box2d.Body;

import java.util.ArrayList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.shape.IShape;

public class PhysicsConnectorManager extends ArrayList<PhysicsConnector> implements IUpdateHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		// by index from the end, so a connector may be removed meanwhile
		for (int i = size() - 1; i >= 0; i--) {
			// AndEngine's manager has no such size check; here, if an update removes several
			// connectors, the indices now past the end are skipped instead of throwing.
			if (i < size()) {
				get(i).onUpdate(pSecondsElapsed);
			}
		}
	}

	@Override
	public void reset() {
		for (int i = size() - 1; i >= 0; i--) {
			get(i).reset();
		}
	}

	public PhysicsConnector findPhysicsConnectorByShape(final IShape pShape) {
		for (int i = size() - 1; i >= 0; i--) {
			final PhysicsConnector connector = get(i);
			if (connector.getShape() == pShape) {
				return connector;
			}
		}
		return null;
	}

	public PhysicsConnector findPhysicsConnectorByBody(final Body pBody) {
		for (int i = size() - 1; i >= 0; i--) {
			final PhysicsConnector connector = get(i);
			if (connector.getBody() == pBody) {
				return connector;
			}
		}
		return null;
	}
}
