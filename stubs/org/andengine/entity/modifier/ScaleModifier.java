// Stand-in for AndEngine's ScaleModifier: scales the entity linearly from one value to another
// over its duration.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ScaleModifier extends EntityModifier {
	private final float mFromScale;
	private final float mToScale;

	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale) {
		this(pDuration, pFromScale, pToScale, null);
	}

	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale,
			final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pEntityModifierListener);
		mFromScale = pFromScale;
		mToScale = pToScale;
	}

	@Override
	protected void onModifierStarted(final IEntity pItem) {
		pItem.setScale(mFromScale);
	}

	@Override
	protected void onModifierUpdate(final float pPercentageDone, final IEntity pItem) {
		// Linear only; AndEngine's ScaleModifier also has constructors that take an ease function.
		pItem.setScale(pPercentageDone >= 1 ? mToScale : mFromScale + (mToScale - mFromScale) * pPercentageDone);
	}
}
