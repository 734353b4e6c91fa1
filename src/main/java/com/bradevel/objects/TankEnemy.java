/*
 * Runs one computer-controlled enemy tank. createTank builds the sprite, a dynamic box body, a
 * physics connector and UnitData, then initializeTank applies the per-type speed, bullet speed,
 * health and tile row and leaves the tank hidden with its body inactive. showTank activates it and
 * registers three scene handlers: a per-frame animation check, a random-direction timer and a shot
 * timer. destroy unregisters those handlers. Only a game that is not a multiplayer client drives
 * direction and shooting. tankKilled credits player one, notifies EnemiesCreator, may spawn a
 * bonus, and plays the explosion before destroying the tank.
 */
package com.bradevel.objects;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.bradevel.MyStaff;
import com.bradevel.activity.GameActivity;
import com.bradevel.controllers.EnemiesCreator;
import com.bradevel.controllers.LevelCreator;
import com.bradevel.multiplayer.MultiplayerController;

import java.util.Random;

import javax.microedition.khronos.opengles.GL11;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

public class TankEnemy extends Tank {
    public static final int TANK_ENEMY_SIMPLE = 1;
    public static final int TANK_ENEMY_SPEED = 2;
    public static final int TANK_ENEMY_QUICKSHOT = 3;
    public static final int TANK_ENEMY_HEAVY = 4;
    private int mStopTime = 0;
    private int mEnemyType;
    private boolean mBonused = false;
    private EnemiesCreator mEnemiesCreator;
    /**
     * Indexed by enemy type minus one, as TankPlayer.enemyKilled does, so a heavy tank (type 4)
     * scores 400.
     */
    public static final int[] TANK_PTS = {
            100, 200, 300, 400
    };
    private static BitmapTextureAtlas enemyAtlas;
    private static TiledTextureRegion enemyTexture;
    String TAG = "TANK_ENEMY";

    /**
     * Runs every frame while movable: zero velocity selects the stop animation, any velocity the
     * move animation, then moveIfPossible(true) is called either way.
     */
    IUpdateHandler test_for_move = new IUpdateHandler() {
        @Override
        public void onUpdate(float pSecondsElapsed) {
            if (isMovable()) {
                if (getVelocityX() == 0 && getVelocityY() == 0) {
                    stop();
                } else {
                    move();
                }
                moveIfPossible(true);
            }
        }

        @Override
        public void reset() {
        }
    };
    /**
     * Starts at 0.5 s and then reschedules itself after each turn. Example: nextFloat 0.3 gives
     * 0.4, times nextInt(7)+1 = 2 gives 0.8, clamped up to 1 s; the range before clamping is 0.1
     * to just under 7.7 s.
     */
    TimerHandler ai_timer = new TimerHandler(0.5f, true, new ITimerCallback() {
        @Override
        public void onTimePassed(final TimerHandler pTimerHandler) {
            if (!MultiplayerController.getInstance().isClient()) {
                if (isMovable()) {
                    Random rnd = new Random();
                    // True for rolls 5..9, so half the time.
                    boolean goForward = (rnd.nextInt(10) > 4);
                    changeDirection(goForward);
                    float timerInterval = (rnd.nextFloat() + 0.1f) * (rnd.nextInt(7) + 1);
                    timerInterval = Math.max(1, timerInterval);
                    ai_timer.setTimerSeconds(timerInterval);
                }
            }
        }
    });

    /**
     * Every 0.3 s the tank fires with even odds and counts a tick when both velocity components
     * are under 1. The count is not cleared by moving, so the fifth slow tick in total, not
     * necessarily in a row, forces a new direction.
     */
    TimerHandler shot_timer = new TimerHandler(0.3f, true, new ITimerCallback() {
        @Override
        public void onTimePassed(final TimerHandler pTimerHandler) {
            if (!MultiplayerController.getInstance().isClient()) {
                Random rnd = new Random();
                if (rnd.nextBoolean()) {
                    makeShot();
                }
                if (Math.abs(mBody.getLinearVelocity().x) < 1 && Math.abs(mBody.getLinearVelocity().y) < 1) {
                    mStopTime += 1;
                }
                if (mStopTime > 4) {
                    mStopTime = 0;
                    changeDirection(true);
                }
            }
        }
    });

