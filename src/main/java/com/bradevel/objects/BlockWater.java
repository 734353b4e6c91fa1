/*
 * Builds animated water blocks outside the Block hierarchy. The class extends AnimatedSprite and
 * implements IBlock directly, so it keeps its own static activity, atlas and size. createBlock
 * makes a sprite two blocks square with a static Box2D body tagged "water" and starts a looping
 * animation. destroy hands both the sprite and the body to Destroyer.
 */
package com.bradevel.objects;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.bradevel.MyStaff;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

public class BlockWater extends AnimatedSprite implements IBlock
{

	private static BitmapTextureAtlas mBackAtlas;
	private static BaseGameActivity mActivity;
	private static TiledTextureRegion mBackTexture;
	static float blockDimen;
	Engine mEngine;
	PhysicsWorld mPhysicsWorld;
	Scene mScene;
	Body mBody;

	public BlockWater(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion pTextureRegion,
		VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
	}

	public static void initialize(BaseGameActivity act)
	{
		mActivity = act;
		blockDimen = MyStaff.BLOCK_SIZE;
		mBackAtlas = new BitmapTextureAtlas(act.getTextureManager(), 224, 56, TextureOptions.BILINEAR);
		// 224 by 56 pixels in 4 columns gives four frames, each 56 pixels square.
		mBackTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBackAtlas, act, "block_water.png", 0, 0, 4, 1);
		mBackAtlas.load();
	}

	public static BlockWater createBlock(float pX, float pY, Scene scene, Engine engine, PhysicsWorld physicsWorld)
	{
		// All water blocks share one region, and each sprite keeps its own current frame index.
		BlockWater result = new BlockWater(pX, pY, blockDimen * 2, blockDimen * 2, mBackTexture, mActivity.getVertexBufferObjectManager());
		result.mScene = scene;
		result.mEngine = engine;
		result.mPhysicsWorld = physicsWorld;
		result.mBody = PhysicsFactory.createBoxBody(physicsWorld, result, BodyDef.BodyType.StaticBody, BlocksFactory.WATER_FIXTURE_DEF);
		result.mBody.setUserData(new UnitData("water", result));
		// 500 ms per frame, looping, so one cycle of four frames takes 2 s. setIgnoreUpdate is not
		// called because frames advance during the sprite's update.
		result.animate(500);
		return result;
	}

	@Override
	public void destroy()
	{
		// The body is passed alongside the sprite because it is a separate Box2D object.
		Destroyer.addSprite(this);
		Destroyer.addBody(mBody);		
	}
}
