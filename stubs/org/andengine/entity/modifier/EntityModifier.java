// Stand-in for AndEngine's EntityModifier: the timing shared by entity modifiers. It runs for its
// duration, tells its listeners when it starts (first update) and finishes, and by default is
// removed from its entity once finished.
package org.andengine.entity.modifier;

import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.entity.IEntity;

public abstract class EntityModifier implements IEntityModifier {
	protected final float mDuration;
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;
	private boolean mAutoUnregisterWhenFinished = true;
	private final CopyOnWriteArrayList<IModifierListener<IEntity>> mModifierListeners = new CopyOnWriteArrayList<IModifierListener<IEntity>>();

	protected EntityModifier(final float pDuration, final IEntityModifierListener pModifierListener) {
		mDuration = pDuration;
		if (pModifierListener != null) {
			mModifierListeners.add(pModifierListener);
		}
	}

	@Override
	public float getDuration() {
		return mDuration;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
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
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			onModifierStarted(pItem);
			for (final IModifierListener<IEntity> listener : mModifierListeners) {
				listener.onModifierStarted(this, pItem);
			}
		}
		final float remaining = mDuration - mSecondsElapsed;
		final float used;
		if (pSecondsElapsed >= remaining) {
			used = Math.max(0, remaining);
			mSecondsElapsed = mDuration;
		} else {
			used = Math.max(0, pSecondsElapsed);
			mSecondsElapsed += used;
		}
		onModifierUpdate(mDuration <= 0 ? 1 : Math.min(1, mSecondsElapsed / mDuration), pItem);
		if (mSecondsElapsed >= mDuration) {
			mFinished = true;
			for (final IModifierListener<IEntity> listener : mModifierListeners) {
				listener.onModifierFinished(this, pItem);
			}
		}
		return used;
	}

	@Override
	public void reset() {
		mSecondsElapsed = 0;
		mStarted = false;
		mFinished = false;
	}

	/** Called on the first update, before the listeners hear of the start. */
	protected void onModifierStarted(final IEntity pItem) {
	}

	/** Applies the modifier at pPercentageDone (0..1) of its duration. */
	protected abstract void onModifierUpdate(float pPercentageDone, IEntity pItem);
}