    /**
     * Picks a starting direction from 0..5 with the same roll as changeDirection; type-specific
     * stats are applied later by initializeTank.
     */
    public TankEnemy(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, LevelCreator levelCreator) {
        super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager, levelCreator);
        mTankSpeed = SPEED_SIMPLE;
        mBulletSpeed = BULLET_SPEED_SIMPLE;
        Random rnd = new Random();
        int newDirection = rnd.nextInt(6);
        // Tanks with y below three quarters of the camera height have a roll of 5 turned into 3.
        if (getY() < MyStaff.CAMERA_HEIGHT * 0.75f) {
            if (newDirection > 4) {
                newDirection = 3;
            }
        }
        if (newDirection == 1) {
            // A roll of 1 is rerolled over 0..4 half the time.
            if (rnd.nextBoolean()) {
                newDirection = rnd.nextInt(5);
            }
        }
        setDirection(newDirection);
        mIsHeavy = false;
        mHealth = HEALTH_LIGHT;
    }

    /**
     * Must run before createTank or createTankSprite, which read enemyTexture. The 224 by 224
     * atlas is cut into a 4 by 4 grid; each enemy type owns one row of four tiles, starting at the
     * baseAnimIndex that initializeTank sets.
     */
    public static void initialize(BaseGameActivity act) {
        enemyAtlas = new BitmapTextureAtlas(act.getTextureManager(), 224, 224, TextureOptions.BILINEAR);
        enemyTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(enemyAtlas, act, "tanks/enemies.png", 0, 0, 4, 4);
        enemyAtlas.load();
    }

    public static TiledTextureRegion getEnemyTexture() {
        return enemyTexture;
    }

    /**
     * The body must exist before UnitData is attached and before initializeTank deactivates it.
     * The tank-local handler calls stopTank on every frame while mIsMovable is false, so stopMove
     * keeps it held.
     */
    public static TankEnemy createTank(final float pX, final float pY, final GameActivity act, final Scene scene, final Sprite gameField, final PhysicsWorld physicsWorld, final EnemiesCreator enemiesCreator, final int enemyType, final LevelCreator levelCreator, boolean bonus, int number) {
        final TankEnemy tank = new TankEnemy(pX, pY, TANK_SIZE, TANK_SIZE, enemyTexture, act.getVertexBufferObjectManager(), levelCreator);
        tank.mBody = PhysicsFactory.createBoxBody(physicsWorld, tank, BodyDef.BodyType.DynamicBody, BlocksFactory.TANK_FIXTURE_DEF);
        tank.mScene = scene;
        tank.mPhysicsWorld = physicsWorld;
        tank.mActivity = act;
        tank.mGameField = gameField;
        tank.mLevelCreator = levelCreator;
        tank.registerUpdateHandler(new IUpdateHandler() {
            @Override
            public void onUpdate(float pSecondsElapsed) {
                if (!tank.mIsMovable) {
                    tank.stopTank();
                }
            }

            @Override
            public void reset() {
            }
        });
        // Clears the bonus state on the other enemies before this tank takes it.
        if (bonus) {
            enemiesCreator.disableAllBonused();
        }
        tank.mBonused = bonus;
        tank.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        tank.mGameField.attachChild(tank);
        physicsWorld.registerPhysicsConnector(new PhysicsConnector(tank, tank.mBody, true, true));
        tank.mDescription = "tank enemy " + number;
        tank.mBody.setUserData(new UnitData(tank.mDescription, tank));
        tank.mEnemiesCreator = enemiesCreator;
        tank.initializeTank(enemyType);
        // Runs while the body is still inactive, so the chosen control waits until showTank.
        tank.changeDirection(false);
        return tank;
    }

    public static Sprite createTankSprite(BaseGameActivity act) {
        return new Sprite(0, 0, MyStaff.BLOCK_SIZE * 2.2f, MyStaff.BLOCK_SIZE * 2.2f, enemyTexture, act.getVertexBufferObjectManager());
    }

    /**
     * Player credit and the EnemiesCreator calls come first. The bonus is spawned later on the
     * update thread. destroy runs last, after the explosion position is read from getX and getY.
     */
    public void tankKilled() {
        LevelCreator.getInstance().getPlayer1().enemyKilled(mEnemyType);
        mEnemiesCreator.enemyKilled(this);
        if (mBonused) {
            mActivity.runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    Bonus.createBonus(mActivity, mScene, mGameField, mPhysicsWorld, mLevelCreator, mEnemiesCreator);
                }
            });
        }
        BangBig.makeBigBang(getX() + TANK_SIZE / 2.0f - MyStaff.BLOCK_SIZE * 2, getY() + TANK_SIZE / 2.0f - MyStaff.BLOCK_SIZE * 2, mActivity, mGameField, mPhysicsWorld);
        mEnemiesCreator.tankKilled(this);
        mSoundClass.playSoundBlowTank();
        destroy();
    }

    /**
     * Only an exact health of 0 after the superclass hit counts as a kill.
     */
    public void tankHit(Bullet bullet) {
        super.tankHit(bullet);
        if (mHealth == 0) {
            tankKilled();
        }
    }

    /**
     * A client only stops the tank. Otherwise the roll matches the constructor: 2 drives
     * doControl(1, 0), 3 drives doControl(0, 1) and 4 drives doControl(-1, 0). Rolls 0, 1 and 5
     * issue no control, so the previous control stays.
     */
    public void changeDirection(boolean forward_p) {
        if (MultiplayerController.getInstance().isClient()) {
            stopTank();
        } else {
            Random rnd = new Random();
            int newDirection = rnd.nextInt(6);
            if (getY() < MyStaff.CAMERA_HEIGHT * 0.75f) {
                if (newDirection > 4) {
                    newDirection = 3;
                }
            }
            if (newDirection == 1) {
                if (rnd.nextBoolean()) {
                    newDirection = rnd.nextInt(5);
                }
            }
            boolean withVelocity = true;
            if (forward_p || withVelocity) {
                switch (newDirection) {
                    case 2:
                        doControl(1, 0);
                        break;
                    case 3:
                        doControl(0, 1);
                        break;
                    case 4:
                        doControl(-1, 0);
                        break;
                }
            }
        }
    }

    /**
     * Zeroes velocity at once; the handler from createTank then keeps the tank stopped until
     * startMove.
     */
    public void stopMove() {
        mBody.setLinearVelocity(0, 0);
        mIsMovable = false;
    }

    public void startMove() {
        mIsMovable = true;
    }

    /**
     * TANK_ENEMY_SIMPLE and unknown types keep the constructor's speed, bullet speed and light
     * health, and use tile 0. Each other type changes exactly one stat.
     */
    private void initializeTank(int enemyType) {
        baseAnimIndex = 0;
        switch (enemyType) {
            case TANK_ENEMY_SPEED:
                mTankSpeed = SPEED_FAST;
                baseAnimIndex = 4;
                break;
            case TANK_ENEMY_QUICKSHOT:
                mBulletSpeed = BULLET_SPEED_FAST;
                baseAnimIndex = 8;
                break;
            case TANK_ENEMY_HEAVY:
                mHealth = HEALTH_HEAVY;
                baseAnimIndex = 12;
                break;
        }
        setVisible(false);
        mEnemyType = enemyType;
        setCurrentTileIndex(baseAnimIndex);
        mBody.setActive(false);
    }

    public Body getBody() {
        return mBody;
    }

    /**
     * A star count above 3 leaves the parameters as they are; zero stars gives the type's own
     * bullet speed, 2 for type 3 and 1 for the others.
     */
    private void refreshTankParams() {
        switch (mStarsCount) {
            case 0:
                // The cast keeps the result in the field's short type.
                mBulletSpeed = (short) (mEnemyType == TANK_ENEMY_QUICKSHOT ? BULLET_SPEED_FAST : BULLET_SPEED_SIMPLE);
                mIsQuickShot = false;
                mIsHeavy = false;
                break;
            case 1:
                mBulletSpeed = BULLET_SPEED_FAST;
                break;
            case 2:
                mBulletSpeed = BULLET_SPEED_FAST;
                mIsQuickShot = true;
                break;
            case 3:
                mBulletSpeed = BULLET_SPEED_FAST;
                mIsHeavy = true;
                break;
        }
    }

    public void showTank() {
        refreshTankParams();
        mBody.setActive(true);
        setVisible(true);
        mIsMovable = true;
        mIsKillable = true;
        mScene.registerUpdateHandler(ai_timer);
        mScene.registerUpdateHandler(shot_timer);
        mScene.registerUpdateHandler(test_for_move);
        // Replaces the true set above, so a tank shown during a freeze starts still.
        mIsMovable = !EnemiesCreator.mEnemiesFreeze;
        // Stays on the handler path because showTank runs after the body was activated above.
        changeDirection(true);
    }

    /**
     * A bonused tank blinks between its base tile and base + 2 every 300 ms; otherwise it
     * alternates base and base + 1 every 200 ms.
     */
    public void setBonused(boolean b) {
        mBonused = b;
        if (mBonused) {
            animate(
                    new long[]{300, 300},
                    new int[]{baseAnimIndex, baseAnimIndex + 2}
            );
        } else {
            animate(
                    new long[]{200, 200},
                    new int[]{baseAnimIndex, baseAnimIndex + 1}
            );
        }
    }

    @Override
    public void move() {
        // moveSet and stopSet make move and stop latch, so test_for_move restarts the animation
        // only when the state flips, not every frame.
        if (!moveSet) {
            moveSet = true;
            stopSet = false;
            if (mBonused) {
                animate(
                        new long[]{300, 300},
                        new int[]{baseAnimIndex, baseAnimIndex + 2}
                );
            } else {
                animate(
                        new long[]{200, 200},
                        new int[]{baseAnimIndex, baseAnimIndex + 1}
                );
            }
        }
    }

    @Override
    public void stop() {
        if (!stopSet) {
            moveSet = false;
            stopSet = true;
            // A bonused tank keeps blinking even while stopped, so it stays marked.
            if (mBonused) {
                animate(
                        new long[]{300, 300},
                        new int[]{baseAnimIndex, baseAnimIndex + 2}
                );
            } else {
                stopAnimation();
            }
        }
    }

    /**
     * The handlers are removed before super.destroy so none of them fires on a destroyed tank.
     */
    public void destroy() {
        mScene.unregisterUpdateHandler(test_for_move);
        mScene.unregisterUpdateHandler(ai_timer);
        mScene.unregisterUpdateHandler(shot_timer);
        super.destroy();
    }
}
