/*
 * Runs one game session. The launching intent supplies the level, an optional custom level and the
 * multiplayer role. AndEngine is built with a 30 fps cap and multitouch, and a preloader scene is
 * shown while an AsyncTask builds the rest: the interface, a zero-gravity Box2D world, the level,
 * the player, the controls, the enemies, and the multiplayer and score controllers. The game scene
 * is then swapped in. Box2D contacts are routed by the description strings in each body's
 * UnitData, with most handling deferred to the update thread. The levelStarted flag gates player
 * input and the static levelCreated flag gates contact handling.
 */
package com.bradevel.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.bradevel.AppConf;
import com.bradevel.MyStaff;
import com.bradevel.ProgressBar;
import com.bradevel.SettingsClass;
import com.bradevel.SoundClass;
import com.bradevel.controllers.EnemiesCreator;
import com.bradevel.controllers.InterfaceController;
import com.bradevel.controllers.LevelCreator;
import com.bradevel.controllers.ScoreSceneController;
import com.bradevel.multiplayer.MultiplayerController;
import com.bradevel.objects.BlocksFactory;
import com.bradevel.objects.Bullet;
import com.bradevel.objects.CollisionHandler;
import com.bradevel.objects.Destroyer;
import com.bradevel.objects.IBrick;
import com.bradevel.objects.TankPlayer;
import com.bradevel.objects.UnitData;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;
import org.andengine.engine.Engine;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.controls.AnalogOnScreenControl;
import org.andengine.engine.camera.hud.controls.BaseOnScreenControl;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.util.FPSLogger;
import org.andengine.extension.physics.box2d.FixedStepPhysicsWorld;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * BaseGameActivity calls onCreateEngineOptions, onCreateEngine, onCreateResources, onCreateScene
 * and onPopulateScene in that order; resources load only the preloader image, and the game itself
 * is assembled in AsyncTaskLoader.
 */
public class GameActivity extends BaseGameActivity {

	/**
	 * These defaults are replaced in onCreateEngineOptions by the sizes MyStaff computes for the
	 * device.
	 */
	private int CAMERA_WIDTH = 800;
	private int CAMERA_HEIGHT = 1280;
	public Camera mCamera;
	private PhysicsWorld mPhysicsWorld;
	String TAG = "GAME_ACTIVITY";
	private Scene mScene;
	private Scene mPauseScene;
	private InterfaceController interfaceController;
	private EnemiesCreator enemiesCreator;
	private LevelCreator levelCreator;
	private ScoreSceneController scoreController;
	private MultiplayerController multiController;

	/**
	 * The preloader fields live only until loading ends; onPostExecute disposes or unloads them
	 * and sets them to null.
	 */
	private ProgressBar preloaderProgress;
	private BitmapTextureAtlas preloaderAtlas;
	private Sprite preloaderSprite;
	private TextureRegion preloaderTexture;
	private Scene preloaderScene;
	private Scene mScoreScene;
	/**
	 * Created in onCreate but started in onCreateScene; an AsyncTask instance can be executed only
	 * once.
	 */
	private AsyncTaskLoader resourceLoaderTask;

	/**
	 * Assigned by createGameWorld inside the loader task; the fire button, the move controller and
	 * ScoreSceneController all use it.
	 */
	public TankPlayer player1;
	public TankPlayer player2;

	// Bottom screen controller
	private TextureRegion mOnScreenControlBaseTextureRegion;
	private TextureRegion mOnScreenControlKnobTextureRegion;
	private MyController moveController;

	private BitmapTextureAtlas mOnScreenControlTexture;
	private TiledTextureRegion mFireButtonTextureRegion;
	private BitmapTextureAtlas mFireButtonTexture;
	private ButtonSprite fireButton;
	private SoundClass soundClass;
	// Initial position of the move controller
	private float controlX, controlY;
	/**
	 * Set in the MyController constructor; createController reads fireWidth after constructing the
	 * controller, so the button depends on that order.
	 */
	private int knobWidth;
	private int baseWidth;
	private int fireWidth;
	/**
	 * Set true by disableController and false on a new touch down; while it is true,
	 * onControlChange ignores stick movement.
	 */
	public boolean isControllerDisabled = false;
	/**
	 * Comes from the "gameMode" intent extra and is handed to EnemiesCreator; MODE_MULTIPLAYER
	 * also decides isClient.
	 */
	public short gameMode = MODE_SINGLE;
	public final static int MODE_SINGLE = 0;
	public final static int MODE_MULTIPLAYER = 1;
	/**
	 * Stays null when ads are off, which is why the lifecycle methods check it before forwarding.
	 */
	private Chartboost cb;

