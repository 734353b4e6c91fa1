/*
 * Builds the game screen's overlay and drives its pause, armory and end-of-level flows. The
 * constructor loads textures and creates the playfield frame, the counters, the in-game pause
 * switch, a separate pause-panel scene and the message texts, in a fixed order. After
 * construction, setLevelCreator must be called to link the level logic and attach the hidden
 * messages. Pausing flips the paused flag, moves both switch sticks and resets a timer that swaps
 * the engine's scene 0.2 s later. The win and lose messages run scale animations whose final step
 * fires a listener that saves progress and then shows scores or closes the game.
 */
package com.bradevel.controllers;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.bradevel.MyStaff;
import com.bradevel.R;
import com.bradevel.SettingsClass;
import com.bradevel.SoundClass;
import com.bradevel.activity.GameActivity;
import com.bradevel.objects.GradientFontFactory;
import com.bradevel.objects.GradientStrokeFont;
import com.bradevel.objects.TankEnemy;

import org.andengine.engine.Engine;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.CameraScene;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.modifier.IModifier;

public class InterfaceController {
	/**
	 * Each construction overwrites this static, so getInstance returns the most recently built
	 * controller, or null before the first one.
	 */
	private static InterfaceController self;
	
	private Engine mEngine;
	private GameActivity mActivity;
	private LevelCreator levelCreator;
	/**
	 * mScene is the game scene that holds the overlay; mPauseScene is a separate scene holding the
	 * dimmed pause panel, and the engine is switched between the two by the timer handlers.
	 */
	private Scene mScene, mPauseScene;
	private BitmapTextureAtlas mPwAtlas, mPwAtlasButtons;
	private TextureRegion pwBackTexture;
	private TiledTextureRegion pwTextureBack, pwTextureHome; 
	/**
	 * pauseSwitcher and pauseStick sit on the game scene, pwSwitcher and pwStick on the pause
	 * panel; setPauseScene and setGameScene move both sticks together, so the two switches show
	 * the same state.
	 */
	private Sprite pwFoundation, pauseSwitcher, pauseStick, pwSwitcher, pwStick; 
	private ButtonSprite pwBack, pwMenu;
	
	private BitmapTextureAtlas mGfSideAtlas, mGfRoofAtlas, mGfDecorAtlas;	
	private Sprite gfLeftSide, gfRightSide, gfRoofSide, gfBottomSide, gfLeftDecor, gfRightDecor;
	private TextureRegion mGfSideTexture, mGfRoofTexture, mGfDecorTexture;
	private Font mFont;
	private TextureRegion counterTankTexture;
	private Sprite cntTank;
	private CounterButton cntHealth, cntHomeArmor, cntPlayer1, cntPlayer2;
	Rectangle pwBackground;
	
	private Sprite tank;
	private Text txtTank;
	
	/**
	 * Layout values are computed once in initializeDimensions from MyStaff's camera and field
	 * sizes; the create methods read them, so initializeDimensions must run before any of them.
	 */
	private float gfRoofWidth, gfRoofHeight, gfSideWidth, gfSideHeight, gfStartX, gfEndX, gfStartY, gfEndY, gfDecorWidth;
	
	private float tankCounterWidth, tankCounterHeight;
	private float fontSize;
	private BitmapTextureAtlas mTankCounterAtlas;
	
	private BitmapTextureAtlas mPauseSwitcherAtlas;
	private TextureRegion pauseSwitcherTexture, pauseStickTexture;
	/**
	 * pauseStickerX1 and pauseStickerX2 are the stick's x offsets inside a switcher for the paused
	 * (left) and running (right) positions.
	 */
	private float pauseSwitcherWidth, pauseSwitcherHeight, pauseStickWidth, pauseStickHeight,
	 pauseStickerX1, pauseStickerX2, pauseSwitcherX, pauseSwitcherY;
	private float pwWidth, pwHeight, pwBackX, pwMenuX ,pwButtonWidth, pwButtonHeight,pwSwitcherX,pwY;


	private Font pauseFont;
	
	private Text txtPause, txtOff, txtOn;
	private Text txtPwPause, txtPwOff, txtPwOn;
	
	private Text txtLevel, txtWin, txtLose, txtBonus;
	private GradientStrokeFont fontOrange, fontGray, fontBonus;
	private SoundClass soundClass;
	private Armory armory;
	//start properties
	int mHealthPlayer1;
	int mHealthPlayer2;
	/**
	 * Remaining enemy count shown in the tank counter; levelStarted resets it and decEnemy lowers
	 * it.
	 */
	int mEnemiesCount;
	
	/**
	 * Guards switchPause and switchPausePanel, so repeated presses on the same switch do not rerun
	 * the transition or replay the sound.
	 */
	boolean paused = false;
	
	/**
	 * Order matters here. CounterButton.initialize runs before any CounterButton is built. The
	 * timer fields are initialised before this body runs, so they are non-null when registered.
	 * initializeDimensions precedes initializeTextures because mFont uses fontSize.
	 * createPauseElements precedes createPWElements because the panel labels use pauseFont.
	 * createArmory comes last because Armory needs mFont and the CounterButton setup.
	 */
	public InterfaceController(GameActivity activity,Engine engine, Scene mScene, Scene pauseScene, SoundClass sc)
	{
		this.mActivity = activity;
		this.mScene = mScene;
		this.mPauseScene = pauseScene;
		this.mEngine = engine;
		self = this;
		this.soundClass = sc;
		CounterButton.initialize(mActivity);
		// Each handler is registered on the scene it switches away from, so it ticks with that
		// scene's updates.
		mScene.registerUpdateHandler(timer_setpausescene);	
		mPauseScene.registerUpdateHandler(timer_setgamescene);
		initializeDimensions();
		initializeTextures();		
		createGamefieldDecor();
		createCounters();
		createPauseElements();
		createPWElements();
		createInfoText();
		createArmory();
	}
	
	public static InterfaceController getInstance()
	{
		return self;
	}
	
	public TextureRegion getCounterTexture()
	{
		return counterTankTexture;
	}
	
