/*
 * Shows a paged level-select screen built on the AndEngine game activity lifecycle. The engine
 * options are built first, then textures and fonts are loaded, then the scene is built with 35
 * level tiles in pages of ten, left and right arrows, and a page indicator. Each tile reads the
 * highest opened level from settings to pick a locked or open look, and touching an open tile
 * starts a game at that level. On resume the lock states are read again and an interstitial ad may
 * be shown once. Analytics and ad sessions follow the activity's start, stop and destroy calls.
 */
package com.bradevel.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.bradevel.AppConf;
import com.bradevel.MyStaff;
import com.bradevel.R;
import com.bradevel.SettingsClass;
import com.bradevel.SoundClass;
import com.bradevel.objects.GradientFontFactory;
import com.bradevel.objects.GradientStrokeFont;

import java.util.ArrayList;

import org.andengine.engine.Engine;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.controller.SingleTouchController;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.IGameInterface;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.HorizontalAlign;

public class LevelMapActivity extends BaseGameActivity {
	/**
	 * Placeholder sizes only: initializeDimensions replaces both from MyStaff before the camera,
	 * textures or scene use them.
	 */
	private int CAMERA_WIDTH = 800;
	private int CAMERA_HEIGHT = 1280;

	// ===========================================================
	// Fields
	// ===========================================================
	private Scene mScene;
	private SoundClass mSoundClass;

	private ButtonSprite leftThumb;
	private ButtonSprite rightThumb;

	private TiledSprite switcher;
	/**
	 * Set in initializeDimensions; itemHeight keeps the 200x244 tile ratio of item_back.png.
	 */
	private float itemWidth, itemHeight;

	private Camera mCamera;

	private BitmapTextureAtlas backgroundAtlas;
	private TextureRegion backgroundTexture;
	private Sprite background;

	private BitmapTextureAtlas thumbAtlas;
	private TiledTextureRegion thumbTexture;
	private BitmapTextureAtlas switcherAtlas;
	private TiledTextureRegion switcherTexture;

	private BitmapTextureAtlas itemAtlas;
	private TiledTextureRegion itemTexture;

	private GradientStrokeFont fontGrayLarge, fontGraySmall;

	/**
	 * Holds all level tiles in level order, so index i is level i+1; refreshLevels and showPage
	 * depend on that order.
	 */
	private ArrayList<LevelItem> itemsList = new ArrayList<LevelItem>();
	/**
	 * One-based page number; page p shows items (p-1)*10 up to p*10-1 and uses switcher tile p-1.
	 */
	private int currentPage = 1;

	/**
	 * Tile index 0 is open, 1 is pressed and 2 is locked, matching the three columns of
	 * item_back.png.
	 */
	private class LevelItem extends TiledSprite {
		private Text txtLevel;
		private int mLevel;

		public LevelItem(final float pX, final float pY, ITiledTextureRegion pTiledTextureRegion,
				VertexBufferObjectManager vertexBufferObjectManager) {
			super(pX, pY, pTiledTextureRegion, vertexBufferObjectManager);
		}

		/**
		 * Must run after the fonts are loaded and mScene exists, since it uses both.
		 */
		public void initializeItem(int level) {
			boolean lockState = true;
			mLevel = level;
			// A level is open when it is at most maxOpenedLevel, which defaults to 1 so level 1 is
			// always playable.
			if (SettingsClass.getInt("maxOpenedLevel", 1) >= level)
				lockState = false;
			setSize(itemWidth, itemHeight);
			// Levels 1 to 9 use fontGrayLarge and two-digit levels use fontGraySmall; both fonts
			// have the same size and differ only in their last color.
			if (level < 10) {
				txtLevel = new Text(0, itemHeight / 5.0f, fontGrayLarge, Integer.toString(level),
						Integer.toString(level).length(), new TextOptions(AutoWrap.LETTERS, itemWidth,
								HorizontalAlign.CENTER, 0), this.getVertexBufferObjectManager());
			}
			else {
				txtLevel = new Text(0, itemHeight / 5.0f, fontGraySmall, Integer.toString(level),
						Integer.toString(level).length(), new TextOptions(AutoWrap.LETTERS, itemWidth,
								HorizontalAlign.CENTER, 0), this.getVertexBufferObjectManager());
			}
			if (lockState) {
				txtLevel.setVisible(false);
				setCurrentTileIndex(2);
			}
			else {
				setCurrentTileIndex(0);
			}
			attachChild(txtLevel);
			// This registration is undone by showPage, which first unregisters every item and then
			// registers only the shown page.
			mScene.registerTouchArea(this);
		}