	// Last direction applied from the move controller
	float prevControlX = 0;
	/**
	 * Holds the last direction actually applied, so the ice rule can tell whether a new direction
	 * differs from it.
	 */
	float prevControlY = 0;

	/**
	 * Set by initializeConstants to 4.5% of the camera width, e.g. 800 gives 36.
	 */
	public static int LEFT_WALL;

	/**
	 * Static, so it keeps its value across activity instances in one process; beginContact ignores
	 * every contact while it is false.
	 */
	public static boolean levelCreated = false;
	public enum SceneType {
		PAUSE, GAME, LOADER, SCORE
	}

	public SceneType currentScene = SceneType.GAME;

	/**
	 * Stores the scene kind only; the engine's active scene is switched separately by
	 * setGameScene, setScoresScene or the loader.
	 */
	public void setCurrentScene(SceneType scene) {
		currentScene = scene;
	}

	/**
	 * Reads the level setup from the intent extras; mCustomLevel keeps its empty default unless a
	 * "customLevel" key is present.
	 */
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		Log.d("LOAD_COUNTER", "onCreate finished");
		if (getIntent().getExtras().keySet().contains("customLevel")) {
			mCustomLevel = getIntent().getExtras().getString("customLevel");
		}
		mLevel = getIntent().getExtras().getInt("level");
		gameMode = (short) this.getIntent().getExtras().getInt("gameMode");
		isServer = this.getIntent().getExtras().getBoolean("isServer");

