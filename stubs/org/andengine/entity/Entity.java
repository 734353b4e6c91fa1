// Stand-in for AndEngine's Entity: keeps the entity tree and its state (position, rotation,
// scale, colour, visibility, z index, tag, user data) and runs its frame: update handlers, entity
// modifiers, then children. No OpenGL; nothing is drawn. Lists are copy-on-write so a background
// thread may attach or detach while the main thread runs a frame.
package org.andengine.entity;

import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

public class Entity implements IEntity {
	private static final Comparator<IEntity> Z_INDEX_COMPARATOR = new Comparator<IEntity>() {
		@Override
		public int compare(final IEntity pA, final IEntity pB) {
			return Integer.compare(pA.getZIndex(), pB.getZIndex());
		}
	};

	protected float mX;
	protected float mY;
	protected float mRotation = 0;
	protected float mScaleX = 1;
	protected float mScaleY = 1;
	protected float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	protected boolean mVisible = true;
	protected boolean mIgnoreUpdate = false;
	protected boolean mDisposed = false;
	private int mZIndex = 0;
	private int mTag = TAG_INVALID;
	private Object mUserData;
	private IEntity mParent;

	private final CopyOnWriteArrayList<IEntity> mChildren = new CopyOnWriteArrayList<IEntity>();
	private final CopyOnWriteArrayList<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private final CopyOnWriteArrayList<IEntityModifier> mEntityModifiers = new CopyOnWriteArrayList<IEntityModifier>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	// ----- position, rotation, scale -----

	@Override
	public float getX() {
		return mX;
	}

	@Override
	public float getY() {
		return mY;
	}

	@Override
	public void setX(final float pX) {
		mX = pX;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	@Override
	public float getRotation() {
		return mRotation;
	}

	/** Degrees, clockwise on screen, about the rotation centre. */
	@Override
	public void setRotation(final float pRotation) {
		mRotation = pRotation;
	}

	/** A plain entity turns and scales about its own origin; shapes about their centre. */
	@Override
	public float getRotationCenterX() {
		return 0;
	}

	@Override
	public float getRotationCenterY() {
		return 0;
	}

	@Override
	public float getScaleX() {
		return mScaleX;
	}

	@Override
	public float getScaleY() {
		return mScaleY;
	}

	@Override
	public void setScale(final float pScale) {
		mScaleX = pScale;
		mScaleY = pScale;
	}

	// ----- colour, visibility -----

	@Override
	public float getRed() {
		return mRed;
	}

	@Override
	public float getGreen() {
		return mGreen;
	}

	@Override
	public float getBlue() {
		return mBlue;
	}

	@Override
	public float getAlpha() {
		return mAlpha;
	}

	@Override
	public void setAlpha(final float pAlpha) {
		mAlpha = pAlpha;
	}

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		setColor(pRed, pGreen, pBlue);
		mAlpha = pAlpha;
	}

