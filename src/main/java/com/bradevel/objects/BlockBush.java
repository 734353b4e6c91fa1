/*
 * Builds decorative bush blocks. initialize sets the inherited activity and block size and loads
 * the bush texture. createBlock returns an unattached sprite two blocks square, drawn with alpha
 * blending. No physics body is created, so there is nothing for Box2D to collide with.
 */
package com.bradevel.objects;

import com.bradevel.MyStaff;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

public class BlockBush extends Block
{

	private static TextureRegion mBackTexture;
	private static BitmapTextureAtlas mBackAtlas;

	public BlockBush(float pX, float pY, float pWidth, float pHeight, TextureRegion pTextureRegion,
		VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
	}

	public static void initialize(BaseGameActivity act)
	{
		mActivity = act;
		// blockDimen and mActivity belong to the superclass, so this write also sets the values
		// that BlockIce and BlockSteel read.
		blockDimen = MyStaff.BLOCK_SIZE;
		mBackAtlas = new BitmapTextureAtlas(act.getTextureManager(), 53, 53, TextureOptions.BILINEAR);
		mBackTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBackAtlas, act, "block_bush.png", 0, 0);
		mBackAtlas.load();
	}

	public static BlockBush createBlock(float pX, float pY, Scene scene, Engine engine, PhysicsWorld physicsWorld)
	{
		// The region is used as is, with no copy, since nothing here crops it.
		BlockBush result = new BlockBush(
				pX,
				pY,
				blockDimen * 2,
				blockDimen * 2,
				mBackTexture,
				mActivity.getVertexBufferObjectManager());
		result.mScene = scene;
		result.mEngine = engine;
		result.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// A high z index puts bushes above lower-indexed entities, such as ice at 0, once the
		// parent sorts its children.
		result.setZIndex(99);
		result.setIgnoreUpdate(true);
		return result;
	}
}