		// isClient is derived only in multiplayer mode, as the opposite of isServer; in single
		// mode it stays false.
		if (gameMode == MODE_MULTIPLAYER) {
			isClient = isServer == true ? false : true;
		}
		resourceLoaderTask = new AsyncTaskLoader();
		// SettingsClass is initialized before CB() because CB() asks SettingsClass.showAd().
		SettingsClass.initialize(this);
		CB();
	}

	/**
	 * Starts the ad session and caches the more-apps page; an interstitial is cached only when the
	 * stored "start" count exceeds 3 (default 1), so 4 caches one and 3 does not.
	 */
	private void CB() {
		if (SettingsClass.showAd()) {
			cb = Chartboost.sharedChartboost();
			cb.onCreate(this, AppConf.ChartBoostAppId,
					AppConf.ChartBoostSignature, null);
			cb.startSession();
			cb.cacheMoreApps();
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			if (sp.getInt("start", 1) > 3) {
				cb.cacheInterstitial();
			}
		}
	}

	/**
	 * Shows a cached interstitial, then immediately caches the next one so a later call has one
	 * ready.
	 */
	public void showCB() {
		if (SettingsClass.showAd() && cb.hasCachedInterstitial()) {
			Log.i("OLW", "CB!!");
			cb.showInterstitial();
			cb.cacheInterstitial();
		}
	}

	/**
	 * The analytics session and the ad lifecycle follow the activity's visible period, opened here
	 * and closed in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, AppConf.flurryId);
		if (cb != null)
			cb.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		if (cb != null)
			cb.onStop(this);
	}

	/**
	 * Releases the controllers the loader created; the null checks cover an activity destroyed
	 * before loading finished.
	 */
	@Override
	public void onDestroy() {
		if (interfaceController != null)
			interfaceController.destroy();
		if (enemiesCreator != null)
			enemiesCreator.destroy();
		if (levelCreator != null)
			levelCreator.destroy();
		if (multiController != null)
			multiController.destroy();
		if (cb != null)
			cb.onDestroy(this);
		super.onDestroy();
	}

	/**
	 * -1 means no level was given; levelStarted turns -1 into 1.
	 */
	private int mLevel = -1;

	/**
	 * Gates the fire button and the move stick; only levelStarted(int) sets it.
	 */
	private boolean levelStarted = false;

	private String mCustomLevel = "";
	boolean isServer;
	boolean isClient;

	/**
	 * Example: levelStarted(-1) stores 1 and levelStarted(4) stores 4; either way the level-open
	 * sound plays.
	 */
	public void levelStarted(int level) {
		mLevel = level == -1 ? 1 : level;
		levelStarted = true;
		soundClass.playSoundOpenLevel();
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		Log.d("LOAD_COUNTER", "onCreateEngineOptions started");
		MyStaff.calculateScreenParams(this);
		CAMERA_WIDTH = MyStaff.CAMERA_WIDTH;
		CAMERA_HEIGHT = MyStaff.CAMERA_HEIGHT;

		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		final EngineOptions options = new EngineOptions(true,
				ScreenOrientation.LANDSCAPE_SENSOR, new RatioResolutionPolicy(
						CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
		mEngine = new LimitedFPSEngine(options, 30);
		options.getAudioOptions().setNeedsSound(true);
		options.getAudioOptions().setNeedsMusic(true);
		options.getTouchOptions().setNeedsMultiTouch(true);
		// If the multitouch controller cannot be created, the error is only printed and the engine
		// keeps its default touch handling.
		try {
			mEngine.setTouchController(new MultiTouchController());
		} catch (MultiTouchException e) {
			e.printStackTrace();
		}
		Log.d("LOAD_COUNTER", "onCreateEngineOptions finished");
		return options;
	}

	@Override
	public Engine onCreateEngine(EngineOptions pEngineOptions) {
		// The engine built in onCreateEngineOptions, with its frame cap and touch controller.
		return mEngine;
	}

	/**
	 * Called at the start of the loader task, after onCreateEngineOptions has set CAMERA_WIDTH.
	 */
	void initializeConstants() {

		LEFT_WALL = (int) (CAMERA_WIDTH * 0.045);
	}

	/**
	 * Returns null until onCreateResources has run.
	 */
	public SoundClass getSoundClass() {
		return soundClass;
	}

	// Enabling vibrations init
	public void onGameCreated() {
		mEngine.enableVibrator(this);

		super.onGameCreated();
	}

	@Override
	public void onResumeGame() {
		super.onResumeGame();
		levelCreated = true;
	}

	@Override
	public void onPauseGame() {
		super.onPauseGame();
	}

	@Override
	public void onResume() {
		super.onResume();
		mEngine.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mEngine.stop();
	}

	public void closeGame() {
		GameActivity.this.finish();
	}

	/**
	 * SoundClass is created first because BlocksFactory here, and several controllers later, take
	 * it; only the 1280x800 preloader atlas is loaded synchronously.
	 */
	public void onCreateResources(
			OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {

		soundClass = new SoundClass(this, mEngine);
		MyStaff.showMemory(getApplicationContext());
		// Initializing blocks
		BlocksFactory.initialize(this, soundClass);

		this.preloaderAtlas = new BitmapTextureAtlas(this.getTextureManager(),
				1280, 800, TextureOptions.DEFAULT);
		this.preloaderTexture = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.preloaderAtlas, this, "loader.png", 0, 0);
		this.preloaderAtlas.load();
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	/**
	 * Builds the loading screen: a full-camera sprite with GL dithering turned on before each
	 * draw, and a progress bar. With a 1280x800 camera the bar sits at x 320, y 560, is 640 wide
	 * and 53 high (800/15 in integer division).
	 */
	private void createPreloaderScene() {

		this.preloaderScene = new Scene();
		// The preloader needs no entity updates, only drawing.
		this.preloaderScene.setIgnoreUpdate(true);
		this.preloaderSprite = new Sprite(0, 0, MyStaff.CAMERA_WIDTH,
				MyStaff.CAMERA_HEIGHT, this.preloaderTexture,
				this.getVertexBufferObjectManager()) {

			@Override
			protected void preDraw(GLState pGLState, Camera pCamera) {
				super.preDraw(pGLState, pCamera);
				pGLState.enableDither();
			}
		};
		this.preloaderScene.attachChild(this.preloaderSprite);

		preloaderProgress = new ProgressBar(mCamera, CAMERA_WIDTH * 0.25f,
				CAMERA_HEIGHT * .7f, CAMERA_WIDTH * .5f, CAMERA_HEIGHT / 15,
				this);
		preloaderProgress.setBackColor(0, 0.16f, 0.2031f, 0f);
		preloaderProgress.setFrameColor(0.91f, 0.91f, 0.91f, 0.8f);
		preloaderProgress.setProgressColor(0.905f, 0.293f, 0.011f, 0.8f);
		preloaderProgress.setProgress(0f);
		this.preloaderScene.attachChild(preloaderProgress);
	}

	/**
	 * Creates the empty game, pause and score scenes that the loader fills, then hands the
	 * preloader to the engine as the first scene.
	 */
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {
		mScene = new Scene();
		mScene.setBackgroundEnabled(true);
		mScene.setBackground(new Background(0.2343f, 0.2343f, 0.2343f));
		mPauseScene = new Scene();
		mScoreScene = new Scene();

		createPreloaderScene();

		// AsyncTask.execute is posted to the UI thread, where the platform expects an AsyncTask to
		// be started.
		runOnUiThread(new Runnable() {
			public void run() {
				resourceLoaderTask.execute();
			}
		});
		mEngine.setScene(preloaderScene);

		MyStaff.showMemory(getApplicationContext());

		pOnCreateSceneCallback.onCreateSceneFinished(preloaderScene);
		Log.i(TAG, "OnCreateScene finished");
	}

	public void setGameScene() {
		mEngine.setScene(mScene);
	}

	/**
	 * Shows mScoreScene, which ScoreSceneController fills.
	 */
	public void setScoresScene() {
		mEngine.setScene(mScoreScene);
	}

	/**
	 * Called from the loader. Control base and knob share one 289x192 atlas, with the base at x 0
	 * and the knob at x 192. The stick is built at controlX/controlY (default 0,0) with a 0.1 s
	 * update interval and a 200 ms click limit. The fire button uses a two-tile image placed at
	 * 82% of the width and 35% of the height.
	 */
	void createController() {
		mOnScreenControlTexture = new BitmapTextureAtlas(
				this.getTextureManager(), 289, 192,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		this.mOnScreenControlBaseTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mOnScreenControlTexture, this,
						"onscreen_control_base.png", 0, 0);
		this.mOnScreenControlKnobTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mOnScreenControlTexture, this,
						"onscreen_control_knob.png", 192, 0);
		this.mEngine.getTextureManager().loadTexture(
				this.mOnScreenControlTexture);

		moveController = new MyController(controlX, controlY, mCamera,
				this.mOnScreenControlBaseTextureRegion,
				this.mOnScreenControlKnobTextureRegion, 0.1f, 200);

		mFireButtonTexture = new BitmapTextureAtlas(this.getTextureManager(),
				384, 192, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFireButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mFireButtonTexture, this,
						"fireButton.png", 0, 0, 2, 1);
		this.mFireButtonTexture.load();

		fireButton = new ButtonSprite(0.82f * CAMERA_WIDTH, 0.35f
				* CAMERA_HEIGHT, mFireButtonTextureRegion,
				getVertexBufferObjectManager()) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
				// Shots react only after the level has started: a press starts firing, and
				// release, slide-out or cancel stops it. Returning true consumes every touch on
				// the button.
				if (levelStarted) {
					if (pSceneTouchEvent.isActionDown()) {
						player1.startShot();
					}
					if (pSceneTouchEvent.isActionUp()
							|| pSceneTouchEvent.isActionOutside()
							|| pSceneTouchEvent.isActionCancel()) {
						player1.stopShot();
					}
				}
				return true;
			}

		};
		this.fireButton.setSize(fireWidth, fireWidth);

		mScene.attachChild(this.fireButton);
		mScene.registerTouchArea(this.fireButton);
	}

	/**
	 * Re-attaches the stick as the game scene's child scene so it receives touches again.
	 */
	public void setMoveControllerScene() {
		mScene.setChildScene(moveController);

	}

	/**
	 * Only hides and idles the stick; it stays attached as the child scene.
	 */
	public void unsetMoveControllerScene() {
		moveController.disableController();
	}

	/**
	 * doInBackground runs on a worker thread and reports 10 to 100 percent, which onProgressUpdate
	 * applies to the bar on the UI thread. The build order carries dependencies: LevelCreator
	 * needs the physics world, createGameWorld needs LevelCreator, EnemiesCreator needs the
	 * gamefield and interface controller, MultiplayerController needs enemiesCreator, and
	 * ScoreSceneController needs player1.
	 */
	public class AsyncTaskLoader extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onProgressUpdate(Integer... currentProgress) {
			preloaderProgress.setProgress(currentProgress[0]);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			initializeConstants();
			this.publishProgress(10);
			interfaceController = new InterfaceController(GameActivity.this,
					mEngine, mScene, mPauseScene, soundClass);

			// 30 fixed steps per second, zero gravity, sleeping bodies allowed, 4 velocity and 3
			// position iterations; the world steps as an update handler of mScene.
			mPhysicsWorld = new FixedStepPhysicsWorld(30, new Vector2(0, 0),
					true, 4, 3);
			mScene.registerUpdateHandler(mPhysicsWorld);
			mPhysicsWorld.setContactListener(contactListener());
			Log.i(TAG, "mPhysicsWorld created");
			this.publishProgress(22);
			levelCreator = new LevelCreator(GameActivity.this, mScene, mEngine,
					mPhysicsWorld, mCamera);
			this.publishProgress(30);

			createGameWorld();

			this.publishProgress(35);
			createController();
			this.publishProgress(50);
			enemiesCreator = new EnemiesCreator(GameActivity.this, mScene,
					mPhysicsWorld, levelCreator.getGamefield(), gameMode,
					levelCreator, interfaceController);
			this.publishProgress(72);
			interfaceController.initializeStartData();

			this.publishProgress(83);
			multiController = new MultiplayerController(enemiesCreator,
					GameActivity.this, isServer, isClient);
			// A non-empty custom level takes precedence; otherwise the numbered level from the
			// intent is built.
			if (mCustomLevel != null && !mCustomLevel.equals(""))
				levelCreator.createCustomLevel(mCustomLevel);
			else
				levelCreator.createLevel(mLevel);
			scoreController = new ScoreSceneController(GameActivity.this,
					mScoreScene, soundClass, player1);
			mEngine.registerUpdateHandler(new FPSLogger());
			MyStaff.showMemory(getApplicationContext(), "SCENE CREATED");
			this.publishProgress(100);
			// The Boolean result is not used by onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mEngine.setScene(mScene);
			runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					preloaderSprite.detachSelf();
					preloaderProgress.detachSelf();
					try {
						preloaderSprite.dispose();
						preloaderProgress.dispose();
						preloaderSprite = null;
						preloaderProgress = null;
					} catch (Exception e) {

					}
				}
			});

			preloaderScene = null;
			preloaderAtlas.unload();
			preloaderAtlas = null;
			preloaderTexture = null;
			System.gc();
			MyStaff.showMemory(getApplicationContext());
		}
	}

	/**
	 * Only beginContact does any work; the other three callbacks are empty.
	 */
	private ContactListener contactListener() {
		return new ContactListener() {

			@Override
			public void beginContact(Contact contact) {

				// Every contact is ignored until levelCreated is true.
				if (levelCreated ) {
					Log.d("CONTACT", "begin contact1 ");
					final Fixture fixture1 = contact.getFixtureA();
					final Fixture fixture2 = contact.getFixtureB();

					if (fixture1 != null && fixture2 != null) {
						final Body body1 = fixture1.getBody();
						final Body body2 = fixture2.getBody();

						if (body1 != null && body2 != null) {
							final UnitData data1 = (UnitData) body1
									.getUserData();
							final UnitData data2 = (UnitData) body2
									.getUserData();
							// Routing matches substrings of the two descriptions, and the order of
							// the checks decides the branch. A pair that contains "tank" on both
							// sides always takes the first branch. Immediate begin* handlers run
							// inside the physics step, and the main handlers are posted with
							// runOnUpdateThread so bodies are not changed while Box2D is stepping.
							final String descr1 = data1.getDescription();
							final String descr2 = data2.getDescription();
							if (descr1.contains("tank")
									&& descr2.contains("tank")) {
								CollisionHandler.beginCollidesTankAndTank(data1,
										data2);
								runOnUpdateThread(new Runnable() {

									@Override
									public void run() {
										CollisionHandler.collidesTankAndTank(
												data1, data2);
									}
								});
							} else if ((descr1.contains("wall") && descr2
									.contains("tank"))
									|| (descr1.contains("tank") && descr2
											.contains("wall"))) {
								runOnUpdateThread(new Runnable() {

									@Override
									public void run() {
										CollisionHandler.collidesWallAndTank(
												data1, data2);
									}
								});
							} else if ((descr1.contains("bound") && descr2
									.contains("tank"))
									|| (descr1.contains("tank") && descr2
											.contains("bound"))) {
								runOnUpdateThread(new Runnable() {

									@Override
									public void run() {
										CollisionHandler.collidesWallAndTank(
												data1, data2);
									}
								});
							} else if (descr2.equals("bullet")
									&& descr1.equals("bullet")) {
								CollisionHandler.beginCollidesBulletAndBullet(
										data1, data2);
								runOnUpdateThread(new Runnable() {

									@Override
									public void run() {
										CollisionHandler
												.collidesBulletAndBullet(data1,
														data2);
									}
								});

							} else if ((descr1.contains("bullet") && descr2
									.contains("tank"))
									|| (descr1.contains("tank") && descr2
											.contains("bullet"))) {
								CollisionHandler.beginCollidesBulletAndTank(
										data1,
										data2);
								runOnUpdateThread(new Runnable() {

									@Override
									public void run() {
										CollisionHandler.collidesBulletAndTank(
												data1, data2);
									}
								});

							} else {
								// Reached by bullet contacts with anything other than a tank or
								// another bullet, where the bullet's description is exactly
								// "bullet". These cases run immediately instead of being deferred.
								// A bound makes the bullet explode; a wall also passes the bullet
								// to the brick when the wall has an object; home calls hitHome.
								if (descr2.equals("bullet")
										|| descr1.equals("bullet")) {
									UnitData bullet;
									UnitData notBullet;
									if (descr1.equals("bullet")) {
										bullet = data1;
										notBullet = data2;
									} else {
										bullet = data2;
										notBullet = data1;
									}
									// Assumes the bullet body's UnitData object is a Bullet.
									final Bullet b = ((Bullet) bullet.getObject());

									if (notBullet.getDescription()
											.equals("bound")) {
										b.doBulletBang();

										return;

									}
									if (notBullet.getDescription().contains("wall")) {
										b.doBulletBang();
										if (notBullet.getObject() != null) {
											((IBrick) notBullet.getObject())
													.makeWallBang(b);
											Log.d("CONTACT", "begin contact2 "
													+ descr1 + "+" + descr2);
										}
										return;
									}
									if ((descr1.contains("bullet") && descr2
											.contains("home"))
											|| (descr1.contains("home") && descr2
													.contains("bullet"))) {
										levelCreator.hitHome();
										return;
									}
								}
								// Only a body whose description contains "tank player" collects a
								// bonus. The check is also reached for non-bullet pairs that no
								// earlier branch matched.
								if ((descr1.contains("tank player") && descr2
										.contains("bonus"))
										|| (descr1.contains("bonus") && descr2
												.contains("tank player"))) {
									runOnUpdateThread(new Runnable() {

										@Override
										public void run() {
											CollisionHandler.collidesTankAndBonus(
													data1,
													data2);
										}
									});
								}
							}
						}
					}
				}
			}

			@Override
			public void endContact(Contact contact) {

			}

			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {

			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {

			}
		};
	}

	// Controller that used with moving tank
	class MyController extends AnalogOnScreenControl {

		/**
		 * Builds the floating movement stick. The listener maps stick values beyond ±0.2 to ±1 and
		 * then zeroes the smaller axis, giving four directions. For example (0.5, -0.7) becomes
		 * (1, -1) and then (0, -1); a tie keeps X; (0.1, 0.1) becomes (0, 0) and stops the tank.
		 */
		public MyController(
				float pX,
				float pY,
				Camera pCamera,
				ITextureRegion pControlBaseTextureRegion,
				ITextureRegion pControlKnobTextureRegion,
				float pTimeBetweenUpdates,
				long pOnControlClickMaximumMilliseconds) {
			super(
					pX,
					pY,
					pCamera,
					pControlBaseTextureRegion,
					pControlKnobTextureRegion,
					pTimeBetweenUpdates,
					pOnControlClickMaximumMilliseconds,
					GameActivity.this.getVertexBufferObjectManager(),
					new IAnalogOnScreenControlListener() {

						@Override
						public void onControlChange(
								final BaseOnScreenControl pBaseOnScreenControl,
								final float pValueX, final float pValueY) {
							if (!levelStarted) {
								return;
							}
							if (!isControllerDisabled) {
								float dX = 0;
								float dY = 0;
								if (pValueX > 0.2)
									dX = 1;
								else if (pValueX < -.2)
									dX = -1;
								if (pValueY > 0.2)
									dY = 1;
								else if (pValueY < -.2)
									dY = -1;

								if (Math.abs(pValueX) < Math.abs(pValueY))
									dX = 0;
								else
									dY = 0;

								// On ice a changed direction is only applied sometimes
								if (player1.isOnIce
										&& !(dX == prevControlX && dY == prevControlY)
										&& new Random().nextInt(20) > 5) {
									return;
								}
								if (dX == 0 && dY == 0) {
									player1.stopTank();
								} else {
									player1.move();
								}
								prevControlX = dX;
								prevControlY = dY;
								player1.doControl((int) dX, (int) dY);
							}

						}

						@Override
						public void onControlClick(
								AnalogOnScreenControl pAnalogOnScreenControl) {
						}
					});

			// With a 1280-wide camera the base is 264, the fire button 233 and the knob 79 pixels
			// wide.
			baseWidth = (int) (MyStaff.CAMERA_WIDTH * 0.20625f);
			fireWidth = (int) (baseWidth * 0.8854f);
			knobWidth = (int) (baseWidth * 0.3f);
			this.getControlBase().setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			this.getControlKnob().setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);

			this.getControlBase().setAlpha(0.8f);

			// The constructor also attaches the control as the game scene's child scene, so a
			// stick exists as soon as createController returns.
			mScene.registerTouchArea(this.getControlKnob());

			this.getControlBase().setSize(baseWidth, baseWidth);
			this.getControlKnob().setSize(knobWidth, knobWidth);
			mScene.setChildScene(this);
		}

		/**
		 * Letting go of the knob hides the whole stick.
		 */
		@Override
		protected void onHandleControlKnobReleased() {
			super.onHandleControlKnobReleased();
			disableController();
		}

		/**
		 * Recentres the knob, stops the player's movement input and parks base and knob at (-1000,
		 * -1000), off screen, until the next touch down.
		 */
		private void disableController() {
			if (moveController != null)
				moveController.refreshControlKnobPosition();
			isControllerDisabled = true;
			player1.doControl(0, 0);
			this.getControlBase().setPosition(-1000, -1000);
			this.getControlKnob().setPosition(-1000, -1000);
		}

		/**
		 * Touches on the right half return false so other touch areas, such as the fire button,
		 * can handle them. A release always hides the stick and is consumed only inside the band
		 * from 30% to 75% of the height. A press left of 30% of the base width, or outside that
		 * band, is ignored; otherwise the base is centred under the finger. For example, on
		 * 1280x800 presses are accepted for y from 240 to 600 and x from 79.2 up to 640. Moves are
		 * consumed without further handling here.
		 */
		@Override
		public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
			float pX = pSceneTouchEvent.getX();
			float pY = pSceneTouchEvent.getY();
			if (pX > CAMERA_WIDTH / 2) {
				return false;
			}
			if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent
					.isActionOutside() || pSceneTouchEvent.isActionCancel()) {
				disableController();
				if (pY < MyStaff.CAMERA_HEIGHT * .3 ||
						pY > CAMERA_HEIGHT * .75)
					return false;
				else
					return true;
			}
			if (pSceneTouchEvent.isActionDown()) {
				if (pX < baseWidth * .3f || pY < MyStaff.CAMERA_HEIGHT * .3 ||
						pY > CAMERA_HEIGHT * .75f)
					return false;
				// The base position subtracts the control's scene centre, so the stick lands under
				// the finger in scene coordinates.
				this.getControlBase().setPosition(
						pX
								- moveController.getSceneCenterCoordinates()[0]
								- baseWidth / 2,
						pY
								- moveController.getSceneCenterCoordinates()[1]
								- baseWidth / 2);
				this.refreshControlKnobPosition();
				isControllerDisabled = false;
				onHandleControlBaseTouched(pSceneTouchEvent,
						pSceneTouchEvent.getX() - 64, pSceneTouchEvent.getY() - 64);
				return super.onSceneTouchEvent(pScene, pSceneTouchEvent);
			} else
				return true;
		}

	}

	/**
	 * Nothing is added here; the loader task fills the game scene.
	 */
	public void onPopulateScene(Scene pScene,
			OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		pOnPopulateSceneCallback.onPopulateSceneFinished();

	}

	/**
	 * Creates player1 from the level creator at z-index 0 in respawn mode, gives Destroyer the
	 * physics world, and calls Destroyer.destroy() on every update of the game scene.
	 */
	void createGameWorld() {
		player1 = levelCreator.createPlayer1();
		player1.setZIndex(0);
		player1.setRespawnMode();
		Destroyer.initialize(this, mPhysicsWorld);

		mScene.registerUpdateHandler(new IUpdateHandler() {

			public void reset() {
			}

			public void onUpdate(float pSecondsElapsed) {
				Destroyer.destroy();
			}
		});
	}

}
