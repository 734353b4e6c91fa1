/*
 * Builds ice floor blocks. initialize loads the ice texture and sets the inherited size and
 * activity. createBlock returns a sprite two blocks square with a static Box2D body tagged "ice".
 * The block is returned unattached, so placing it in the scene is up to the caller.
 */
package com.bradevel.objects;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.bradevel.MyStaff;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

public class BlockIce extends Block
{

	private static BitmapTextureAtlas mBackAtlas;
	private static TextureRegion mBackTexture;

	public BlockIce(float pX, float pY, float pWidth, float pHeight, TextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
	}

	public static void initialize(BaseGameActivity act)
	{
		mActivity = act;
		blockDimen = MyStaff.BLOCK_SIZE;
		mBackAtlas = new BitmapTextureAtlas(act.getTextureManager(), 56, 56, TextureOptions.BILINEAR);
		mBackTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBackAtlas, act, "block_ice.png", 0, 0);
		mBackAtlas.load();
	}

	public static BlockIce createBlock(float pX, float pY, Scene scene, Engine engine, PhysicsWorld physicsWorld)
	{
		// The region is copied per block, so a change to one block's texture window leaves the
		// others alone.
		BlockIce result = new BlockIce(pX, pY, blockDimen * 2, blockDimen * 2, mBackTexture.deepCopy(), mActivity.getVertexBufferObjectManager());
		result.mScene = scene;
		result.mEngine = engine;
		result.mPhysicsWorld = physicsWorld;
		// The UnitData pairs the label "ice" with the sprite, so code holding only the body can
		// get back to the block.
		result.mBody = PhysicsFactory.createBoxBody(physicsWorld, result, BodyDef.BodyType.StaticBody, BlocksFactory.ICE_FIXTURE_DEF);
		result.mBody.setUserData(new UnitData("ice", result));
		// z index 0 keeps ice below bushes at 99 when the parent sorts its children.
		result.setZIndex(0);
		result.setIgnoreUpdate(true);
		return result;
	}
}