		public Text getLevelText() {
			return txtLevel;
		}

		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
			boolean result = false;
			super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			// tile 2 marks a locked level
			if (getCurrentTileIndex() != 2) {
				// Press gives sound and the pressed tile; release starts the game, so a finished
				// tap is a down followed by an up.
				if (pSceneTouchEvent.isActionDown()) {
					mSoundClass.playSoundSwitchOn();
					mSoundClass.playSoundBaloon();
					setCurrentTileIndex(1);
				}
				if (pSceneTouchEvent.isActionUp()) {
					MyStaff.startSingleGame(getApplicationContext(), mLevel);
					setCurrentTileIndex(0);
					// Only the release reports the touch as handled.
					result = true;
				}
			}
			return result;
		}
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	private void refreshLevels() {
		// counter follows list position, so it equals the level of each item.
		int counter = 1;
		// Run on resume so levels opened while playing show as open; if the list is still empty
		// the loop does nothing.
		for (LevelItem item : itemsList) {
			boolean lockState = false;
			if (SettingsClass.getInt("maxOpenedLevel", 1) < counter)
				lockState = true;
			if (lockState) {
				item.getLevelText().setVisible(false);
				item.setCurrentTileIndex(2);
			}
			else {
				item.getLevelText().setVisible(true);
				item.setCurrentTileIndex(0);
			}
			counter++;
		}
	}

	// Chartboost
	private Chartboost cb;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before loadTextures so the names there resolve under gfx/levelmap/; the fonts are
		// read through getAssets with their own path.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/levelmap/");

		MyStaff.calculateScreenParams(this);
		SettingsClass.initialize(this);

