package com.bradevel.objects;

import com.badlogic.gdx.physics.box2d.Body;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * Base of the field's block sprites. mActivity and blockDimen are shared by every subclass that
 * does not declare its own; createBlock of each subclass fills the instance fields.
 */
public abstract class Block extends Sprite implements IBlock {

	protected static BaseGameActivity mActivity;
	static float blockDimen;

	Engine mEngine;
	PhysicsWorld mPhysicsWorld;
	Scene mScene;
	Body mBody;

	private boolean mDestroyed = false;

	public Block(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
	}

	/**
	 * Removes the block: the sprite goes through Destroyer's queue and the body is deactivated on
	 * the update thread (never inside a physics step), so it takes part in no more contacts. As
	 * with Destroyer's bodies, destroying the body itself is left to Destroyer.totalDestroy, so
	 * mBody stays valid for the callers that still switch it (Home). Repeated calls do nothing.
	 */
	@Override
	public void destroy() {
		if (mDestroyed) {
			return;
		}
		mDestroyed = true;
		Destroyer.addSprite(this);
		final Body body = mBody;
		if (body == null) {
			return;
		}
		Runnable deactivateBody = new Runnable() {

			@Override
			public void run() {
				// totalDestroy may have destroyed the body meanwhile; the pooled Body then has no
				// user data, or belongs to another object.
				Object data = body.getUserData();
				if (data instanceof UnitData && ((UnitData) data).getObject() == Block.this) {
					synchronized (body.getWorld()) {
						body.setActive(false);
					}
				}
			}
		};
		if (mActivity != null) {
			mActivity.runOnUpdateThread(deactivateBody);
		} else if (!body.getWorld().isLocked()) {
			deactivateBody.run();
		}
	}

	public boolean isDestroyed() {
		return mDestroyed;
	}
}
