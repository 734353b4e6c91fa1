/*
 * Runs player one's tank: score and kills per enemy type, star upgrades, continuous shooting and
 * respawn or game over when hit. initialize must set the respawn point before createTank places
 * the tank there. createTank leaves the tank hidden with its body inactive until showTank, which
 * also drops every upgrade. addStar raises the star level up to three, but setStarsCount and
 * setGranadeGunMode set mArmored, which blocks addStar until the next showTank or
 * resetPlayerParams. A held fire control maps to startShot and stopShot around a 0.2 s repeating
 * timer.
 */
package com.bradevel.objects;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.bradevel.MyStaff;
import com.bradevel.activity.GameActivity;
import com.bradevel.controllers.InterfaceController;
import com.bradevel.controllers.LevelCreator;

import javax.microedition.khronos.opengles.GL11;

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
import org.andengine.extension.physics.box2d.util.constants.PhysicsConstants;

public class TankPlayer extends Tank {

    /**
     * Both stay 0 until initialize runs: 8 blocks plus one pixel across and 24 blocks down.
     */
    public static float RESPAWN_PLAYER1_X;
    public static float RESPAWN_PLAYER1_Y;
    /**
     * One counter per enemy type, indexed by type minus one; a type outside 1..4 throws
     * ArrayIndexOutOfBoundsException here.
     */
    private int[] killedTanks = new int[]{0, 0, 0, 0};
    private int currentScore = 0;

    TimerHandler shot_timer = new TimerHandler(0.2f, true, new ITimerCallback() {
        @Override
        public void onTimePassed(final TimerHandler pTimerHandler) {
            makeShot();
        }
    });

