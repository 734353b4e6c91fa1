/*
 * Links the game screen to whichever Bluetooth service is running, sending game events as JSON
 * text and applying the ones received. The server side sends enemy creation, shots and tank moves,
 * and the client sends only CLIENT_SCENE_CREATED. When the server gets that, it waits for its own
 * level, starts it and replies with START LEVEL. The client then starts its own level, so both
 * begin together.
 */
package com.bradevel.multiplayer;

import com.bradevel.activity.GameActivity;
import com.bradevel.controllers.EnemiesCreator;
import com.bradevel.controllers.LevelCreator;

public class MultiplayerController {
	private EnemiesCreator enemiesCreator;
	private GameActivity mActivity;

	private boolean mIsServer=false,mIsClient=false;

	private ServerService serverService;
	private ClientService clientService;

	/**
	 * The last controller built; getInstance returns null until the first construction.
	 */
	private static MultiplayerController self=null;

	public MultiplayerController(EnemiesCreator _enemiesCreator,GameActivity _gameActivity,
								 boolean isServer,boolean isClient) {
		enemiesCreator=_enemiesCreator;
		mActivity=_gameActivity;
		mIsServer=isServer;
		mIsClient=isClient;

		// берем запущенный сервис
		clientService=ClientService.mService;
		// Services pick up the controller only if they already exist now. Until setController
		// runs, their input loops do not read.
		if (clientService!=null)
			clientService.setController(this);

		serverService=ServerService.mService;
		if (serverService!=null)
			serverService.setController(this);

		self=this;
		enemiesCreator.setMultiController(this);
	}

	public static MultiplayerController getInstance() {
		return self;
	}

	public boolean isServer() {
		return mIsServer;
	}

	public boolean isClient() {
		return mIsClient;
	}

	public void sendServerEnemyCreation() {
		if (isServer())
		serverService.sendMessage(new Message("CREATE ENEMY","",0,0,0,0).toString());
	}
	/**
	 * This has no isServer guard. It is reached from WaitSceneCreatedThread, which runs after a
	 * CLIENT_SCENE_CREATED arrives.
	 */
	public void sendServerStartLevel() {
		serverService.sendMessage(new Message("START LEVEL","",0,0,0,0).toString());
	}

	public void sendServerMakeShot(String tankName) {
		if (isServer())
		serverService.sendMessage(new Message("MAKE_SHOT",tankName,0,0,0,0).toString());
	}
	/**
	 * The direction travels in param1, and parseCommand hands param1 back as the direction.
	 */
	public void sendTankParams(String tankName,int x,int y,int dir) {
		if (isServer())
		serverService.sendMessage(new Message("SET_TANK_PARAMS",tankName,x,y,dir,0).toString());
	}
	public void sendTankStop(String tankName,int x,int y,int dir) {
		if (isServer())
		serverService.sendMessage(new Message("SET_TANK_STOP",tankName,x,y,dir,0).toString());
	}

	public void sendClientSceneCreated() {
		if (mIsClient)
		clientService.sendMessage(new Message("CLIENT_SCENE_CREATED","",0,0,0,0).toString());
	}
	public void createNextEnemy() {
		// Enemy creation is posted to the update thread, not run on the caller's input thread.
		mActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				enemiesCreator.createNextTank();
			}
		});
	}

	/**
	 * Runs on a service's input thread. Most handlers are posted to the game's update thread, but
	 * START LEVEL runs directly here. Unknown types are ignored.
	 */
	void parseCommand(String receivedMessage) {
		// Read fields are parsed from the text, not taken from the JSON keys.
		final Message message=new Message(receivedMessage);

		if (message.type.equals("CREATE ENEMY")) {
			createNextEnemy();
		}
		else if (message.type.equals("CLIENT_SCENE_CREATED")) {
			// ждем создания своей сцены в отдельном потоке
			new WaitSceneCreatedThread().start();
		}
		else if (message.type.equals("START LEVEL")) {
			LevelCreator.getInstance().startLevel(LevelCreator.currentLevel);
		}
		else if (message.type.equals("MAKE_SHOT")) {
			mActivity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					enemiesCreator.clientMakeShot(message.objectName);
				}
			});
		}
		else if (message.type.equals("SET_TANK_PARAMS")) {
			mActivity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					enemiesCreator.clientSetTankParams(message.objectName,message.x,message.y,message.param1);
				}
			});
		}
		else if (message.type.equals("SET_TANK_STOP")) {
			mActivity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					enemiesCreator.clientSetTankStop(message.objectName,message.x,message.y,message.param1);
				}
			});
		}
	}

	/**
	 * This polls GameActivity.levelCreated. wait(100) holds the enemiesCreator monitor, so a
	 * notify on it wakes the thread early; otherwise it rechecks every 100 ms. An interrupt is
	 * only logged, and the loop keeps waiting.
	 */
	private class WaitSceneCreatedThread extends Thread {
		public void run() {
			while (!GameActivity.levelCreated) {
				try {
					synchronized (enemiesCreator) {
						enemiesCreator.wait(100);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// сцена готова уже. начинаем!
			LevelCreator.getInstance().startLevel(LevelCreator.currentLevel);
			sendServerStartLevel();
		}
	}

	/**
	 * Each attached service's closeConnection also calls stopSelf on it.
	 */
	public void destroy() {
		if (clientService!=null)
			clientService.closeConnection();
		if (serverService!=null)
			serverService.closeConnection();
	}
}