		CB();
	}

	private void CB() {
		cb = Chartboost.sharedChartboost();
		// Must run in onCreate so cb is set before onStart, onResume and showCB use it.
		cb.onCreate(this, AppConf.ChartBoostAppId, AppConf.ChartBoostSignature, null);
		cb.startSession();
	}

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

	private void loadTextures() {
		// Each atlas matches the size of its image; the tiled regions are split into equal columns
		// and rows, for example 178x382 in 2 columns gives 89x382 arrow tiles.
		backgroundAtlas = new BitmapTextureAtlas(this.getTextureManager(), 1100, 688, TextureOptions.BILINEAR);
		backgroundTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundAtlas, this,
				"background.png", 0, 0);
		backgroundAtlas.load();

		thumbAtlas = new BitmapTextureAtlas(this.getTextureManager(), 178, 382, TextureOptions.BILINEAR);
		thumbTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(thumbAtlas, this,
				"button_switch.png", 0, 0, 2, 1);
		thumbAtlas.load();

		switcherAtlas = new BitmapTextureAtlas(this.getTextureManager(), 228, 92, TextureOptions.BILINEAR);
		switcherTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(switcherAtlas, this,
				"switcher.png", 0, 0, 1, 4);
		switcherAtlas.load();

		itemAtlas = new BitmapTextureAtlas(this.getTextureManager(), 600, 244, TextureOptions.BILINEAR);
		itemTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(itemAtlas, this, "item_back.png", 0,
				0, 3, 1);
		itemAtlas.load();

		// Uses CAMERA_HEIGHT after initializeDimensions has set it, since onCreateEngineOptions
		// runs before onCreateResources.
		float textSize = CAMERA_HEIGHT / 14.0f;

		// Each font gets its own square atlas one third of the screen height per side.
		BitmapTextureAtlas fontTexture = new BitmapTextureAtlas(getTextureManager(), MyStaff.CAMERA_HEIGHT / 3,
				MyStaff.CAMERA_HEIGHT / 3, TextureOptions.BILINEAR);
		fontGrayLarge = GradientFontFactory.createStrokeFromAsset(getFontManager(), fontTexture, this.getAssets(),
				"fonts/levelmap_font.ttf", textSize, true, new int[] { Color.parseColor("#ffffff"),
						Color.parseColor("#777777"), Color.parseColor("#ffffff"), Color.parseColor("#999999") }, 1,
				Color.parseColor("#ffffff"));
		fontGrayLarge.load();

		BitmapTextureAtlas fontTextureSmall = new BitmapTextureAtlas(getTextureManager(), MyStaff.CAMERA_HEIGHT / 3,
				MyStaff.CAMERA_HEIGHT / 3, TextureOptions.BILINEAR);
		fontGraySmall = GradientFontFactory.createStrokeFromAsset(getFontManager(), fontTextureSmall, this.getAssets(),
				"fonts/levelmap_font.ttf", textSize, true,
				new int[] { Color.parseColor("#ffffff"), Color.parseColor("#777777"), Color.parseColor("#ffffff"),
						Color.parseColor("#999999") }, 1, Color.parseColor("#e9eaeb"));
		fontGraySmall.load();
	}

	private void createScene() {
		// background
		background = new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, backgroundTexture, this.getVertexBufferObjectManager());
		background.setIgnoreUpdate(true);
		mScene.attachChild(background);

		// left button
		float width, height;
		height = CAMERA_HEIGHT * 0.5f;
		// Keeps the 89x382 arrow tile ratio (89/382 ≈ 0.23298); the arrows are half the screen
		// high and centered vertically.
		width = 0.23298429f * height;
		leftThumb = new ButtonSprite(0, (CAMERA_HEIGHT - height) / 2.0f, thumbTexture,
				this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				boolean result = false;
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				if (pSceneTouchEvent.isActionUp()) {
					// At the first page the tap is still consumed but nothing changes.
					if (currentPage > 1) {
						currentPage--;
						showPage(currentPage);
					}
					result = true;
				}
				return result;
			}
		};
		leftThumb.setSize(width, height);
		mScene.registerTouchArea(leftThumb);
		mScene.attachChild(leftThumb);

		// right button
		rightThumb = new ButtonSprite(CAMERA_WIDTH - width, (CAMERA_HEIGHT - height) / 2.0f, thumbTexture,
				this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				boolean result = false;
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				if (pSceneTouchEvent.isActionUp()) {
					// For 35 items the limit is 35/10+1 = 4 pages, the last holding only items 31
					// to 35.
					if (currentPage < itemsList.size() / 10 + 1) {
						currentPage++;
						showPage(currentPage);
					}
					result = true;
				}
				return result;
			}
		};
		rightThumb.setSize(width, height);
		// The same arrow texture is mirrored so the right arrow points the other way.
		rightThumb.setFlippedHorizontal(true);
		mScene.registerTouchArea(rightThumb);
		mScene.attachChild(rightThumb);

		// levelmap: pages of ten items, two rows of five each
		float startX = itemWidth / 2;
		// Worked example with a 1280x800 screen: itemWidth 200, itemHeight 244, startX 100, startY
		// 120, stepHor (1280-200-1000)/4 = 20, so columns sit at x = 100, 320, 540, 760, 980 with
		// a 100 margin on each side.
		float startY = itemWidth * 0.6f;
		float stepHor = (CAMERA_WIDTH - 2.0f * startX - 5.0f * itemWidth) / 4.0f;

		float currPX = startX;
		float currPY = startY;
		for (int i = 1; i <= 35; i++) {
			// Items 1, 11, 21 and 31 start a page's top row; items 6, 16 and 26 start a bottom
			// row, placed so its bottom edge plus 0.2 of an item height sits startY above the
			// screen bottom.
			if (i == 11 || i == 21 || i == 31) {
				currPY = startY;
				currPX = startX;
			}
			if (i == 6 || i == 16 || i == 26) {
				currPY = CAMERA_HEIGHT - startY - (itemHeight * 1.2f);
				currPX = startX;
			}
			LevelItem item = new LevelItem(currPX, currPY, itemTexture, this.getVertexBufferObjectManager());
			item.initializeItem(i);
			// Hidden until showPage reveals the page that owns it.
			item.setVisible(false);
			mScene.attachChild(item);
			itemsList.add(item);
			currPX += itemWidth + stepHor;
		}

		// title
		Text title = new Text(0, 0, fontGrayLarge, getString(R.string.levels), getString(R.string.levels).length(),
				new TextOptions(AutoWrap.LETTERS, CAMERA_WIDTH, HorizontalAlign.CENTER, 0), this
						.getVertexBufferObjectManager());
		mScene.attachChild(title);

		// page switcher
		width = CAMERA_WIDTH * 0.1781f;
		// Keeps the 228x23 ratio of one switcher tile; the four rows of switcher.png stand for
		// pages 1 to 4.
		height = width * 23.0f / 228.0f;
		float spX = (CAMERA_WIDTH - width) / 2;
		// Places the indicator centered with its bottom edge at 87 percent of the screen height.
		float spY = CAMERA_HEIGHT * 0.87f - height;

		switcher = new TiledSprite(spX, spY, width, height, switcherTexture, this.getVertexBufferObjectManager());
		mScene.attachChild(switcher);
		// Needs switcher to exist, so it comes last.
		showPage(1);

	}

	private void hideAllItems() {
		for (LevelItem item : itemsList) {
			item.setVisible(false);
			// Unregistering stops hidden tiles on other pages from still getting touches.
			mScene.unregisterTouchArea(item);
		}
	}

	private void showPage(int page) {
		mSoundClass.playSoundSwitchOff();
		hideAllItems();
		int startIndex = (page - 1) * 10;
		// Clamped so the last page stops at the list end; page 4 with 35 items shows indices 30 to
		// 34.
		int endIndex = page * 10;
		if (endIndex > itemsList.size())
			endIndex = itemsList.size();
		for (int i = startIndex; i < endIndex; i++) {
			itemsList.get(i).setVisible(true);
			mScene.registerTouchArea(itemsList.get(i));
		}
		switcher.setCurrentTileIndex(page - 1);
	}

	// ============
	// Methods for overriding
	// ============

	private void initializeDimensions() {
		// Screen size comes from MyStaff; tiles are a quarter of the screen height wide.
		MyStaff.calculateScreenParams(this);
		CAMERA_WIDTH = MyStaff.CAMERA_WIDTH;
		CAMERA_HEIGHT = MyStaff.CAMERA_HEIGHT;
		itemWidth = MyStaff.CAMERA_HEIGHT * 0.25f;
		itemHeight = (itemWidth * 244.0f / 200.0f);
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		initializeDimensions();
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_SENSOR,
				new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);

		// Stored here so onCreateEngine can return this engine, which runs at most 30 updates per
		// second.
		mEngine = new LimitedFPSEngine(engineOptions, 30);
		engineOptions.getAudioOptions().setNeedsMusic(false);
		engineOptions.getAudioOptions().setNeedsSound(true);
		engineOptions.getTouchOptions().setNeedsMultiTouch(true);
		mEngine.setTouchController(new SingleTouchController());

		return engineOptions;
	}

	@Override
	public Engine onCreateEngine(EngineOptions pEngineOptions) {
		// The engine built in onCreateEngineOptions, with its frame cap and touch controller.
		return mEngine;
	}

	@Override
	public void onDestroy() {

		// Null checks cover an activity destroyed before onCreateResources loaded anything.
		if (backgroundAtlas != null)
			backgroundAtlas.unload();
		if (thumbAtlas != null)
			thumbAtlas.unload();
		if (switcherAtlas != null)
			switcherAtlas.unload();
		if (itemAtlas != null)
			itemAtlas.unload();
		if(fontGrayLarge!=null)
			fontGrayLarge.unload();
		if(fontGraySmall!=null)
			fontGraySmall.unload();
		
		super.onDestroy();
		System.gc();

		if (cb != null)
			cb.onDestroy(this);
	}

	@Override
	public void onGameCreated() {
		mEngine.enableVibrator(this);
		super.onGameCreated();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with mEngine.stop in onPause.
		mEngine.start();
		refreshLevels();
		showCB();
	}

	public void showCB() {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag is read and then always cleared, so one setting of it gives at most one
		// interstitial.
		boolean showAfterLoose = sp.getBoolean("showAfterLoose", false);
		if (SettingsClass.showAd() && showAfterLoose) {
			Log.i("zzzqqq", "SHOW");
			Log.i("OLW", "CB!!");
			// Shows an interstitial and then caches the next one.
			cb.showInterstitial();
			cb.cacheInterstitial();
		}
		else {
			Log.i("zzzqqq", "ERROR");
		}
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("showAfterLoose", false);
		// commit writes the cleared flag at once, before the method returns.
		e.commit();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mEngine.stop();
	}

	public void closeGame() {
		this.finish();
	}

	@Override
	public void onCreateResources(IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {
		loadTextures();
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {
		mScene = new Scene();
		// The full-screen background sprite covers the scene, so the plain background fill is
		// turned off.
		mScene.setBackgroundEnabled(false);

		// Created before createScene because showPage(1) plays a sound through it.
		mSoundClass = new SoundClass(this, mEngine);

		createScene();
		mEngine.setScene(mScene);
		pOnCreateSceneCallback.onCreateSceneFinished(mScene);
	}

	@Override
	public void onPopulateScene(Scene pScene, IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback)
			throws Exception {
		// Nothing is added here; all entities are added in onCreateScene.
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

}