	@Override
	public void setColor(final Color pColor) {
		setColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha());
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}

	@Override
	public void setVisible(final boolean pVisible) {
		mVisible = pVisible;
	}

	@Override
	public boolean isIgnoreUpdate() {
		return mIgnoreUpdate;
	}

	@Override
	public void setIgnoreUpdate(final boolean pIgnoreUpdate) {
		mIgnoreUpdate = pIgnoreUpdate;
	}

	// ----- z order, tag, user data -----

	@Override
	public int getZIndex() {
		return mZIndex;
	}

	@Override
	public void setZIndex(final int pZIndex) {
		mZIndex = pZIndex;
	}

	/** Orders the children by z index at once (stable: equal z keeps attach order). */
	@Override
	public void sortChildren() {
		mChildren.sort(Z_INDEX_COMPARATOR);
	}

	@Override
	public int getTag() {
		return mTag;
	}

	@Override
	public void setTag(final int pTag) {
		mTag = pTag;
	}

	@Override
	public Object getUserData() {
		return mUserData;
	}

	@Override
	public void setUserData(final Object pUserData) {
		mUserData = pUserData;
	}

	// ----- tree -----

	@Override
	public IEntity getParent() {
		return mParent;
	}

	@Override
	public void setParent(final IEntity pEntity) {
		mParent = pEntity;
	}

	@Override
	public boolean hasParent() {
		return mParent != null;
	}

	/** As in AndEngine, an entity can have one parent only: attaching it twice throws. */
	@Override
	public void attachChild(final IEntity pEntity) {
		if (pEntity.hasParent()) {
			throw new IllegalStateException("pEntity '" + pEntity.getClass().getSimpleName()
					+ "' already has a parent: '" + pEntity.getParent().getClass().getSimpleName() + "'");
		}
		mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	@Override
	public boolean detachChild(final IEntity pEntity) {
		final boolean removed = mChildren.remove(pEntity);
		if (removed) {
			pEntity.setParent(null);
		}
		return removed;
	}

	@Override
	public void detachChildren() {
		for (final IEntity child : mChildren) {
			if (mChildren.remove(child)) {
				child.setParent(null);
			}
		}
	}

	@Override
	public boolean detachSelf() {
		final IEntity parent = mParent;
		return parent != null && parent.detachChild(this);
	}

	@Override
	public int getChildCount() {
		return mChildren.size();
	}

	@Override
	public IEntity getChildByIndex(final int pIndex) {
		return mChildren.get(pIndex);
	}

	// ----- update handlers and modifiers -----

	@Override
	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	@Override
	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return mUpdateHandlers.remove(pUpdateHandler);
	}

	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		mEntityModifiers.add(pEntityModifier);
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (!mIgnoreUpdate) {
			onManagedUpdate(pSecondsElapsed);
		}
	}

	/**
	 * One frame of this entity: its update handlers, then its entity modifiers (a finished one is
	 * removed unless it was told not to), then its children. Each list is walked over a snapshot;
	 * an item removed meanwhile by an earlier one is skipped.
	 */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		if (!mUpdateHandlers.isEmpty()) {
			for (final IUpdateHandler updateHandler : mUpdateHandlers.toArray(new IUpdateHandler[0])) {
				if (mUpdateHandlers.contains(updateHandler)) {
					updateHandler.onUpdate(pSecondsElapsed);
				}
			}
		}
		if (!mEntityModifiers.isEmpty()) {
			for (final IEntityModifier modifier : mEntityModifiers.toArray(new IEntityModifier[0])) {
				if (mEntityModifiers.contains(modifier)) {
					modifier.onUpdate(pSecondsElapsed, this);
					if (modifier.isFinished() && modifier.isAutoUnregisterWhenFinished()) {
						mEntityModifiers.remove(modifier);
					}
				}
			}
		}
		if (!mChildren.isEmpty()) {
			for (final IEntity child : mChildren.toArray(new IEntity[0])) {
				if (child.getParent() == this) {
					child.onUpdate(pSecondsElapsed);
				}
			}
		}
	}

	// ----- coordinates -----

	/** Maps a point of this entity's own coordinates into its parent's: scale, rotate, move. */
	private void localToParent(final float[] pPoint) {
		float x = pPoint[0];
		float y = pPoint[1];
		final float cx = getRotationCenterX();
		final float cy = getRotationCenterY();
		if (mScaleX != 1 || mScaleY != 1) {
			x = cx + (x - cx) * mScaleX;
			y = cy + (y - cy) * mScaleY;
		}
		if (mRotation != 0) {
			final double rad = Math.toRadians(mRotation);
			final float cos = (float) Math.cos(rad);
			final float sin = (float) Math.sin(rad);
			final float dx = x - cx;
			final float dy = y - cy;
			x = cx + dx * cos - dy * sin;
			y = cy + dx * sin + dy * cos;
		}
		pPoint[0] = x + mX;
		pPoint[1] = y + mY;
	}

	/** The inverse of localToParent. */
	private void parentToLocal(final float[] pPoint) {
		float x = pPoint[0] - mX;
		float y = pPoint[1] - mY;
		final float cx = getRotationCenterX();
		final float cy = getRotationCenterY();
		if (mRotation != 0) {
			final double rad = Math.toRadians(-mRotation);
			final float cos = (float) Math.cos(rad);
			final float sin = (float) Math.sin(rad);
			final float dx = x - cx;
			final float dy = y - cy;
			x = cx + dx * cos - dy * sin;
			y = cy + dx * sin + dy * cos;
		}
		if (mScaleX != 1 || mScaleY != 1) {
			x = cx + (x - cx) / mScaleX;
			y = cy + (y - cy) / mScaleY;
		}
		pPoint[0] = x;
		pPoint[1] = y;
	}

	@Override
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		final float[] point = new float[] { pX, pY };
		IEntity entity = this;
		while (entity != null) {
			((Entity) entity).localToParent(point);
			entity = entity.getParent();
		}
		return point;
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final IEntity parent = mParent;
		final float[] point = parent == null ? new float[] { pX, pY }
				: parent.convertSceneToLocalCoordinates(pX, pY);
		parentToLocal(point);
		return point;
	}

	@Override
	public float[] getSceneCenterCoordinates() {
		return convertLocalToSceneCoordinates(0, 0);
	}

	// ----- disposal -----

	/** Marks the entity disposed; as in AndEngine, disposing twice is an error. */
	@Override
	public void dispose() {
		if (mDisposed) {
			throw new IllegalStateException(getClass().getSimpleName() + " is already disposed");
		}
		mDisposed = true;
	}

	@Override
	public boolean isDisposed() {
		return mDisposed;
	}
}
