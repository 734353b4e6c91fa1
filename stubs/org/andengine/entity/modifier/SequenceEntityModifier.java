// Stand-in for AndEngine's SequenceEntityModifier: runs its modifiers one after another (time left
// over when one finishes goes on to the next); it finishes when the last one does.
package org.andengine.entity.modifier;

import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier implements IEntityModifier {
	private final IEntityModifier[] mSubModifiers;
	private int mCurrentIndex;
	private boolean mStarted;
	private boolean mAutoUnregisterWhenFinished = true;
	private final CopyOnWriteArrayList<IModifierListener<IEntity>> mModifierListeners = new CopyOnWriteArrayList<IModifierListener<IEntity>>();

	/**
	 * An empty list is accepted here, and the sequence is then finished from the start and never
	 * calls its listeners; AndEngine's SequenceModifier throws IllegalArgumentException when given
	 * no modifiers.
	 */
	public SequenceEntityModifier(final IEntityModifier... pEntityModifiers) {
		mSubModifiers = pEntityModifiers;
	}

	@Override
	public float getDuration() {
		float duration = 0;
		for (final IEntityModifier modifier : mSubModifiers) {
			duration += modifier.getDuration();
		}
		return duration;
	}

	@Override
	public boolean isFinished() {
		return mCurrentIndex >= mSubModifiers.length;
	}

	@Override
	public boolean isAutoUnregisterWhenFinished() {
		return mAutoUnregisterWhenFinished;
	}

	@Override
	public void setAutoUnregisterWhenFinished(final boolean pAutoUnregisterWhenFinished) {
		mAutoUnregisterWhenFinished = pAutoUnregisterWhenFinished;
	}

	@Override
	public void addModifierListener(final IModifierListener<IEntity> pModifierListener) {
		mModifierListeners.add(pModifierListener);
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (isFinished()) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			for (final IModifierListener<IEntity> listener : mModifierListeners) {
				listener.onModifierStarted(this, pItem);
			}
		}
		float seconds = pSecondsElapsed;
		while (mCurrentIndex < mSubModifiers.length) {
			final IEntityModifier current = mSubModifiers[mCurrentIndex];
			seconds -= current.onUpdate(seconds, pItem);
			if (!current.isFinished()) {
				break;
			}
			mCurrentIndex++;
		}
		if (isFinished()) {
			for (final IModifierListener<IEntity> listener : mModifierListeners) {
				listener.onModifierFinished(this, pItem);
			}
		}
		return pSecondsElapsed - seconds;
	}

	@Override
	public void reset() {
		mCurrentIndex = 0;
		mStarted = false;
		for (final IEntityModifier modifier : mSubModifiers) {
			modifier.reset();
		}
	}
}
