/*
 * Builds steel wall blocks that resist normal fire. createBlock makes a one-block square with a
 * static Box2D body tagged "wall steel". makeWallBang decides from the shooting tank whether the
 * block is removed. initialize must run first to load the texture and set the inherited size and
 * activity.
 */
package com.bradevel.objects;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.bradevel.MyStaff;

import javax.microedition.khronos.opengles.GL10;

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

public class BlockSteel extends Block implements IBrick
{

	private static BitmapTextureAtlas mBackAtlas;
	private static TextureRegion mBackTexture;

	public BlockSteel(float pX, float pY, float pWidth, float pHeight, TextureRegion pTextureRegion,
		VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
	}

	public static void initialize(BaseGameActivity act)
	{
		mActivity = act;
		blockDimen = MyStaff.BLOCK_SIZE;
		mBackAtlas = new BitmapTextureAtlas(act.getTextureManager(), 28, 28, TextureOptions.BILINEAR);
		mBackTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBackAtlas, act, "block_steel.png", 0, 0);
		mBackAtlas.load();
	}

	public static BlockSteel createBlock(float pX, float pY, Scene scene, Engine engine, PhysicsWorld physicsWorld)
	{
		// Unlike bush, ice and water, steel is a single block wide, the same size as a brick.
		BlockSteel result = new BlockSteel(pX, pY, blockDimen, blockDimen, mBackTexture, mActivity.getVertexBufferObjectManager());
		result.mScene = scene;
		result.mEngine = engine;
		result.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		result.mPhysicsWorld = physicsWorld;
		result.mBody = PhysicsFactory.createBoxBody(physicsWorld, result, BodyDef.BodyType.StaticBody, BlocksFactory.STEEL_WALL_FIXTURE_DEF);
		result.mBody.setUserData(new UnitData("wall steel", result));
		result.setIgnoreUpdate(true);
		return result;
	}

	@Override
	public void makeWallBang(Bullet bullet)
	{
		// A null bullet forces removal, letting callers clear the block without a shot.
		if (bullet == null)
		{
			destroy();
			return;
		}
		// A shell from a tank that is neither heavy nor armed with grenades leaves the block
		// untouched, so the wall absorbs the shot.
		Tank tank = bullet.getTank();
		// steel only gives way to heavy shells and grenades
		if (tank.mIsHeavy||tank.isGranadeGun())
		{
			destroy();
		}
	}

}
