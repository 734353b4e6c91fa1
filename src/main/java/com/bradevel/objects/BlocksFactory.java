/*
 * Defines the integer codes for map blocks and block pieces, the Box2D filter bits that decide
 * which bodies touch, and one fixture definition per kind of body, each with zero density,
 * friction and restitution. initialize sets up each object class's static assets in one call, and
 * it must run before Bullet or Bonus objects are created, since their factories read the textures
 * and sizes it sets.
 */
package com.bradevel.objects;

import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.bradevel.SoundClass;

import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.ui.activity.BaseGameActivity;

public class BlocksFactory {

	public static final int BLOCK_TYPE_EMPTY = 0;
	public static final int BLOCK_TYPE_BRICK = 1;
	public static final int BLOCK_TYPE_STEEL = 2;
	public static final int BLOCK_TYPE_ICE = 3;
	public static final int BLOCK_TYPE_WATER = 4;
	public static final int BLOCK_TYPE_BUSH = 5;

	public static final int ITEM_BRICK_FULL = 1;
	public static final int ITEM_BRICK_TOP = 2;
	public static final int ITEM_BRICK_RIGHT = 3;
	public static final int ITEM_BRICK_BOTTOM = 4;
	public static final int ITEM_BRICK_LEFT = 5;

	public static final int ITEM_ICE = 6;

	public static final int ITEM_BUSH = 7;
	
	public static final int ITEM_WATER = 8;

	public static final int ITEM_STEEL_FULL = 9;
	public static final int ITEM_STEEL_TOP = 10;
	public static final int ITEM_STEEL_RIGHT = 11;
	public static final int ITEM_STEEL_BOTTOM = 12;
	public static final int ITEM_STEEL_LEFT = 13;

	public static final int ITEM_EMPTY = 0;

	/**
	 * Each category is a single bit, and Box2D lets two fixtures touch only when each one's
	 * category bit is set in the other's mask.
	 */
	public static final short CATEGORYBIT_WALL = 2;
	public static final short CATEGORYBIT_ICE = 4;
	public static final short CATEGORYBIT_WATER = 64;
	public static final short CATEGORYBIT_TANK = 16;
	public static final short CATEGORYBIT_BULLET = 32;

	/**
	 * Walls meet tanks and bullets: 16 + 32 = 48.
	 */
	public static final short MASKBITS_BRICK_WALL = CATEGORYBIT_TANK
			+ CATEGORYBIT_BULLET;
	public static final short MASKBITS_STEEL_WALL = CATEGORYBIT_TANK
			+ CATEGORYBIT_BULLET;
	/**
	 * Ice and water meet only tanks, so bullets cross over them.
	 */
	public static final short MASKBITS_ICE = CATEGORYBIT_TANK;
	public static final short MASKBITS_WATER = CATEGORYBIT_TANK;
	/**
	 * 502 is 2 + 4 + 16 + 32 + 64 + 128 + 256, which covers walls, ice, tanks, bullets, water, bit
	 * 128 and the bonus category 256 that Bonus uses.
	 */
	public static final short MASKBITS_TANK = 502;
	/**
	 * 178 is 2 + 16 + 32 + 128, which covers walls, tanks and other bullets but not ice, water or
	 * bonuses.
	 */
	public static final short MASKBITS_BULLET = 178;

	public static final FixtureDef BRICK_WALL_FIXTURE_DEF = PhysicsFactory
			.createFixtureDef(0, 0, 0, false, CATEGORYBIT_WALL,
					MASKBITS_BRICK_WALL, (short) 0);

	public static final FixtureDef STEEL_WALL_FIXTURE_DEF = PhysicsFactory
			.createFixtureDef(0, 0, 0, false, CATEGORYBIT_WALL,
					MASKBITS_STEEL_WALL, (short) 0);
	/**
	 * Ice is a sensor, so tanks get contact reports on it but are not blocked, while the water
	 * fixture below is solid and stops them.
	 */
	public static final FixtureDef ICE_FIXTURE_DEF = PhysicsFactory
			.createFixtureDef(0, 0, 0, true, CATEGORYBIT_ICE, MASKBITS_ICE,
					(short) 0);
	public static final FixtureDef WATER_FIXTURE_DEF = PhysicsFactory
			.createFixtureDef(0, 0, 0, false, CATEGORYBIT_WATER, MASKBITS_WATER,
					(short) 0);
	public static final FixtureDef TANK_FIXTURE_DEF = PhysicsFactory
			.createFixtureDef(0, 0, 0, false, CATEGORYBIT_TANK, MASKBITS_TANK,
					(short) 0);
	/**
	 * Bullets are sensors, so their hits are reported without bullets pushing tanks or being
	 * pushed back by walls.
	 */
	public static final FixtureDef BULLET_FIXTURE_DEF = PhysicsFactory
			.createFixtureDef(0, 0, 0, true, CATEGORYBIT_BULLET,
					MASKBITS_BULLET, (short) 0);

	/**
	 * Passes the activity to each object class's static initializer, and Tank also gets the sound
	 * object. TankPlayer's initializer takes no arguments. Destroyer is not set up here and needs
	 * its own initialize with the physics world.
	 */
	public static void initialize(BaseGameActivity act, SoundClass soundClass) {
		Bullet.initialize(act);
		Tank.initialize(act, soundClass);
		TankEnemy.initialize(act);
		BlockBrick.initialize(act);
		BlockBush.initialize(act);
		BlockIce.initialize(act);
		BlockSteel.initialize(act);
		BlockWater.initialize(act);
		BangSmall.initialize(act);
		BangBig.initialize(act);
		CollisionHandler.initialize(act);
		TankPlayer.initialize();
		Bonus.initialize(act);
	}
}