    public TankPlayer(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, LevelCreator levelCreator) {
        super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager, levelCreator);
    }

    public int incScore(int scores) {
        currentScore += scores;
        return currentScore;
    }

    /**
     * Example: type 3 raises killedTanks[2] and adds TANK_PTS[2] = 300 to the score, returning the
     * new total.
     */
    public int enemyKilled(int enemyType) {
        killedTanks[enemyType - 1]++;
        return incScore(TankEnemy.TANK_PTS[enemyType - 1]);
    }

    public int getScore() {
        return currentScore;
    }

    /**
     * Clears only the kill counters; the score is kept.
     */
    public void resetKills() {
        for (int i = 0; i < 4; i++) {
            killedTanks[i] = 0;
        }
    }

    /**
     * Returns the live array, so changes made by the caller alter the counts.
     */
    public int[] getEnemyKills() {
        return killedTanks;
    }

    public static void initialize() {
        RESPAWN_PLAYER1_X = MyStaff.BLOCK_SIZE * 8 + 1;
        RESPAWN_PLAYER1_Y = MyStaff.BLOCK_SIZE * 24;
    }

    /**
     * Each call loads a fresh 112 by 112 atlas cut 2 by 2: tiles 0 and 1 animate the base tank,
     * tiles 2 and 3 the upgraded one. isFirst is not read.
     */
    public static TankPlayer createTank(final GameActivity act, final Scene scene, final Sprite gameField, final PhysicsWorld physicsWorld, boolean isFirst, final LevelCreator levelCreator) {
        BitmapTextureAtlas tankAtlas = new BitmapTextureAtlas(act.getTextureManager(), 112, 112, TextureOptions.BILINEAR);
        TiledTextureRegion tankTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(tankAtlas, act, "tanks/player1.png", 0, 0, 2, 2);
        tankAtlas.load();
        final TankPlayer tank = new TankPlayer(RESPAWN_PLAYER1_X, RESPAWN_PLAYER1_Y, TANK_SIZE, TANK_SIZE, tankTexture, act.getVertexBufferObjectManager(), levelCreator);
        tank.mBody = PhysicsFactory.createBoxBody(physicsWorld, tank, BodyDef.BodyType.DynamicBody, BlocksFactory.TANK_FIXTURE_DEF);
        tank.mScene = scene;
        tank.mPhysicsWorld = physicsWorld;
        tank.mActivity = act;
        tank.mGameField = gameField;
        tank.mLevelCreator = levelCreator;
        tank.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        tank.mGameField.attachChild(tank);
        physicsWorld.registerPhysicsConnector(new PhysicsConnector(tank, tank.mBody, true, true));
        tank.mDescription = "tank player1";
        tank.mBody.setUserData(new UnitData(tank.mDescription, tank));

        tank.setVisible(false);
        tank.mBody.setActive(false);

        tank.resetPlayerParams();
        return tank;
    }

    /**
     * The transform is deferred to the update thread. It converts the sprite's respawn corner plus
     * half the tank size to the body's centre in meters, and takes the value
     * setDirection(DIRECTION_UP) returns as the angle before the direction goes idle.
     */
    public void restorePlayerPosition() {
        stopTank();
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                mBody.setTransform((RESPAWN_PLAYER1_X + TANK_SIZE / 2.0f) / PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT,
                        (RESPAWN_PLAYER1_Y + TANK_SIZE / 2.0f) / PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT,
                        setDirection(DIRECTION_UP));
                setDirection(DIRECTION_IDLE);
            }
        });
    }

    /**
     * Full reset for a new life: two health, no stars, no grenade gun, killable and not armored.
     */
    public void resetPlayerParams() {
        restorePlayerPosition();
        mTankSpeed = SPEED_SIMPLE;
        mBulletSpeed = BULLET_SPEED_SIMPLE;
        mIsHeavy = false;
        mHealth = 2;
        mStarsCount = 0;
        mGranadeGun = false;
        mIsKillable = true;
        mArmored = false;
    }

    public int incHealth(int health) {
        mHealth += health;
        return mHealth;
    }

    public Body getBody() {
        return mBody;
    }

    /**
     * At 3 stars the count holds at 3, but refreshTankParams still runs.
     */
    public void addStar() {
        if (!mArmored) {
            if (mStarsCount == 3) {
                mStarsCount = 3;
            } else {
                mStarsCount++;
            }
            refreshTankParams();
        }
    }

    /**
     * Sets mArmored, which locks the level against addStar.
     */
    public void setStarsCount(int starsCount) {
        mArmored = true;
        mStarsCount = starsCount;
        refreshTankParams();
    }

    /**
     * mGranadeGun is set after refreshTankParams because that method clears it.
     */
    public void setGranadeGunMode() {
        mStarsCount = 0;
        refreshTankParams();
        mArmored = true;
        mGranadeGun = true;
    }

    /**
     * Stars 2 and 3 switch to tiles 2 and 3 and quick shot. Counts outside 1..3 give the base
     * settings.
     */
    private void refreshTankParams() {
        baseAnimIndex = 0;
        mIsQuickShot = false;
        mBulletSpeed = BULLET_SPEED_SIMPLE;
        mIsHeavy = false;

        mIsQuickShot = false;
        // Clearing it here means any star change drops the grenade gun.
        mGranadeGun = false;
        switch (mStarsCount) {
            case 1:
                mBulletSpeed = BULLET_SPEED_FAST;
                break;
            case 2:
                mBulletSpeed = BULLET_SPEED_FAST;
                baseAnimIndex = 2;
                mIsQuickShot = true;
                break;
            case 3:
                mBulletSpeed = BULLET_SPEED_FAST;
                baseAnimIndex = 2;
                mIsQuickShot = true;
                mIsHeavy = true;
                break;
        }
    }

    /**
     * Every show starts from zero stars and unarmored, so upgrades do not survive a respawn.
     */
    public void showTank() {
        mStarsCount = 0;
        refreshTankParams();
        mArmored = false;
        mBody.setActive(true);
        setVisible(true);
        setArmorMode(false);
        mIsMovable = true;
    }

    /**
     * mCanShot is cleared at zero health. The shot sound plays only when the superclass reports
     * through wasShot that a shot was made.
     */
    @Override
    public void makeShot() {
        if (mCanShot) {
            super.makeShot();
            if (wasShot) {
                mSoundClass.playSoundShot();
            }
        }
    }

    /**
     * Fires at once, then re-registers the timer; the unregister first means repeated presses
     * never leave two timers firing.
     */
    public void startShot() {
        makeShot();
        mScene.unregisterUpdateHandler(shot_timer);
        mScene.registerUpdateHandler(shot_timer);
    }

    public void stopShot() {
        mScene.unregisterUpdateHandler(shot_timer);
    }

    @Override
    public void move() {
        animate(
                new long[]{200, 200},
                new int[]{baseAnimIndex, baseAnimIndex + 1}
        );
        mSoundClass.playSoundMove();
    }

    @Override
    public void stop() {
        stopAnimation();
        mSoundClass.playSoundStop();
    }

    /**
     * The hit sound plays even while the tank is not killable. At zero health the game ends,
     * shooting stops, and the body and sprite go to Destroyer on the update thread. Otherwise the
     * tank is made immobile and unkillable, moved to the respawn point, and startRespawn runs on
     * the update thread.
     */
    @Override
    public void tankHit(Bullet bullet) {
        mSoundClass.playSoundBlowed();
        super.tankHit(bullet);
        if (mIsKillable) {
            BangBig.makeBigBang(getX() + TANK_SIZE / 2.0f - MyStaff.BLOCK_SIZE * 2, getY() + TANK_SIZE / 2.0f - MyStaff.BLOCK_SIZE * 2, mActivity, mGameField, mPhysicsWorld);
            InterfaceController.getInstance().setPlayer1Health(mHealth);
            if (mHealth == 0) {
                mLevelCreator.gameOver();
                mCanShot = false;
                mActivity.runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        mBody.setActive(false);
                        setVisible(false);
                        Destroyer.addBody(mBody);
                        Destroyer.addSprite(TankPlayer.this);
                    }
                });
            } else {
                mIsMovable = false;
                mIsKillable = false;
                setVisible(false);
                restorePlayerPosition();
                mActivity.runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        startRespawn(RESPAWN_PLAYER1_X, RESPAWN_PLAYER1_Y);
                    }
                });
            }
        }
    }
}
