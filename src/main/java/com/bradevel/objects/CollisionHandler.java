/*
 * Static handlers for contacts between tanks, bullets, walls and bonuses. Each takes the UnitData
 * of both bodies in either order and checks both sides. The beginCollides handlers stop enemy
 * tanks or explode bullets, while the others turn enemy tanks, apply hits and bonuses, or schedule
 * bullet pairs to explode. Tank roles come from the "enemy" and "player" texts in the
 * descriptions, and initialize must supply the activity before collidesBulletAndBullet runs.
 */
package com.bradevel.objects;

import org.andengine.ui.activity.BaseGameActivity;

public class CollisionHandler {

	private static BaseGameActivity mActivity;

	public static void initialize(BaseGameActivity act) {
		mActivity = act;
	}

	/**
	 * Only enemy tanks turn, and a player tank in the pair is left alone.
	 */
	public static void collidesTankAndTank(UnitData data1, UnitData data2) {
		if (data1.getDescription().contains("enemy")) {
			TankEnemy enemy = (TankEnemy) data1.getObject();
			enemy.changeDirection(true);
		}
		if (data2.getDescription().contains("enemy")) {
			TankEnemy enemy = (TankEnemy) data2.getObject();
			enemy.changeDirection(true);
		}
	}

	/**
	 * Whichever side is not described as "bonus" is taken to be the tank.
	 */
	public static void collidesTankAndBonus(UnitData data1, UnitData data2) {
		if (data1.getDescription().contains("bonus")) {
			Bonus bonus = (Bonus) data1.getObject();
			bonus.takeBonus((Tank) data2.getObject());
		} else {
			Bonus bonus = (Bonus) data2.getObject();
			bonus.takeBonus((Tank) data1.getObject());
		}
	}

	public static void beginCollidesTankAndTank(UnitData data1, UnitData data2) {
		if (data1.getDescription().contains("enemy")) {
			TankEnemy enemy = (TankEnemy) data1.getObject();
			enemy.stopTank();
		}
		if (data2.getDescription().contains("enemy")) {
			TankEnemy enemy = (TankEnemy) data2.getObject();
			enemy.stopTank();
		}
	}

	public static void beginCollidesBulletAndTank(UnitData data1,
			UnitData data2) {
		Tank tank;
		Bullet bullet;
		// Class names are compared as text. "class com.bradevel.objects.TankEnemy" contains "class
		// com.bradevel.objects.Tank", so a TankEnemy is also taken as the tank side.
		if (data1.getObject().getClass().toString()
				.contains(Tank.class.toString())) {
			tank = (Tank) data1.getObject();
			bullet = (Bullet) data2.getObject();
		} else {
			tank = (Tank) data2.getObject();
			bullet = (Bullet) data1.getObject();
		}
		// A bullet never affects its own tank, and only player-versus-enemy pairs count, so enemy
		// bullets pass through other enemies.
		if (!tank.equals(bullet.getTank())) {
			if (tank.mDescription.contains("player") && bullet.getTank().mDescription.contains("enemy")
					|| tank.mDescription.contains("enemy") && bullet.getTank().mDescription.contains("player")) {
				bullet.doBulletBang();
			}
		}
	}

	public static void collidesBulletAndTank(UnitData data1,
			UnitData data2) {
		Tank tank;
		Bullet bullet;
		if (data1.getObject().getClass().toString()
				.contains(Tank.class.toString())) {
			tank = (Tank) data1.getObject();
			bullet = (Bullet) data2.getObject();
		} else {
			tank = (Tank) data2.getObject();
			bullet = (Bullet) data1.getObject();
		}
		if (!tank.equals(bullet.getTank())) {
			// tankHit follows the same player-versus-enemy rule that beginCollidesBulletAndTank
			// uses for the explosion.
			if (tank.mDescription.contains("player") && bullet.getTank().mDescription.contains("enemy")) {
				tank.tankHit(bullet);
			} else if (tank.mDescription.contains("enemy") && bullet.getTank().mDescription.contains("player")) {
				tank.tankHit(bullet);
			}
		}
	}	

	/**
	 * Only enemies react to a wall, and they react by turning. Each side is identified by its
	 * description.
	 */
	public static void collidesWallAndTank(UnitData data1, UnitData data2) {
		if (data1.getDescription().contains("enemy")) {
			TankEnemy enemy = (TankEnemy) data1.getObject();
			enemy.changeDirection(true);
		}
		if (data2.getDescription().contains("enemy")) {
			TankEnemy enemy = (TankEnemy) data2.getObject();
			enemy.changeDirection(true);
		}
	}

	/**
	 * Bullets of different tanks are hidden and halted at once, before the deferred explosion in
	 * collidesBulletAndBullet.
	 */
	public static void beginCollidesBulletAndBullet(UnitData data1,
			UnitData data2) {
		final Bullet bullet1 = (Bullet) data1.getObject(); 
		Bullet bullet2 = (Bullet) data2.getObject();
		if (!bullet1.equals(bullet2) && !bullet1.mOwner.equals(bullet2.mOwner)) {
			bullet1.setVisible(false);
			bullet2.setVisible(false);
			bullet1.mBody.setLinearVelocity(0, 0);
			bullet2.mBody.setLinearVelocity(0, 0);
		}	
	}
	
	/**
	 * Body changes are posted to the update thread, because Box2D bodies cannot be changed while
	 * the world is stepping and reporting contacts. Deactivating both bodies first stops further
	 * contacts before doBulletBang queues them for removal.
	 */
	public static void collidesBulletAndBullet(final UnitData data1, final UnitData data2) {
		if (!data1.getObject().equals(data2.getObject())) {
			mActivity.runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					Bullet bullet1 = (Bullet) data1.getObject(); 
					Bullet bullet2 = (Bullet) data2.getObject();
					// The owner check is repeated here because this handler checks only identity
					// before posting.
					if (!bullet1.mOwner.equals(bullet2.mOwner)) {
						bullet1.mBody.setActive(false);
						bullet2.mBody.setActive(false);
						bullet1.doBulletBang();
						bullet2.doBulletBang();
					}		
				}
			});	
		}	
	}
}
