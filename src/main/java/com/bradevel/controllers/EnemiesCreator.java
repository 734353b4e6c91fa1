/*
 * Runs the enemy waves of a level. initializeLevel fills a queue of twenty tank types from a
 * string resource. startLevel registers a repeating three-second timer that spawns the next queued
 * tank while fewer than the mode's maximum are alive, and levelFinished stops it. Live tanks are
 * tracked until killed, and the level is won once the queue and that list are both empty.
 * getInstance returns the last instance built, and the freeze, kill-all and client helpers act on
 * the tracked tanks.
 */
package com.bradevel.controllers;

import android.util.Log;

import com.bradevel.MyStaff;
import com.bradevel.activity.GameActivity;
import com.bradevel.multiplayer.MultiplayerController;
import com.bradevel.objects.Tank;
import com.bradevel.objects.TankEnemy;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class EnemiesCreator {
	private Scene mScene;
	private GameActivity mActivity;
	private final short ENEMIES_COUNT = 20;
	/**
	 * Tank types still to spawn, consumed from the front.
	 */
	private ArrayList<Integer> tanksCreationList = new ArrayList<Integer>();
	/**
	 * Static, so it is shared by every instance. While set, newly spawned tanks start stopped.
	 * Each new game clears it when it creates its EnemiesCreator.
	 */
	public static boolean mEnemiesFreeze = false;
	private byte mCurrentStartPosition = 0;
	private float[] mStartPositions = new float[3];
	/**
	 * Every tank spawned this level, used for name lookups; killed tanks stay here until
	 * initializeLevel clears it.
	 */
	private ArrayList<TankEnemy> tanksList = new ArrayList<TankEnemy>();
	/**
	 * Tanks currently alive; its size limits spawning and decides the win.
	 */
	private ArrayList<TankEnemy> mTanksList = new ArrayList<TankEnemy>();
	private short mGameMode;
	private boolean stopCreation;
	private LevelCreator mLevelCreator;
	private InterfaceController mInterfaceController;
	private Sprite mGameField;
	private int mMaxEnemiesCount;
	private MultiplayerController multiController;
	private PhysicsWorld mPhysicsWorld;
	private int enemiesCount;
	private static EnemiesCreator self;

	
	public EnemiesCreator(GameActivity activity, Scene scene, PhysicsWorld pw, Sprite gameField,
		short gameMode, LevelCreator lc, InterfaceController ic) {
		mGameField = gameField;
		mGameMode = gameMode;
		mPhysicsWorld = pw;
		// Single player allows four enemies at once; other modes allow six.
		if (mGameMode == GameActivity.MODE_SINGLE) {
			mMaxEnemiesCount = 4;
		}else {
			mMaxEnemiesCount = 6;
		}
		mActivity = activity;
		mScene = scene;
		mStartPositions[0] = 0;
		// Three spawn columns at 0, 12 and 24 block sizes across.
		mStartPositions[1] = 6 * MyStaff.BLOCK_SIZE * 2;
		mStartPositions[2] = 12 * MyStaff.BLOCK_SIZE * 2;
		mLevelCreator = lc;
		mInterfaceController = ic;
		mEnemiesFreeze = false;
		self = this;
	}
	
	public static EnemiesCreator getInstance() {
		return self;
	}
	
	public void enemyKilled(Tank tank) {
		// The tank is removed first, so the win check sees the list without it.
		mTanksList.remove(tank);
		if (isLevelWin()) {
			mInterfaceController.gameWin();
		}
	}
	
	public boolean isLevelWin() {
		return mTanksList.size() == 0 && tanksCreationList.size()==0;
	}
	
	public void setMultiController(MultiplayerController mc) {
		multiController = mc;
	}
	
	public void disableAllBonused() {
		for (int i = 0; i < mTanksList.size(); i++) {
			mTanksList.get(i).setBonused(false);
		}
	}
	
	TimerHandler timer_enemies_creator = new TimerHandler(3, true, new ITimerCallback() {
        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            // Spawns only on a non-client device, while creation is allowed, below the live limit
            // and with tanks still queued.
            if (!MultiplayerController.getInstance().isClient() && !stopCreation && mTanksList.size() < mMaxEnemiesCount && tanksCreationList.size()>0) {
                createNextTank();
            }
        }
    });
	
    public void createNextTank(){
    	// The index advances before it is used, so after startLevel resets it the columns cycle 1,
    	// 2, 0, 1.
    	if (mCurrentStartPosition == 2) {
    		mCurrentStartPosition = 0;
    	}else {
    		mCurrentStartPosition++;
    	}
    	Log.d("MESSAGES", "next tank created");
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
            	// tanks created with 3, 10 or 17 left in the queue carry a bonus
            	boolean bonused = false;
            	if (tanksCreationList.size() == 3 || tanksCreationList.size() == 10 || tanksCreationList.size() == 17) {
            		bonused = true;
            	}
            	TankEnemy tank = TankEnemy.createTank(mStartPositions[mCurrentStartPosition], 0, mActivity, mScene, mGameField, 
            			mPhysicsWorld, EnemiesCreator.this, tanksCreationList.get(0), mLevelCreator, bonused, enemiesCount);
            	
            	// With a full queue of twenty, the bonus carriers are the 4th, 11th and 18th tanks
            	// spawned.
            	if (bonused) {
            		mLevelCreator.clearBonuses();
            	}
            	
                mLevelCreator.addToEntitiesList(tank);
                mTanksList.add(tank);
                
                tank.setRespawnMode();
                
                tanksCreationList.remove(0);
                
                // A tank spawned during a freeze stops at once, like the tanks stopAllTanks
                // already stopped.
                if (mEnemiesFreeze) {
                	tank.stopMove();
                }
                multiController.sendServerEnemyCreation();
                enemiesCount++;
                tanksList.add(tank);
                mLevelCreator.sortGamefield();
            }
        });
    	
    }
    
    public void tankKilled(TankEnemy tank) {
        mInterfaceController.decEnemy();
        mLevelCreator.removeFromEntitiesList(tank);
        mTanksList.remove(tank);
    }
    
    public void killAllTanks() {
    	int index = 0;
    	// The index moves past respawning tanks only, so the loop ends only once every other tank
    	// has left mTanksList.
    	while (mTanksList.size() > index) {
			TankEnemy tank = mTanksList.get(index);
			if (tank.getMode() != Tank.MODE_RESPAWN) {
				tank.tankKilled();
			}else {
				++index;
			}
		}
    }

    public void startAllTanks() {
    	mEnemiesFreeze = false;
    	for (int i=0; i<mTanksList.size(); i++) {
    		TankEnemy tank = mTanksList.get(i);
    		tank.startMove();
    	}
	}
    
	public void stopAllTanks() {
		mEnemiesFreeze = true;
		for (int i=0; i<mTanksList.size(); i++) {
    		TankEnemy tank = mTanksList.get(i);
    		tank.stopMove();
    	}
		// start_move_timer restarts all tanks after fifteen seconds and unregisters itself; on a
		// client its callback does nothing.
		mScene.registerUpdateHandler(start_move_timer);
	}
	
	TimerHandler start_move_timer = new TimerHandler (15, true, new ITimerCallback() {
    	@Override
    	public void onTimePassed(TimerHandler pTimerHandler) {
    		if (!MultiplayerController.getInstance().isClient()) {
    			startAllTanks();
    			mScene.unregisterUpdateHandler(start_move_timer);
    		}
    	}
    });

	
	public void levelFinished() {
		stopCreation = true;
		for (TankEnemy tank : mTanksList) {
			tank.destroy();
		}
		timer_enemies_creator.setAutoReset(false);
    	mScene.unregisterUpdateHandler(timer_enemies_creator);
	}

	public void initializeLevel(int curLevel) {
		// -1 is treated as level 1. Level 3 parses the first twenty comma-separated integers of
		// resource tanksLevel3. Fewer tokens make nextToken throw NoSuchElementException, and a
		// non-number throws NumberFormatException.
		if (curLevel == -1) {
			curLevel = 1;
		}
		tanksCreationList.clear();
		tanksList.clear();
		int tanksListId = mActivity.getResources().getIdentifier("tanksLevel" + curLevel, "string", mActivity.getPackageName());
		String tanksListString = mActivity.getResources().getString(tanksListId);
		StringTokenizer st = new StringTokenizer(tanksListString, ",");
		for (int i=0; i<ENEMIES_COUNT; i++) {
			tanksCreationList.add(Integer.parseInt(st.nextToken()));
		}
	}
	
	public void startLevel() {
		stopCreation = false;
		// Resets spawn numbering and column so that each level starts the same way.
		enemiesCount = 0;
		mCurrentStartPosition = 0;
		timer_enemies_creator.setAutoReset(true);
    	mScene.registerUpdateHandler(timer_enemies_creator);
		LevelCreator.getInstance().getPlayer1().resetKills();
		InterfaceController.getInstance().levelStarted();
	}
	
	private Tank getTankByName(String tankName) {
		// Names containing enemy are matched against tanks spawned this level, and names
		// containing player1 give the local player. Any other name gives null.
		if (tankName.contains("enemy")) {
			for (int i = 0; i < tanksList.size(); i++) {
				TankEnemy tank = tanksList.get(i);
				if (tank.mDescription.equals(tankName)) {
					return tank;
				}
			}
    	}else if (tankName.contains("player1")) {
    		return LevelCreator.getInstance().getPlayer1();
    	}
		return null;
	}
	
	public void clientMakeShot(String tankName) {
		Tank tank = getTankByName(tankName);
    	tank.makeShot();
	}
	
	public void clientSetTankParams(String tankName, int x, int y, int direction) {
		Tank tank = getTankByName(tankName);
		tank.setTankParams(x, y, direction);
	}
	
	public void clientSetTankStop(String tankName, int x, int y, int direction) {
		Tank tank = getTankByName(tankName);
    	// An unknown name is ignored; a known tank is stopped and placed at x, y with the given
    	// direction.
    	if (tank != null) {
    		tank.stopTank();
    		tank.setNewTankPositionByBlocks(x, y, direction);
    	}
	}

	public void destroy() {
	}
	

}