	/**
	 * Builds the centred level, win, lose and bonus texts, each font on its own atlas. The local
	 * fontSize (a fifth of the field dimension) shadows the field of the same name, which keeps
	 * its value from initializeDimensions. Each text sits at y = (CAMERA_HEIGHT - fontSize) / 2
	 * and spans the camera width with centre alignment.
	 */
	private void createInfoText()
	{
		BitmapTextureAtlas fontTexture = new BitmapTextureAtlas(
			      mActivity.getTextureManager(),
			      MyStaff.CAMERA_WIDTH,
			      MyStaff.CAMERA_HEIGHT,
			      TextureOptions.BILINEAR);
		float fontSize = MyStaff.GAMEFIELD_DIMENSION / 5.0f;
		// Stroke width is CAMERA_WIDTH/240 below 600 px and CAMERA_WIDTH/600 otherwise. For
		// example, 480 gives 2 rather than 0.8, and 1200 gives 2.
		fontOrange = GradientFontFactory.createStrokeFromAsset(mActivity.getFontManager(), fontTexture, mActivity.getAssets(), "fonts/menu_font.ttf", fontSize, true, new int[]{Color.parseColor("#fcac27"),Color.parseColor("#cd4d10"),Color.parseColor("#571101")},MyStaff.CAMERA_WIDTH < 600 ? (MyStaff.CAMERA_WIDTH / 240): (MyStaff.CAMERA_WIDTH / 600), Color.parseColor("#e9eaeb"));
		fontOrange.load();
		// Starts with the lose string; showLevel replaces the text before it is ever shown.
		this.txtLevel =  new Text(
				0,
				(MyStaff.CAMERA_HEIGHT- fontSize)/2,
				fontOrange,
				mActivity.getString(R.string.lose),
				mActivity.getString(R.string.lose).length(),
				new TextOptions(AutoWrap.LETTERS, MyStaff.CAMERA_WIDTH,HorizontalAlign.CENTER, 0),
				mActivity.getVertexBufferObjectManager());
		// GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
		this.txtLevel.setBlendFunction(770, 771);
		this.txtWin =  new Text(
				0,
				(MyStaff.CAMERA_HEIGHT- fontSize)/2,
				fontOrange,
				mActivity.getString(R.string.win),
				mActivity.getString(R.string.win).length(),
				new TextOptions(AutoWrap.LETTERS, MyStaff.CAMERA_WIDTH,HorizontalAlign.CENTER, 0),
				mActivity.getVertexBufferObjectManager());
		this.txtWin.setBlendFunction(770, 771);

		
		BitmapTextureAtlas fontTexture1 = new BitmapTextureAtlas(
			      mActivity.getTextureManager(),
			      MyStaff.CAMERA_WIDTH,
			      MyStaff.CAMERA_HEIGHT/3,
			      TextureOptions.BILINEAR);		
		// The lose message's font uses the CAMERA_WIDTH/600 stroke width at every screen size.
		fontGray = GradientFontFactory.createStrokeFromAsset(mActivity.getFontManager(), fontTexture1, mActivity.getAssets(), "fonts/menu_font.ttf", fontSize, true, new int[]{Color.parseColor("#f0f0f0"),Color.parseColor("#c1c1c1"),Color.parseColor("#4d4d4d")},MyStaff.CAMERA_WIDTH / 600, Color.parseColor("#ffffff"));
		fontGray.load();
		this.txtLose =  new Text(
				0,
				(MyStaff.CAMERA_HEIGHT- fontSize)/2,
				fontGray,
				mActivity.getString(R.string.lose),
				mActivity.getString(R.string.lose).length(),
				new TextOptions(AutoWrap.LETTERS, MyStaff.CAMERA_WIDTH,HorizontalAlign.CENTER, 0),
				mActivity.getVertexBufferObjectManager());
	
		this.txtLose.setBlendFunction(770, 771);
		
		BitmapTextureAtlas fontTexture2 = new BitmapTextureAtlas(
			      mActivity.getTextureManager(),
			      MyStaff.CAMERA_WIDTH,
			      MyStaff.CAMERA_HEIGHT/3,
			      TextureOptions.BILINEAR);
		fontSize = MyStaff.GAMEFIELD_DIMENSION / 5.0f;
		fontBonus = GradientFontFactory.createStrokeFromAsset(mActivity.getFontManager(), fontTexture2, mActivity.getAssets(), "fonts/menu_font.ttf", fontSize, true, new int[]{Color.parseColor("#ff6565"),Color.parseColor("#b21818")},MyStaff.CAMERA_WIDTH / 600 , Color.parseColor("#e9eaeb"));
		fontBonus.load();
		// Capacity is fixed at 10 characters rather than taken from the string length.
		this.txtBonus =  new Text(
				0,
				(MyStaff.CAMERA_HEIGHT- fontSize)/2,
				fontBonus,
				mActivity.getString(R.string.bonus),
				10,
				new TextOptions(AutoWrap.LETTERS, MyStaff.CAMERA_WIDTH,HorizontalAlign.CENTER, 0),
				mActivity.getVertexBufferObjectManager());
		this.txtBonus.setBlendFunction(770, 771);

	}
	
	/**
	 * Must run after construction and before any show method. It links the level creator back to
	 * this controller, seeds the player counter from player 1's health and attaches the four
	 * messages hidden at scale 0, so each animation grows them from nothing. The armory panel is
	 * attached after them.
	 */
	public void setLevelCreator(LevelCreator levelCreator)
	{
		this.levelCreator = levelCreator;
		levelCreator.setInterfaceController(this);
		this.cntPlayer1.setValue(levelCreator.getPlayer1().getHealth());
		// The messages are attached here rather than in createInfoText, so they come after every
		// overlay element in the child list and draw on top of it.
		mScene.attachChild(this.txtLevel);
		this.txtLevel.setVisible(false);
		this.txtLevel.setScale(0);
		mScene.attachChild(this.txtBonus);
		this.txtBonus.setVisible(false);
		this.txtBonus.setScale(0);
		mScene.attachChild(this.txtWin);
		this.txtWin.setVisible(false);
		this.txtWin.setScale(0);
		mScene.attachChild(this.txtLose);
		this.txtLose.setVisible(false);
		this.txtLose.setScale(0);		
		armory.setPanel();
	}	
	
