// Stand-in for AndEngine's DelayModifier: lets its duration pass without changing the entity.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class DelayModifier extends EntityModifier {
	public DelayModifier(final float pDuration) {
		super(pDuration, null);
	}

	@Override
	protected void onModifierUpdate(final float pPercentageDone, final IEntity pItem) {
	}
}