	private void createArmory()
	{
		armory = new Armory();
	}
	
	/**
	 * The count resets to a fixed 20, whatever the level number.
	 */
	public void levelStarted()
	{
		mEnemiesCount = 20;
		txtTank.setText(Integer.toString(mEnemiesCount));
	}
	
	public void decEnemy()
	{
		mEnemiesCount--;
		txtTank.setText(Integer.toString(mEnemiesCount));		
	}
	
	/**
	 * Scale up over 0.5 s, hold 0.5 s, then shrink over 0.5 s, for 1.5 s in total. The visible
	 * flag stays true afterwards, but scale 0 hides the text.
	 */
	public void showLevel(int level)
	{
		this.txtLevel.setText(mActivity.getString(R.string.level) + level + "!");
		this.txtLevel.setVisible(true);
		SequenceEntityModifier iemSequence = new SequenceEntityModifier(new ScaleModifier(0.5f, 0,1),new DelayModifier(0.5f),new ScaleModifier(0.5f, 1,0));
		// Removing the finished sequence keeps repeated calls from piling up modifiers on the
		// text.
		iemSequence.setAutoUnregisterWhenFinished(true);
		this.txtLevel.registerEntityModifier(iemSequence);
	}
	
	/**
	 * Same pattern as showLevel, but faster: 0.3 + 0.3 + 0.3 = 0.9 s.
	 */
	public void showBonus()
	{
		this.txtBonus.setVisible(true);
		SequenceEntityModifier iemSequence = new SequenceEntityModifier(new ScaleModifier(0.3f, 0,1),new DelayModifier(0.3f),new ScaleModifier(0.3f, 1,0));
		iemSequence.setAutoUnregisterWhenFinished(true);
		this.txtBonus.registerEntityModifier(iemSequence);
	}
	
	
	/**
	 * Fires only when the final shrink of the win message ends, about 2.3 s after showWin. It
	 * opens the score screen for the current level, detaches the movement controls and stops
	 * player 1's shooting.
	 */
	IEntityModifier.IEntityModifierListener win_modifier_listener = new IEntityModifier.IEntityModifierListener()
	{

		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier,
				IEntity pItem) {
			
		}

		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier,
				IEntity pItem) {
			ScoreSceneController.getInstance().showScores(LevelCreator.currentLevel);
			mActivity.unsetMoveControllerScene();
			LevelCreator.getInstance().getPlayer1().stopShot();
		}
		
	};
	
	/**
	 * Unlocks the next level only when the current level has reached the stored maximum, which
	 * defaults to 1. With a stored 3, winning level 3 stores 4, while winning level 2 leaves 3.
	 */
	public void showWin()
	{
		int maxLevel = SettingsClass.getInt("maxOpenedLevel", 1);
		if(LevelCreator.currentLevel >= maxLevel)
		{
			SettingsClass.setInt("maxOpenedLevel", LevelCreator.currentLevel+1);
		}
		this.txtWin.setVisible(true);
		// The listener sits on the last ScaleModifier rather than on the sequence, so it runs
		// after 0.3 + 1.5 + 0.5 s.
		SequenceEntityModifier iemSequence = new SequenceEntityModifier(new ScaleModifier(0.3f, 0,1),new DelayModifier(1.5f),new ScaleModifier(0.5f, 1,0, win_modifier_listener));
		iemSequence.setAutoUnregisterWhenFinished(true);
		this.txtWin.registerEntityModifier(iemSequence);
	}
	
	/**
	 * Replaces the stored highscore, which defaults to 0, only with a strictly greater score: a
	 * stored 500 stays for a score of 500. It then closes the game.
	 */
	IEntityModifier.IEntityModifierListener lose_modifier_listener = new IEntityModifier.IEntityModifierListener()
	{

		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier,
				IEntity pItem) {
			
		}

		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier,
				IEntity pItem) {
			int highscore = SettingsClass.getInt("highscore", 0);
			if(LevelCreator.getInstance().getPlayer1().getScore() > highscore)
			{
				SettingsClass.setInt("highscore", LevelCreator.getInstance().getPlayer1().getScore());
			}
			mActivity.closeGame();
		}
		
	};
	
	/**
	 * Totals 0.3 + 1.5 + 0.3 = 2.1 s before lose_modifier_listener runs.
	 */
	public void showLose()
	{
		this.txtLose.setVisible(true);
		SequenceEntityModifier iemSequence = new SequenceEntityModifier(new ScaleModifier(0.3f, 0,1),new DelayModifier(1.5f),new ScaleModifier(0.3f, 1,0,lose_modifier_listener));
		iemSequence.setAutoUnregisterWhenFinished(true);
		this.txtLose.registerEntityModifier(iemSequence);
	}
	
	/**
	 * The preference is committed synchronously as soon as the lose animation starts, before the
	 * listener closes the game.
	 */
	public void gameOver()
	{
		soundClass.playSoundLose();
		showLose();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("showAfterLoose", true);
		ed.commit();
		
	}
	
	/**
	 * showCB is posted to the Android UI thread with runOnUiThread; the win animation keeps
	 * running on the engine meanwhile.
	 */
	public void gameWin()
	{
		soundClass.playSoundWin();
		showWin();
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				mActivity.showCB();
			}
			
		});
	}
	
	/**
	 * Only caches the health value; the on-screen counter is set by setLevelCreator and
	 * setPlayer1Health.
	 */
	public void initializeStartData()
	{
		mHealthPlayer1 = LevelCreator.getInstance().getPlayer1().getHealth();
	}
	
	/**
	 * Returns the argument unchanged after storing it and updating the player 1 counter.
	 */
	public int setPlayer1Health(int health)
	{
		mHealthPlayer1 = health;
		cntPlayer1.setValue(mHealthPlayer1);
		return health;
	}
	/**
	 * A one-shot timer (autoReset false). Its first expiry, 0.2 s after the owning scene starts
	 * updating, only sets the flag. After each reset() in setGameScene, the next expiry switches
	 * the engine to the game scene 0.2 s later.
	 */
	TimerHandler timer_setgamescene = new TimerHandler(0.2f, false, new ITimerCallback() {
	    boolean initialized = false;

	    @Override
	    public void onTimePassed(TimerHandler pTimerHandler) {
	        // Swallows the expiry that follows registration, so no switch happens until a reset.
	        if (!initialized) {
	           initialized = true;
	        }
	        else
	        {
	    		mEngine.setScene(mScene);
	        }
	    }
	});
	
	/**
	 * Mirror of timer_setgamescene: after setPauseScene resets it, it switches the engine to the
	 * pause scene.
	 */
	TimerHandler timer_setpausescene = new TimerHandler(0.2f, false, new ITimerCallback() {
	    boolean initialized = false;

	    @Override
	    public void onTimePassed(TimerHandler pTimerHandler) {
	        if (!initialized) {
	           initialized = true;
	        }
	        else
	        {
	    		mEngine.setScene(mPauseScene);
	        }
	        
	    }
	});

	/**
	 * Moves both sticks to the paused position, marks the activity as paused, arms the scene
	 * switch for 0.2 s later and plays the switch sound. It does not touch the paused flag; only
	 * switchPause and switchPausePanel update that.
	 */
	public void setPauseScene()
	{
		pauseStick.setX(pauseStickerX1);
		pwStick.setX(pauseStickerX1);		
		this.mActivity.setCurrentScene(GameActivity.SceneType.PAUSE);
		timer_setpausescene.reset();
		soundClass.playSoundSwitchOn();
	}
	
	/**
	 * Reverse of setPauseScene: sticks go back to the running position and the engine returns to
	 * mScene 0.2 s later.
	 */
	public void setGameScene()
	{
		pwStick.setX(pauseStickerX2);
		pauseStick.setX(pauseStickerX2);
		this.mActivity.setCurrentScene(GameActivity.SceneType.GAME);
		timer_setgamescene.reset();
		soundClass.playSoundSwitchOff();
	}
	
	/**
	 * Called from the in-game switch; does nothing if already paused.
	 */
	private void switchPause()
	{
		if(!paused)
		{
			this.mActivity.setCurrentScene(GameActivity.SceneType.PAUSE);
			setPauseScene();
			paused = true;
		}
	}
	
	/**
	 * Called from the panel's switch and back button; does nothing unless paused.
	 */
	private void switchPausePanel()
	{
		if(paused)
		{
			this.mActivity.setCurrentScene(GameActivity.SceneType.GAME);
			setGameScene();
			paused = false;
		}
	}
	
	/**
	 * Builds the pause overlay on mPauseScene: a full-screen black rectangle at 0.8 alpha, a
	 * centred background sprite, and a switcher, back button, menu button and labels as its
	 * children. Coordinates of the children are relative to pwFoundation, while touch areas are
	 * registered on mPauseScene itself.
	 */
	private void createPWElements()
	{
		float pX = 0;
		float pY = 0;
		float pWidth = MyStaff.CAMERA_WIDTH;
		float pHeight = MyStaff.CAMERA_HEIGHT;
		final VertexBufferObjectManager pOBM = mActivity.getVertexBufferObjectManager();
		this.pwBackground = new Rectangle(pX,pY,pWidth , pHeight, pOBM);
		pwBackground.setColor(0, 0, 0,0.8f);
		mPauseScene.attachChild(this.pwBackground);
		
		// Centres the panel; for example, a 1280-wide camera with a 640-wide panel gives x = 320.
		pX = (MyStaff.CAMERA_WIDTH - pwWidth)/2;
		pY = (MyStaff.CAMERA_HEIGHT - pwHeight)/2;
		pWidth = this.pwWidth;
		pHeight = this.pwHeight;
		TextureRegion pTextureRegion = this.pwBackTexture;
		this.pwFoundation = new Sprite(pX,pY,pWidth , pHeight, pTextureRegion, pOBM);
		mPauseScene.attachChild(this.pwFoundation);
		
		pX = this.pwSwitcherX; 
		pY = this.pwY;
		pWidth = this.pauseSwitcherWidth;
		pHeight = this.pauseSwitcherHeight;
		pTextureRegion = this.pauseSwitcherTexture;
		
		this.pwSwitcher = new Sprite(pX,pY,pWidth , pHeight, pTextureRegion, pOBM){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
				// The switch reacts on press, while the back and menu buttons react on release.
				// Each returns true, which consumes the touch.
				if (pSceneTouchEvent.isActionDown()){
					switchPausePanel();
				}
				return true;
			}
		};
		mPauseScene.registerTouchArea(pwSwitcher);
		pwFoundation.attachChild(this.pwSwitcher);
		
		// The stick starts in the running position and, as a child, is placed relative to the
		// switcher.
		pX = this.pauseStickerX2;
		pY =  0;
		pWidth = this.pauseStickWidth;
		pHeight = this.pauseStickHeight;
		pTextureRegion = this.pauseStickTexture;
		
		this.pwStick = new Sprite(pX,pY,pWidth , pHeight, pTextureRegion, pOBM);
		this.pwSwitcher.attachChild(this.pwStick);
		
		pX = this.pwBackX; 
		pY = this.pwY;
		TiledTextureRegion pTReg = this.pwTextureBack;
		this.pwBack = new ButtonSprite(pX,pY,pTReg,pOBM){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
				if (pSceneTouchEvent.isActionUp()){
					switchPausePanel();
				}
				return true;
			}
		
		};
		mPauseScene.registerTouchArea(pwBack);
		// The ButtonSprite is created at its texture's size and then resized to the computed
		// button size.
		this.pwBack.setSize(this.pwButtonWidth, this.pwButtonHeight);
		pwFoundation.attachChild(this.pwBack);
		
		pX = this.pwMenuX; 
		pY = this.pwY;
		pTReg = this.pwTextureHome;
		this.pwMenu = new ButtonSprite(pX,pY,pTReg,pOBM){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
				if (pSceneTouchEvent.isActionUp()){
					// Leaves the game directly through closeGame, without unpausing first.
					mActivity.closeGame();
				}
				return true;
			}
		};
		mPauseScene.registerTouchArea(pwMenu);
		this.pwMenu.setSize(this.pwButtonWidth, this.pwButtonHeight);
		pwFoundation.attachChild(this.pwMenu);
		
		// Same 2.5%-of-width formula used to size pauseFont, so the label offsets match the
		// in-game switch.
		float fontSize = MyStaff.CAMERA_WIDTH* 0.025f;

		float txtX = this.pwSwitcherX;
		float txtY = this.pwY - fontSize*1.5f;
		Font txtFont = this.pauseFont;
		String txtStr = mActivity.getString(R.string.pause);
		int maxLen = mActivity.getString(R.string.pause).length();
		this.txtPwPause = new Text(txtX, txtY, txtFont, txtStr, maxLen,
				new TextOptions(AutoWrap.LETTERS, this.pauseSwitcherWidth,HorizontalAlign.CENTER, 0), pOBM);
		this.pwFoundation.attachChild(txtPwPause);
		
		// The On label has a small inset from the switcher's left edge and is left-aligned. The
		// Off label starts halfway across and is right-aligned. Each box is 60% of the switcher
		// width.
		txtX = this.pwSwitcherX + MyStaff.CAMERA_WIDTH * 0.005f;
		txtY = this.pwY + fontSize*1.6f;
		txtFont = this.pauseFont;
		txtStr = mActivity.getString(R.string.on);
		maxLen = mActivity.getString(R.string.on).length();
		this.txtPwOn = new Text(txtX, txtY, txtFont, txtStr, maxLen,
				new TextOptions(AutoWrap.LETTERS, this.pauseSwitcherWidth * 0.6f,HorizontalAlign.LEFT, 0), pOBM);
		this.txtPwOn.setColor(0.06f,0.76f,0.95f);
		this.pwFoundation.attachChild(txtPwOn);
		
		txtX = this.pwSwitcherX + this.pauseSwitcherWidth * 0.5f;
		txtY = this.pwY + fontSize*1.6f;
		txtFont = this.pauseFont;
		txtStr = mActivity.getString(R.string.off);
		maxLen = mActivity.getString(R.string.off).length();
		this.txtPwOff = new Text(txtX, txtY, txtFont, txtStr, maxLen,
				new TextOptions(AutoWrap.LETTERS, this.pauseSwitcherWidth * 0.6f,HorizontalAlign.RIGHT, 0), pOBM);
		this.txtPwOff.setColor(0.98f,0.26f,0.34f);
		this.pwFoundation.attachChild(txtPwOff);
	}
	
	/**
	 * Puts the pause switch at the bottom-left of the game scene and creates pauseFont, which
	 * createPWElements reuses.
	 */
	private void createPauseElements()
	{
		pauseSwitcher =  new Sprite(pauseSwitcherX,pauseSwitcherY,pauseSwitcherWidth, pauseSwitcherHeight, pauseSwitcherTexture, mActivity.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
				if (pSceneTouchEvent.isActionDown()){
					switchPause();
				}
				return true;
			}
		
		};
		
		mScene.registerTouchArea(pauseSwitcher);
		mScene.attachChild(pauseSwitcher);
		
		// The stick starts in the running position, relative to the switcher.
		pauseStick = new Sprite(pauseStickerX2,0,pauseStickWidth, pauseStickHeight, pauseStickTexture, mActivity.getVertexBufferObjectManager());
		pauseSwitcher.attachChild(pauseStick);
		
		float fontSize = MyStaff.CAMERA_WIDTH* 0.025f;
		pauseFont = FontFactory.create(mActivity.getFontManager(), mActivity.getTextureManager(), MyStaff.CAMERA_WIDTH, MyStaff.CAMERA_HEIGHT, Typeface.DEFAULT_BOLD, fontSize, true, Color.WHITE);
		pauseFont.load();
		// These texts are scene children; because pauseSwitcherX is 0, their x offsets line up
		// with the switch.
		this.txtPause = new Text(0, pauseSwitcherY - fontSize*1.5f, pauseFont, mActivity.getString(R.string.pause),
				mActivity.getString(R.string.pause).length(),
				new TextOptions(AutoWrap.LETTERS, this.pauseSwitcherWidth,HorizontalAlign.CENTER, 0), mActivity.getVertexBufferObjectManager());
		mScene.attachChild(txtPause);
		// The On and Off texts have a fixed capacity of 10 characters.
		txtOn = new Text(MyStaff.CAMERA_WIDTH * 0.005f, pauseSwitcherY + fontSize*1.6f, pauseFont, mActivity.getString(R.string.on), 10,
				new TextOptions(AutoWrap.LETTERS, pauseSwitcherWidth * 0.6f,HorizontalAlign.LEFT, 0), mActivity.getVertexBufferObjectManager());
		txtOn.setColor(0.06f,0.76f,0.95f);
		mScene.attachChild(txtOn);
		txtOff = new Text(pauseSwitcherWidth * 0.5f, pauseSwitcherY + fontSize*1.6f, pauseFont, mActivity.getString(R.string.off), 10,
				new TextOptions(AutoWrap.LETTERS, pauseSwitcherWidth * 0.6f,HorizontalAlign.RIGHT, 0), mActivity.getVertexBufferObjectManager());
		txtOff.setColor(0.98f,0.26f,0.34f);
		mScene.attachChild(txtOff);
	}
	
	/**
	 * Creates the health and home-armor counters on the left and the player counter, enemy counter
	 * and tank icon on the right.
	 */
	private void createCounters()
	{
		cntHealth = new CounterButton(mActivity, mScene, 0.003f*MyStaff.CAMERA_WIDTH, 0.033f*MyStaff.CAMERA_HEIGHT, CounterButton.ICON_HEALTH, SettingsClass.SETTING_HEALTH);
		mScene.attachChild(cntHealth);
		cntHomeArmor = new CounterButton(mActivity, mScene, 0.003f*MyStaff.CAMERA_WIDTH, 0.17f*MyStaff.CAMERA_HEIGHT, CounterButton.ICON_BASE_ARMOR, SettingsClass.SETTING_HOME_ARMOR);
		mScene.attachChild(cntHomeArmor);
		
		// Right-aligned with a 0.3% margin. For example, a 1000-wide camera and 150-wide counter
		// give x = 1000 - 3 - 150 = 847.
		cntPlayer1 = new CounterButton(mActivity, mScene, MyStaff.CAMERA_WIDTH - 0.003f*MyStaff.CAMERA_WIDTH - CounterButton.getCounterWidth(), 0.033f*MyStaff.CAMERA_HEIGHT, CounterButton.ICON_PLAYER_1, "");
		mScene.attachChild(cntPlayer1);
		// Display only: it shows player 1's health and does not react to touches.
		cntPlayer1.setClickable(false);
		
		// Its width equals tankCounterWidth, so its right edge keeps the same 0.3% margin as the
		// player counter.
		cntTank = new Sprite(MyStaff.CAMERA_WIDTH - 0.003f*MyStaff.CAMERA_WIDTH - CounterButton.getCounterWidth() * 0.6241f, 0.87f * MyStaff.CAMERA_HEIGHT, tankCounterWidth, tankCounterHeight, counterTankTexture, mActivity.getVertexBufferObjectManager());
		mScene.attachChild(cntTank);
		// "10" is a placeholder with capacity for 10 characters; levelStarted writes the real
		// count.
		txtTank = new Text(0,tankCounterHeight /6.5f,mFont,"10",10, new TextOptions(AutoWrap.LETTERS, tankCounterWidth,HorizontalAlign.CENTER, 0), mActivity.getVertexBufferObjectManager());
		txtTank.setColor(MyStaff.TEXT_COLOR_BLACK);
		cntTank.attachChild(txtTank);
		
		// The tank icon sits to the left of the counters: x = CAMERA_WIDTH - counter width - half
		// a block.
		tank = TankEnemy.createTankSprite(mActivity);
		tank.setPosition(MyStaff.CAMERA_WIDTH - CounterButton.getCounterWidth() -  MyStaff.BLOCK_SIZE * 0.5f, 0.87f * MyStaff.CAMERA_HEIGHT);
		mScene.attachChild(tank);
	}
	
	/**
	 * Frames the playfield with side and roof strips, adds decorative strips outside the frame and
	 * a dark band under it.
	 */
	private void createGamefieldDecor()
	{
		// The sides start one roof height above the field and are field dimension + 2 roof heights
		// tall, so they cover the corners.
		gfLeftSide = new Sprite(gfStartX-gfSideWidth, gfStartY - gfRoofHeight, gfSideWidth, gfSideHeight, mGfSideTexture, mActivity.getVertexBufferObjectManager());
		mScene.attachChild(gfLeftSide);
		gfRightSide = new Sprite(gfEndX, gfStartY - gfRoofHeight, gfSideWidth, gfSideHeight, mGfSideTexture, mActivity.getVertexBufferObjectManager());
		mScene.attachChild(gfRightSide);
		gfRightSide.setFlippedHorizontal(true);
		
		gfRoofSide = new Sprite(gfStartX, gfStartY - gfRoofHeight, gfRoofWidth, gfRoofHeight, mGfRoofTexture, mActivity.getVertexBufferObjectManager());
		mScene.attachChild(gfRoofSide);
		// The top strip is the roof texture flipped vertically; the bottom strip uses it
		// unflipped.
		gfRoofSide.setFlippedVertical(true);
		
		
		gfBottomSide = new Sprite(gfStartX, gfEndY, gfRoofWidth, gfRoofHeight, mGfRoofTexture, mActivity.getVertexBufferObjectManager());
		mScene.attachChild(gfBottomSide);
		// The decorative strips run the full camera height just outside the frame, the left one
		// mirrored.
		gfLeftDecor = new Sprite(gfStartX - gfRoofHeight - gfDecorWidth, 0, gfDecorWidth, MyStaff.CAMERA_HEIGHT, mGfDecorTexture, mActivity.getVertexBufferObjectManager());
		mScene.attachChild(gfLeftDecor);
		gfLeftDecor.setFlippedHorizontal(true);
		
		gfRightDecor = new Sprite(gfEndX + gfRoofHeight, 0, gfDecorWidth, MyStaff.CAMERA_HEIGHT  , mGfDecorTexture, mActivity.getVertexBufferObjectManager());
		mScene.attachChild(gfRightDecor);
				
		// A black band at 0.9 alpha, two blocks tall, under the bottom strip; it spans the field
		// plus both side widths.
		Rectangle r = new Rectangle(gfStartX - gfRoofHeight, gfEndY + gfRoofHeight, MyStaff.GAMEFIELD_DIMENSION + gfRoofHeight * 2,  MyStaff.BLOCK_SIZE * 2, mActivity.getVertexBufferObjectManager());
		r.setColor(0, 0, 0,0.9f);
		mScene.attachChild(r);
	}
	
	/**
	 * For example, with a field dimension of 550, the roof and sides are about 20 thick. For a
	 * 1280-wide camera: the switcher is 166.4 wide, the panel 640 wide, and the pause buttons
	 * about 89.5 wide and 92.8 high.
	 */
	private void initializeDimensions()
	{
		gfRoofWidth = MyStaff.GAMEFIELD_DIMENSION;
		gfRoofHeight = gfRoofWidth * 0.036363635f;
		gfSideWidth = gfRoofHeight;
		gfSideHeight = MyStaff.GAMEFIELD_DIMENSION + gfRoofHeight*2;
		gfStartX = (MyStaff.CAMERA_WIDTH - MyStaff.GAMEFIELD_DIMENSION) / 2.0f;
		gfEndX = gfStartX + MyStaff.GAMEFIELD_DIMENSION;
		gfStartY = MyStaff.BLOCKS_OFFSET;
		gfEndY = MyStaff.GAMEFIELD_DIMENSION + MyStaff.BLOCKS_OFFSET;
		gfDecorWidth = MyStaff.CAMERA_HEIGHT * 0.17375f;
		
		fontSize = MyStaff.CAMERA_WIDTH * 0.03f;
		
		tankCounterWidth = CounterButton.getCounterWidth() * 0.6241f;
		tankCounterHeight = tankCounterWidth * 0.8321f;
		
		pauseSwitcherWidth = MyStaff.CAMERA_WIDTH * 0.13f;
		// The cast applies to pauseSwitcherWidth alone, so it is truncated before multiplying:
		// 166.4 becomes 166, giving a height of 74.7. The stick offsets below work the same way:
		// 1.66 and 116.2.
		pauseSwitcherHeight =  (int)pauseSwitcherWidth * 0.45f;
		
		pauseStickWidth = pauseSwitcherWidth * 0.25f;
		pauseStickHeight = pauseStickWidth * 1.7297f;
		pauseStickerX1 = (int)pauseSwitcherWidth * 0.01f;
		pauseStickerX2 = (int)pauseSwitcherWidth * 0.7f;

		pauseSwitcherX = 0;
		pauseSwitcherY = MyStaff.CAMERA_HEIGHT * 0.86375f;
		
		pwWidth = MyStaff.CAMERA_WIDTH * 0.5f;
		// Height scales with width by 410:767, so a 640-wide panel is about 342.1 high.
		pwHeight = pwWidth * 410f / 767f;
		pwBackX =  pwWidth * 0.0964f;
		pwMenuX = pwWidth * 0.769f;
		// Centres the switcher inside the panel: (640 - 166.4) / 2 = 236.8.
		pwSwitcherX = (pwWidth - pauseSwitcherWidth)/2;
		pwY = pwHeight * 0.4f;
		pwButtonWidth = pwWidth * 0.1398f;
		pwButtonHeight = pwButtonWidth * (1.037f);
	}
	
	/**
	 * Each atlas is sized to hold its image at (0,0) and is loaded right away. The switcher atlas
	 * holds the switch and, at x 152, the stick. The button atlas stacks the back and home strips
	 * at y 0 and 111. mFont uses the fontSize field, so initializeDimensions must already have
	 * run.
	 */
	private void initializeTextures()
	{
		mGfSideAtlas = new BitmapTextureAtlas(mActivity.getTextureManager(), 27,768, TextureOptions.BILINEAR);
		mGfSideTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mGfSideAtlas, mActivity, "border_side.png", 0, 0);
		mGfSideAtlas.load();
		
		mGfRoofAtlas = new BitmapTextureAtlas(mActivity.getTextureManager(), 715,26, TextureOptions.BILINEAR);
		mGfRoofTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mGfRoofAtlas, mActivity, "border_roof.png", 0, 0);
		mGfRoofAtlas.load();
		
		mGfDecorAtlas = new BitmapTextureAtlas(mActivity.getTextureManager(), 139,800, TextureOptions.BILINEAR);
		mGfDecorTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mGfDecorAtlas, mActivity, "side.png", 0, 0);
		mGfDecorAtlas.load();
		
		mTankCounterAtlas = new BitmapTextureAtlas(mActivity.getTextureManager(), 88,66, TextureOptions.BILINEAR);
		counterTankTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTankCounterAtlas, mActivity, "counter_back.png", 0, 0);
		mTankCounterAtlas.load();
		mFont = FontFactory.create(mActivity.getFontManager(), mActivity.getTextureManager(), MyStaff.CAMERA_WIDTH / 2, MyStaff.CAMERA_HEIGHT / 2, Typeface.DEFAULT_BOLD, fontSize, true, Color.WHITE);
		mFont.load();
		
		mPauseSwitcherAtlas= new BitmapTextureAtlas(mActivity.getTextureManager(), 194,64, TextureOptions.NEAREST);
		pauseSwitcherTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPauseSwitcherAtlas, mActivity, "switcher.png", 0, 0);
		pauseStickTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPauseSwitcherAtlas, mActivity, "switcher_stick.png", 152, 0);
		mPauseSwitcherAtlas.load();
		
		mPwAtlas = new BitmapTextureAtlas(mActivity.getTextureManager(), 765,409, TextureOptions.BILINEAR);
		pwBackTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPwAtlas, mActivity, "pause_back.png", 0, 0);
		mPwAtlas.load();
		
		mPwAtlasButtons = new BitmapTextureAtlas(mActivity.getTextureManager(), 214,222, TextureOptions.BILINEAR);
		// Splitting each strip into 2 columns by 1 row gives the ButtonSprite its normal and
		// pressed tiles.
		pwTextureBack = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mPwAtlasButtons, mActivity, "pause_buttons_back.png", 0, 0,2,1);
		pwTextureHome = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mPwAtlasButtons, mActivity, "pause_buttons_home.png", 0, 111,2,1);
		mPwAtlasButtons.load();
	}
	
	public void hideArmory()
	{
		armory.hideArmory();
	}
	
	/**
	 * Unloads the atlases and fonts held in fields, including the armory's; the controller should
	 * not be used afterwards.
	 */
	public void destroy()
	{
		mGfSideAtlas.unload();
		mGfRoofAtlas.unload();
		mGfDecorAtlas.unload();
		CounterButton.deinitialize();
		mTankCounterAtlas.unload();
		mPauseSwitcherAtlas.unload();
		
		mPwAtlas.unload();
		mPwAtlasButtons.unload();
		
		fontOrange.unload();
		fontGray.unload();
		fontBonus.unload();
		mFont.unload();
		
		this.armory.destroy();
		this.pauseFont.unload();
	}
	
	/**
	 * Weapon panel toggled by a button on the game scene. It uses the outer mScene, mActivity,
	 * mFont and soundClass, so it can only be built once those are set.
	 */
	class Armory
	{
		private CameraScene armoryScene;
		private BitmapTextureAtlas armoryButtonAtlas, armoryAtlas;
		private Sprite armoryButton; 
		private TextureRegion armoryButtonTexture, armoryTexture;
		private CounterButton cntBulletSpeed, cntBulletsTwo, cntBulletHeavy, cntKillAll, cntGranadeGun, cntSelfArmor;
		private Sprite panel;
		private float panelWidth, panelHeight;
		/**
		 * The button is built first, then the panel, then the child scene that showArmory
		 * attaches.
		 */
		public Armory()
		{
			initializeButton();
			initializeArmoryPanel();
			initializeArmoryScene();
		}
		
		private void initializeArmoryPanel()
		{
			// The panel is 2.5 counters wide and 4 counters high.
			panelWidth = CounterButton.getCounterWidth() * 2.5f;
			panelHeight = CounterButton.getCounterHeight() * 4;
			armoryAtlas = new BitmapTextureAtlas(mActivity.getTextureManager(), 295,173, TextureOptions.BILINEAR);
			armoryTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(armoryAtlas, mActivity, "panel_back.png", 0, 0);
			armoryAtlas.load();
			// Created hidden and not yet attached; setPanel adds it to mScene later.
			panel = new Sprite(MyStaff.CAMERA_WIDTH * 0.5f, MyStaff.CAMERA_HEIGHT * 0.6f, panelWidth, panelHeight, armoryTexture, mActivity.getVertexBufferObjectManager());
			panel.setVisible(false);
			
			// Two columns of three buttons. With counter height h, the rows sit at 0.25h, 1.5h and
			// 2.75h; the second column is shifted right by 1.3 counter widths.
			float left = CounterButton.getCounterHeight() * 0.1f;
			float top = CounterButton.getCounterHeight()* 0.25f;;
			float vPadding = CounterButton.getCounterHeight() * 1.25f;;
			cntBulletSpeed = new CounterButton(mActivity, mScene, left, top, CounterButton.ICON_BULLET_SPEED, SettingsClass.SETTING_SPEED_BULLET);
			panel.attachChild(cntBulletSpeed);
			
			cntBulletsTwo = new CounterButton(mActivity, mScene, left, top + vPadding, CounterButton.ICON_BULLET_TWO, SettingsClass.SETTING_TWO_BULLETS);
			panel.attachChild(cntBulletsTwo);
			
			cntBulletHeavy = new CounterButton(mActivity, mScene, left, top + vPadding*2, CounterButton.ICON_BULLET_HEAVY, SettingsClass.SETTING_HEAVY_BULLET);
			panel.attachChild(cntBulletHeavy);
			
			left += CounterButton.getCounterWidth() * 1.3;
			cntKillAll = new CounterButton(mActivity, mScene, left, top , CounterButton.ICON_KILL_ALL, SettingsClass.SETTING_KILL_ALL);
			panel.attachChild(cntKillAll);
			cntGranadeGun = new CounterButton(mActivity, mScene, left, top + vPadding, CounterButton.ICON_GRANADE_GUN, SettingsClass.SETTING_GRANADE_GUN);
			panel.attachChild(cntGranadeGun);
			
			cntSelfArmor = new CounterButton(mActivity, mScene, left, top + vPadding * 2, CounterButton.ICON_SELF_ARMOR, SettingsClass.SETTING_SELF_ARMOR);
			panel.attachChild(cntSelfArmor);
			
			// The z-index only changes draw order once the parent sorts its children.
			panel.setZIndex(100);
		}
		
		private void initializeButton()
		{
			this.armoryButtonAtlas = new BitmapTextureAtlas(mActivity.getTextureManager(), 189, 111,
					TextureOptions.BILINEAR);
			this.armoryButtonTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
					this.armoryButtonAtlas, mActivity, "clearall_button.png", 0, 0);
			this.armoryButtonAtlas.load();
			float btnWidth = MyStaff.CAMERA_WIDTH * 0.13f;
			// Keeps the 189×111 proportions of the button texture: 166.4 wide gives about 97.7
			// high.
			float btnHeight = 111f * btnWidth / 189f;
			// The button's right edge sits 0.05 button widths from the screen edge.
			armoryButton = new Sprite(MyStaff.CAMERA_WIDTH - 1.05f * btnWidth,0.72f * MyStaff.CAMERA_HEIGHT, btnWidth, btnHeight, armoryButtonTexture, mActivity.getVertexBufferObjectManager()){
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
							pTouchAreaLocalY);
					// Toggles on release and plays the switch sound either way.
					if (pSceneTouchEvent.isActionUp()){
						toggle();
						soundClass.playSoundSwitchOff();
					}
					return true;
				}};
			mScene.attachChild(armoryButton);
			Text text = new Text(0,btnHeight *0.2f,mFont, mActivity.getString(R.string.weapon),
					mActivity.getString(R.string.weapon).length(),
					new TextOptions(AutoWrap.LETTERS, btnWidth,HorizontalAlign.CENTER, 0), mActivity.getVertexBufferObjectManager());
			text.setColor(MyStaff.TEXT_COLOR_RED);
			armoryButton.attachChild(text);
			mScene.registerTouchArea(armoryButton);
		}
		
		private void initializeArmoryScene()
		{
			// The background is disabled, so the game scene stays visible under this child scene.
			armoryScene = new CameraScene(mActivity.mCamera);
			armoryScene.setBackgroundEnabled(false);
		}
		
		/**
		 * The panel's visibility serves as the open or closed state.
		 */
		public void toggle()
		{
			if(panel.isVisible())
				hideArmory();
			else showArmory();
		}
		
		/**
		 * Undoes showArmory: removes the child scene, resumes mScene's updates, restores the
		 * movement controls and hides the panel.
		 */
		public void hideArmory()
		{
			mScene.clearChildScene();
			mScene.setIgnoreUpdate(false);
			mActivity.setMoveControllerScene();
			panel.setVisible(false);
		}
		
		/**
		 * Disables the movement controls, shows the panel, stops mScene from updating its entities
		 * and handlers, and attaches the empty child scene.
		 */
		public void showArmory()
		{
			mActivity.unsetMoveControllerScene();
			panel.setVisible(true);
			mScene.setIgnoreUpdate(true);
			mScene.setChildScene(armoryScene);
		}
		
		public void setPanel()
		{
			// Called from setLevelCreator after the message texts, so the panel is added after
			// them.
			mScene.attachChild(panel);
		}
		
		public void destroy()
		{
			armoryAtlas.unload();
			armoryButtonAtlas.unload();
		}
	}

}
