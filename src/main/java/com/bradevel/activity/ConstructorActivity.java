/*
 * Runs a level editor on a 13 by 13 grid: the user picks a block type from a palette, taps grid
 * cells to place it, and can then clear the grid or start a game with the result. The engine calls
 * onCreateEngineOptions, onCreateEngine, onCreateResources and onCreateScene in that order, so
 * each step can use what the earlier ones made: screen measures, the engine, loaded textures, then
 * the scene. Palette touches go through onAreaTouched, which sets currentBlock, currentBrick and
 * currentSteel. Each field cell's own touch handler calls setCurrentSprite, which reads those
 * fields to draw the cell and write its code into items. The forward button turns items into a
 * comma-separated string.
 */
package com.bradevel.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.bradevel.AppConf;
import com.bradevel.MyStaff;
import com.bradevel.R;
import com.bradevel.SoundClass;
import com.bradevel.objects.BlocksFactory;

import java.util.ArrayList;

import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;
import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.entity.util.FPSLogger;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.IGameInterface;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.HorizontalAlign;

/**
 * Serves as the scene's area-touch listener for the palette buttons; the scene-touch callback is
 * implemented but declines every event.
 */
public class ConstructorActivity extends BaseGameActivity implements
		IOnSceneTouchListener, IOnAreaTouchListener {
	
    /**
     * Defaults only; onCreateEngineOptions overwrites both with the sizes MyStaff computes for the
     * device before the camera is built.
     */
    public int CAMERA_WIDTH = 800;
	public int CAMERA_HEIGHT = 1280;

    // ===========================================================
    // Fields
    // ===========================================================

    Sprite gameField;
    private float buttonWidth;
    private float buttonHeight;
    private float btnBlockWidth;
    private float blocksStartX;
    private float blocksStartY;
    private float insideX;
    
    /**
     * Palette buttons in creation order, including the two rotate buttons and the empty button;
     * deselectAll walks it to reset every button's look.
     */
    private ArrayList<TiledSprite> blocksList = new ArrayList<TiledSprite>();    
    /**
     * Editable field cells, one per grid index except the base and respawn squares; the clear
     * button disposes them and createGameField refills the list.
     */
    private ArrayList<TiledSprite> fieldList = new ArrayList<TiledSprite>();
    private ButtonSprite btnBack;
    private ButtonSprite btnFwd;
    private ButtonSprite btnClear;

    /**
     * Tag of the selected palette button, 1 to 8; it starts at 1 to match the big-brick button
     * that createBlocksButtons shows as selected.
     */
    int currentBlock = 1;
    int currentItem = 1;		// 0 - empty
						// 1 - brick big
    
    int currentBrick = 0; //0-3
    /**
     * Orientation step of the half steel block, 0 to 3, advanced by the rotate button tagged 12
     * the same way currentBrick is advanced by tag 11.
     */
    int currentSteel = 0;
    
    SoundClass soundClass;
    private BitmapTextureAtlas mButtonsAtlas;
    private TiledTextureRegion mButtonBackTexture;
    private TiledTextureRegion mButtonFwdTexture;
    private TiledTextureRegion mButtonClearTexture;
    private BitmapTextureAtlas mGfAtlas;
    private TextureRegion mGfTexture;
    private BitmapTextureAtlas mBlocksAtlas;
    /**
     * Ten 56-pixel tiles, 5 columns by 2 rows of the 280 by 112 atlas, shared by field cells, base
     * bricks and palette: 0 to 3 and 5 to 7 are the block images setCurrentSprite picks, 8 is the
     * rotate icon, and 4 and 9 are the palette's unselected and selected looks.
     */
    private TiledTextureRegion mBlocksTexture;
    private BitmapTextureAtlas mHomeAtlas;
    private TiledTextureRegion homeTexture;
    private BitmapTextureAtlas mRespawnAtlas;
    private TiledTextureRegion respawnTexture;

    Camera mCamera;
    Scene mScene;
    
    /**
     * Item code per grid square in row-major order, index = row * 13 + column; setCurrentSprite
     * writes it and the forward button serializes it.
     */
    int[] items = new int[13*13];
    private Font font;
    
    private TiledSprite blockEmpty;
	private TiledSprite blockWater;
	private TiledSprite blockBrick;
	private TiledSprite blockBush;
	private TiledSprite blockIce;
	private TiledSprite blockSteel;
	private TiledSprite blockBrickBig;
	private TiledSprite blockSteelBig;
	private TiledSprite blockSteelRot;
	private TiledSprite blockBrickRot;
	
	private BitmapTextureAtlas clearAllAtlas;
	String TAG = "CONSTRUCTOR";
	boolean wasPaused = false;
	  
	// ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asset names given to the texture factory later are resolved under gfx/, so this must run
		// before onCreateResources.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
	}
	
	@Override
	protected void onStart() { // Flurry analytics session
		super.onStart();
		FlurryAgent.onStartSession(this, AppConf.flurryId);
	}

	@Override
	protected void onStop() { // Flurry analytics session
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public EngineOptions onCreateEngineOptions() {
		Log.d("LOAD_COUNTER", "onCreateEngineOptions started");
		
		// Must run before the reads of MyStaff.CAMERA_WIDTH and CAMERA_HEIGHT just below.
		MyStaff.calculateScreenParams(this);
		
		CAMERA_WIDTH = MyStaff.CAMERA_WIDTH;
		CAMERA_HEIGHT = MyStaff.CAMERA_HEIGHT;			
        mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		
        // Landscape that follows the sensor, scaled to keep the camera's aspect ratio by
        // RatioResolutionPolicy.
        final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.LANDSCAPE_SENSOR, new RatioResolutionPolicy(
						CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
        
        // The engine is built here so the touch controller can be attached now; onCreateEngine
        // only returns it.
        mEngine = new Engine(engineOptions);
        
        engineOptions.getAudioOptions().setNeedsSound(true);
        engineOptions.getAudioOptions().setNeedsMusic(true);
        
        engineOptions.getTouchOptions().setNeedsMultiTouch(false);
        // If the controller can't be created, the stack trace is printed and the options are
        // returned anyway.
        try {
            mEngine.setTouchController(new MultiTouchController());
        } catch (MultiTouchException e) {
            e.printStackTrace();
        }
        Log.d("LOAD_COUNTER", "onCreateEngineOptions finished");        
        return engineOptions;
	}

	@Override
	public Engine onCreateEngine(EngineOptions pEngineOptions) {
		// The engine built in onCreateEngineOptions, with its touch controller.
		return mEngine;
	}
	
	@Override
	public void onDestroy() {
		// These atlases and the font are created together in onCreateResources and onCreateScene,
		// which the engine runs once the game starts; an activity left before that has none.
		blocksList.clear();
        fieldList.clear();
        if (mGfAtlas != null) {
            mGfAtlas.unload();
            mButtonsAtlas.unload();
            mBlocksAtlas.unload();
            mHomeAtlas.unload();
            mRespawnAtlas.unload();
            font.unload();
            clearAllAtlas.unload();
        }
        super.onDestroy();
	}

	@Override
	public void onResumeGame() {		
		super.onResumeGame();
	}

	@Override
	public void onPauseGame() {
		super.onPauseGame();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts the engine stopped in onPause so the scene updates and draws again.
		mEngine.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mEngine.stop();
		wasPaused = true;
	}
	
	
	@Override
	public void onCreateResources(
			IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {
		// SoundClass is built with the engine from onCreateEngine and handed to BlocksFactory.
		soundClass = new SoundClass(this, mEngine);

		BlocksFactory.initialize(this, soundClass);
		loadTextures();
		// Completion is signalled last because the engine then moves on to onCreateScene, which
		// draws with the textures loaded above.
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}
	
	

    private void loadTextures() {
        mGfAtlas = new BitmapTextureAtlas(getTextureManager(), 719, 719, TextureOptions.BILINEAR);
        mGfTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mGfAtlas, this, "counstructor_field.png", 0, 0);
        mGfAtlas.load();

        // Three 2-frame button strips are stacked at y 0, 111 and 222, so each gets a 111-pixel
        // band of the 333-pixel-high atlas.
        mButtonsAtlas = new BitmapTextureAtlas(getTextureManager(), 214, 333, TextureOptions.BILINEAR);        
    	mButtonBackTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mButtonsAtlas, this, "pause_buttons_back.png", 0, 0, 2, 1); 
    	mButtonFwdTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mButtonsAtlas, this, "buttons_fwd.png", 0, 111, 2, 1); 
    	mButtonClearTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mButtonsAtlas, this, "buttons_clear.png", 0, 222, 2, 1); 
    	mButtonsAtlas.load();
    	
    	// NEAREST sampling, unlike the BILINEAR atlases, scales the block tiles without blending
    	// neighbouring pixels.
    	mBlocksAtlas = new BitmapTextureAtlas(getTextureManager(), 280, 112, TextureOptions.NEAREST);
    	mBlocksTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBlocksAtlas, this, "counstructor_elements.png", 0, 0, 5, 2); 
    	mBlocksAtlas.load();    	
    }
    
    private void initializeDimentions()
    {    	
    	// Button width is a tenth of the camera width, e.g. 128 on a 1280-wide camera, and the
    	// height adds 3.7 percent, giving about 132.7.
    	buttonWidth = 0.1f * MyStaff.CAMERA_WIDTH;
		buttonHeight = buttonWidth * 1.037f;
		// The cast truncates buttonWidth before scaling: 128.9 becomes 128, and 128 times 0.6
		// gives 76.8.
		btnBlockWidth = (int) buttonWidth * 0.6f;	
		// The palette starts just right of the field and a little over a quarter of the way down
		// it.
		blocksStartX = MyStaff.GAMEFIELD_DIMENSION * 1.10f;
		blocksStartY = MyStaff.GAMEFIELD_DIMENSION * 0.27f;
		// Inset that centres a 2 * BLOCK_SIZE tile inside a palette button; with a 76.8 button and
		// BLOCK_SIZE 20 it is (76.8 - 40) / 2 = 18.4.
		insideX = (btnBlockWidth - MyStaff.BLOCK_SIZE * 2) / 2;	    	
        	
    }

	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {
		
		mScene = new Scene();
		mScene.setBackgroundEnabled(true);
		mScene.setBackground(new Background(0.2343f, 0.2343f, 0.2343f));
		// Palette buttons have no touch handler of their own, so their touches reach this
		// activity's onAreaTouched.
		mScene.setOnAreaTouchListener(ConstructorActivity.this);
		
		// The sizes must be set before createServiceButtons and createBlocksButtons read them.
		initializeDimentions();
		
		// The field sprite must exist first, because createBase and createRespawns attach their
		// sprites to it.
		createGameField(true);
		createBase();
		createRespawns();
		createServiceButtons();
		createBlocksButtons();	
		mEngine.registerUpdateHandler(new FPSLogger());
		MyStaff.showMemory(getApplicationContext());
		pOnCreateSceneCallback.onCreateSceneFinished(mScene);
		Log.i(TAG, "OnCreateScene finished");
	}
	/**
	 * Puts five respawn markers on squares that createGameField leaves without cells: row 0
	 * columns 0, 6 and 12, and row 12 columns 4 and 8, i.e. indices 0, 6, 12, 160 and 164. A new
	 * atlas is made on every call, so the clear handler unloads the old one before calling again.
	 */
	private void createRespawns() {
		float posX;
		float posY;
		
		// A 45 by 15 atlas split into three 15-pixel frames; the markers show frame 0.
		mRespawnAtlas = new BitmapTextureAtlas(getTextureManager(), 45, 15, TextureOptions.BILINEAR);
        respawnTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mRespawnAtlas, this, "animations/anim_respawn.png", 0, 0,3, 1); 
        mRespawnAtlas.load();
			
		// Position is column or row times the 2 * BLOCK_SIZE cell size, in the field sprite's
		// local coordinates.
		posX = 0 * MyStaff.BLOCK_SIZE * 2;
		posY = 0 * MyStaff.BLOCK_SIZE * 2;
		TiledSprite respawn = new TiledSprite(posX, posY,
				MyStaff.BLOCK_SIZE * 2, MyStaff.BLOCK_SIZE * 2,
				respawnTexture, getVertexBufferObjectManager());
		gameField.attachChild(respawn);
		
		posX = 6 * MyStaff.BLOCK_SIZE * 2;
		posY = 0 * MyStaff.BLOCK_SIZE * 2;
		TiledSprite respawn1 = new TiledSprite(posX, posY,
				MyStaff.BLOCK_SIZE * 2, MyStaff.BLOCK_SIZE * 2,
				respawnTexture, getVertexBufferObjectManager());
		gameField.attachChild(respawn1);
		
		posX = 12 * MyStaff.BLOCK_SIZE * 2;
		posY = 0 * MyStaff.BLOCK_SIZE * 2;
		TiledSprite respawn2 = new TiledSprite(posX, posY,
				MyStaff.BLOCK_SIZE * 2, MyStaff.BLOCK_SIZE * 2,
				respawnTexture, getVertexBufferObjectManager());
		gameField.attachChild(respawn2);
		
		
		posX = 4 * MyStaff.BLOCK_SIZE * 2;
		posY = 12 * MyStaff.BLOCK_SIZE * 2;
		TiledSprite respawn3 = new TiledSprite(posX, posY,
				MyStaff.BLOCK_SIZE * 2, MyStaff.BLOCK_SIZE * 2,
				respawnTexture, getVertexBufferObjectManager());
		gameField.attachChild(respawn3);
		
		posX = 8 * MyStaff.BLOCK_SIZE * 2;
		posY = 12 * MyStaff.BLOCK_SIZE * 2;
		TiledSprite respawn4 = new TiledSprite(posX, posY,
				MyStaff.BLOCK_SIZE * 2, MyStaff.BLOCK_SIZE * 2,
				respawnTexture, getVertexBufferObjectManager());
		gameField.attachChild(respawn4);
	}

	/**
	 * Draws the base at row 12 column 6 (index 162) and four half bricks beside it, offset half a
	 * cell so they cover columns 5 to 7 of rows 11 and 12. None of these is a field cell or
	 * appears in items, and the atlas is made anew on each call.
	 */
	private void createBase() {
		float posX;
		float posY;
		mHomeAtlas = new BitmapTextureAtlas(getTextureManager(), 106, 53, TextureOptions.BILINEAR);
		homeTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mHomeAtlas, this, "base.png", 0, 0, 2, 1); 
	    mHomeAtlas.load();	
	    
		posX = 6 * MyStaff.BLOCK_SIZE * 2;
		posY = 12 * MyStaff.BLOCK_SIZE * 2;
		TiledSprite mHome = new TiledSprite(posX, posY,
				MyStaff.BLOCK_SIZE * 2, MyStaff.BLOCK_SIZE * 2,
				homeTexture, getVertexBufferObjectManager());
		gameField.attachChild(mHome);
		
		//brick out of base
		posX = (5.5f * MyStaff.BLOCK_SIZE * 2);
		posY = (11 * MyStaff.BLOCK_SIZE * 2);
		TiledSprite sprite = new TiledSprite(posX, posY,  MyStaff.BLOCK_SIZE * 2, MyStaff.BLOCK_SIZE * 2,
				mBlocksTexture, getVertexBufferObjectManager());
		// Same tile and angles as a placed half brick: in setCurrentSprite 180 is the bottom
		// orientation, 270 the left and 90 the right.
		sprite.setCurrentTileIndex(1);
		sprite.setRotation(180f);
		gameField.attachChild(sprite);
		
		posX = (6.5f * MyStaff.BLOCK_SIZE * 2);
		posY = (11 * MyStaff.BLOCK_SIZE * 2);
		sprite = new TiledSprite(posX, posY,  MyStaff.BLOCK_SIZE * 2, MyStaff.BLOCK_SIZE * 2,
				mBlocksTexture, getVertexBufferObjectManager());
		sprite.setCurrentTileIndex(1);
		sprite.setRotation(180f);
		gameField.attachChild(sprite);
		
		posX = (5.5f * MyStaff.BLOCK_SIZE * 2);
		posY = (12 * MyStaff.BLOCK_SIZE * 2);
		sprite = new TiledSprite(posX, posY,  MyStaff.BLOCK_SIZE * 2, MyStaff.BLOCK_SIZE * 2,
				mBlocksTexture, getVertexBufferObjectManager());
		sprite.setCurrentTileIndex(1);
		sprite.setRotation(270f);
		gameField.attachChild(sprite);
		
		posX = (6.5f * MyStaff.BLOCK_SIZE * 2);
		posY = (12 * MyStaff.BLOCK_SIZE * 2);
		sprite = new TiledSprite(posX, posY,  MyStaff.BLOCK_SIZE * 2, MyStaff.BLOCK_SIZE * 2,
				mBlocksTexture, getVertexBufferObjectManager());
		sprite.setCurrentTileIndex(1);
		sprite.setRotation(90f);
		gameField.attachChild(sprite);
	}

	/**
	 * Sets every palette button to tile 4, the unselected look, so the caller can then mark a
	 * single button with tile 9.
	 */
	private void deselectAll() {
		for (int i = 0; i < blocksList.size(); i++) {
			blocksList.get(i).setCurrentTileIndex(4);
		}
	}

	/**
	 * Dispatches on the sprite tag: 1 to 9 select a block type on any touch action, 11 to 14
	 * rotate on release only, and any other tag shows tile 9 while pressed and 4 otherwise.
	 * Selection stores the tag in currentBlock, which setCurrentSprite reads on the next cell
	 * touch.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		TiledSprite sprite = (TiledSprite) pTouchArea;
		int index = sprite.getTag();
		
		if (index > 0 && index < 10) {
			deselectAll();
			sprite.setCurrentTileIndex(9);
			currentBlock = index;
		} else if (index > 10 && index  < 15) {
			// Acting only on release makes one tap one quarter turn; down and move events would
			// otherwise advance it several times per tap.
			if ( pSceneTouchEvent.isActionUp() ) {
				if (index == 11) {					
					// Cycles 0, 1, 2, 3, then wraps from 3 back to 0.
					if (currentBrick < 3) {
						currentBrick += 1;
					} else {
						currentBrick = 0;
					}
					
					switch (currentBrick) {
						case 0:
							// Child 0 is the inner tile createBlocksButtons attached to the brick
							// button, so the palette preview shows the orientation the next placed
							// half brick will get.
							blockBrick.getChildByIndex(0).setRotation(0f);
							break;
						case 1:
							blockBrick.getChildByIndex(0).setRotation(90f);
							break;
						case 2:
							blockBrick.getChildByIndex(0).setRotation(180f);				
							break;
						case 3:
							blockBrick.getChildByIndex(0).setRotation(270f);				
							
					}					
				} else if (index == 12) {
					if (currentSteel < 3) {
						currentSteel += 1;
					} else {
						currentSteel = 0;
					}										
					
					switch (currentSteel) {
						case 0:
							blockSteel.getChildByIndex(0).setRotation(0f);
							break;
						case 1:
							blockSteel.getChildByIndex(0).setRotation(90f);
							break;
						case 2:
							blockSteel.getChildByIndex(0).setRotation(180f);				
							break;
						case 3:
							blockSteel.getChildByIndex(0).setRotation(270f);				
					}						
				}
			}
		} else {
			// Pressed look on touch down, unselected look on move or release.
			if (pSceneTouchEvent.isActionDown() ) {
				sprite.setCurrentTileIndex(9);				
			} else {
				sprite.setCurrentTileIndex(4);
			}
		}
		return true;
	}
	
	/**
	 * Lays out the palette as a grid of btnBlockWidth squares: columns at blocksStartX plus 0, 1
	 * or 2 times (btnBlockWidth + 2 * BLOCK_SIZE), rows at blocksStartY plus 0 to 3 times
	 * (btnBlockWidth + BLOCK_SIZE). Each button gets a tag for onAreaTouched, a centred child tile
	 * showing its block, a place in blocksList and a touch area.
	 */
	public void createBlocksButtons()
	{
		//line 1
		blockBrickBig = new TiledSprite(blocksStartX, blocksStartY, btnBlockWidth, btnBlockWidth, mBlocksTexture, getVertexBufferObjectManager());
		blockBrickBig.setTag(1);
		// Starts selected to match the initial currentBlock of 1.
		blockBrickBig.setCurrentTileIndex(9);		
		TiledSprite sprite = new TiledSprite( insideX, insideX, MyStaff.BLOCK_SIZE * 2,	MyStaff.BLOCK_SIZE * 2,	mBlocksTexture, getVertexBufferObjectManager());
		sprite.setCurrentTileIndex(0);
		blockBrickBig.attachChild(sprite);		
		blocksList.add(blockBrickBig);
		mScene.registerTouchArea(blockBrickBig);
		mScene.attachChild(blockBrickBig);
		
		blockBrick = new TiledSprite(blocksStartX + btnBlockWidth + MyStaff.BLOCK_SIZE * 2, blocksStartY, btnBlockWidth, btnBlockWidth, mBlocksTexture, getVertexBufferObjectManager());
		blockBrick.setTag(2);
		blockBrick.setCurrentTileIndex(4);	
		sprite = new TiledSprite( insideX, insideX, MyStaff.BLOCK_SIZE * 2,	MyStaff.BLOCK_SIZE * 2,	mBlocksTexture, getVertexBufferObjectManager());
		sprite.setCurrentTileIndex(1);
		blockBrick.attachChild(sprite);		
		blocksList.add(blockBrick);
		mScene.registerTouchArea(blockBrick);
		mScene.attachChild(blockBrick);
		
		blockBrickRot = new TiledSprite(blocksStartX + btnBlockWidth*2 + MyStaff.BLOCK_SIZE * 4, blocksStartY, btnBlockWidth, btnBlockWidth, mBlocksTexture, getVertexBufferObjectManager());		
		blockBrickRot.setCurrentTileIndex(4);
		blockBrickRot.setTag(11);
		sprite = new TiledSprite( insideX, insideX, MyStaff.BLOCK_SIZE * 2,	MyStaff.BLOCK_SIZE * 2,	mBlocksTexture, getVertexBufferObjectManager());
		// Tile 8 is the rotate icon; tag 11 turns currentBrick instead of selecting a block.
		sprite.setCurrentTileIndex(8);
		blockBrickRot.attachChild(sprite);		
		blocksList.add(blockBrickRot);
		mScene.registerTouchArea(blockBrickRot);
		mScene.attachChild(blockBrickRot);
		
		
		//line 2
		blockSteelBig = new TiledSprite(blocksStartX, blocksStartY+btnBlockWidth+MyStaff.BLOCK_SIZE, btnBlockWidth, btnBlockWidth, mBlocksTexture, getVertexBufferObjectManager());
		blockSteelBig.setCurrentTileIndex(4);
		
		sprite = new TiledSprite( insideX, insideX, MyStaff.BLOCK_SIZE * 2,	MyStaff.BLOCK_SIZE * 2,	mBlocksTexture, getVertexBufferObjectManager());
		sprite.setCurrentTileIndex(2);
		blockSteelBig.setTag(3);
		blockSteelBig.attachChild(sprite);		
		blocksList.add(blockSteelBig);
		mScene.registerTouchArea(blockSteelBig);
		mScene.attachChild(blockSteelBig);
		
		blockSteel = new TiledSprite(blocksStartX + btnBlockWidth + MyStaff.BLOCK_SIZE * 2, blocksStartY+btnBlockWidth + MyStaff.BLOCK_SIZE, btnBlockWidth, btnBlockWidth, mBlocksTexture, getVertexBufferObjectManager());
		blockSteel.setCurrentTileIndex(4);
		blockSteel.setTag(4);
		sprite = new TiledSprite( insideX, insideX, MyStaff.BLOCK_SIZE * 2,	MyStaff.BLOCK_SIZE * 2,	mBlocksTexture, getVertexBufferObjectManager());
		sprite.setCurrentTileIndex(3);
		blockSteel.attachChild(sprite);		
		blocksList.add(blockSteel);
		mScene.registerTouchArea(blockSteel);
		mScene.attachChild(blockSteel);
		
		blockSteelRot = new TiledSprite(blocksStartX + btnBlockWidth*2 + MyStaff.BLOCK_SIZE * 4, blocksStartY+btnBlockWidth+MyStaff.BLOCK_SIZE, btnBlockWidth, btnBlockWidth, mBlocksTexture, getVertexBufferObjectManager());		
		blockSteelRot.setCurrentTileIndex(4);
		blockSteelRot.setTag(12);
		sprite = new TiledSprite( insideX, insideX, MyStaff.BLOCK_SIZE * 2,	MyStaff.BLOCK_SIZE * 2,	mBlocksTexture, getVertexBufferObjectManager());
		sprite.setCurrentTileIndex(8);
		blockSteelRot.attachChild(sprite);		
		blocksList.add(blockSteelRot);
		mScene.registerTouchArea(blockSteelRot);
		mScene.attachChild(blockSteelRot);
		
		
		//line3
		blockWater = new TiledSprite(blocksStartX, blocksStartY + (2 * btnBlockWidth) + (2 * MyStaff.BLOCK_SIZE), btnBlockWidth, btnBlockWidth, mBlocksTexture, getVertexBufferObjectManager());
		blockWater.setCurrentTileIndex(4);	
		blockWater.setTag(5);
		sprite = new TiledSprite( insideX, insideX, MyStaff.BLOCK_SIZE * 2,	MyStaff.BLOCK_SIZE * 2,	mBlocksTexture, getVertexBufferObjectManager());
		sprite.setCurrentTileIndex(5);
		blockWater.attachChild(sprite);		
		blocksList.add(blockWater);
		mScene.registerTouchArea(blockWater);
		mScene.attachChild(blockWater);
		
		blockIce = new TiledSprite(blocksStartX + btnBlockWidth + MyStaff.BLOCK_SIZE * 2,
				blocksStartY + (2 * btnBlockWidth) + (2 * MyStaff.BLOCK_SIZE), btnBlockWidth, btnBlockWidth, mBlocksTexture, getVertexBufferObjectManager());
		blockIce.setCurrentTileIndex(4);	
		blockIce.setTag(6);
		sprite = new TiledSprite( insideX, insideX, MyStaff.BLOCK_SIZE * 2,	MyStaff.BLOCK_SIZE * 2,	mBlocksTexture, getVertexBufferObjectManager());
		sprite.setCurrentTileIndex(6);
		blockIce.attachChild(sprite);		
		blocksList.add(blockIce);
		mScene.registerTouchArea(blockIce);
		mScene.attachChild(blockIce);
		
		blockBush = new TiledSprite(blocksStartX + btnBlockWidth*2 + MyStaff.BLOCK_SIZE * 4, 
				blocksStartY + (2 * btnBlockWidth) + (2 * MyStaff.BLOCK_SIZE), btnBlockWidth, btnBlockWidth, mBlocksTexture, getVertexBufferObjectManager());		
		blockBush.setCurrentTileIndex(4);
		blockBush.setTag(7);
		sprite = new TiledSprite( insideX, insideX, MyStaff.BLOCK_SIZE * 2,	MyStaff.BLOCK_SIZE * 2,	mBlocksTexture, getVertexBufferObjectManager());
		sprite.setCurrentTileIndex(7);
		blockBush.attachChild(sprite);		
		blocksList.add(blockBush);
		mScene.registerTouchArea(blockBush);
		mScene.attachChild(blockBush);
		
		// The empty choice has no child tile, so only the button look shows; placing it hides the
		// cell.
		blockEmpty = new TiledSprite(blocksStartX, blocksStartY + (3 * btnBlockWidth) + (3 * MyStaff.BLOCK_SIZE), btnBlockWidth, btnBlockWidth, mBlocksTexture, getVertexBufferObjectManager());
		blockEmpty.setCurrentTileIndex(4);		
		blockEmpty.setTag(8);
		blocksList.add(blockEmpty);
		mScene.registerTouchArea(blockEmpty);
		mScene.attachChild(blockEmpty);	
	}
 
    
    /**
     * Creates back, forward and clear buttons, each with its own touch handler, plus a label
     * sprite carrying the localised clear-all text.
     */
    private void createServiceButtons() {
    	// === back
        btnBack = new ButtonSprite(MyStaff.GAMEFIELD_DIMENSION * 1.10f, MyStaff.BLOCKS_OFFSET, mButtonBackTexture, getVertexBufferObjectManager()) {
			@Override
       		 public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
       		    super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
       		    if (pSceneTouchEvent.isActionUp()) {
       		    	// Back closes the editor on release without starting a game.
       		    	finish();
       		    	
       	  	    }
       	        return true;
       	    } 
        };
		btnBack.setSize(buttonWidth, buttonHeight);
		btnBack.setTag(2);
		mScene.attachChild(btnBack);
		mScene.registerTouchArea(btnBack);
		btnFwd = new ButtonSprite(MyStaff.GAMEFIELD_DIMENSION * 1.44f, MyStaff.BLOCKS_OFFSET, mButtonFwdTexture, getVertexBufferObjectManager()) {
			@Override
       		 public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
       		    super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
       		    String level = "";
       		    if (pSceneTouchEvent.isActionUp()) {       		    	
       		    	// serialize the field as comma-separated item codes
       		    	for (int i = 0; i < 13 * 13; i++)
       		    	{
       		    		 // Produces 169 codes joined by 168 commas in row-major order; e.g. a grid
       		    		 // whose first two squares hold big bricks begins with ITEM_BRICK_FULL's
       		    		 // code twice.
       		    		 level += Integer.toString(items[i]);
       		    		 if (i != 13*13-1)
       		    			 level += ",";
       		    	}
       		    		       		    	
       		    	// The string goes to MyStaff to start a single game, and the editor then
       		    	// closes.
       		    	MyStaff.startCustomSingleGame(getApplicationContext(), level);
       		    	finish();
       		    	
       	  	    }
       	        return true;
       	    } 
        };
		btnFwd.setSize(buttonWidth, buttonHeight);
		btnFwd.setTag(0);
		mScene.attachChild(btnFwd);
		mScene.registerTouchArea(btnFwd);
		
		btnClear = new ButtonSprite(MyStaff.GAMEFIELD_DIMENSION * 1.10f, MyStaff.GAMEFIELD_DIMENSION * 0.90f, mButtonClearTexture, getVertexBufferObjectManager()){
			@Override
       		 public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
       		    super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
       	    	if (pSceneTouchEvent.isActionUp()) {
       	    		TiledSprite sprite;
       	    		
       	    		// Each cell is detached, disposed, hidden and removed from the scene's touch
       	    		// areas before the list is emptied.
       	    		for (int i = 0; i < fieldList.size(); i++) {
       	    			sprite = fieldList.get(i);
       	    			sprite.detachChild(sprite);
       	    			sprite.dispose();
       	    			sprite.setVisible(false);
       	     			mScene.unregisterTouchArea(sprite);
       	    		}
       	    		fieldList.clear();
       	    		// Also removes the base, respawn and base-brick sprites, which are rebuilt
       	    		// below.
       	    		gameField.detachChildren();
       	    		// False reuses the existing field sprite; the call also resets every entry of
       	    		// items to ITEM_EMPTY.
       	    		createGameField(false);
       	    		// createBase and createRespawns make fresh atlases each time, so the old ones
       	    		// are unloaded first.
       	    		mHomeAtlas.unload();
       	    		mRespawnAtlas.unload();
       	    		createBase();
       	    		createRespawns();	       	    		
       	    		return true;
       	    	}
       	    return true; 
       	    } 
        };
		btnClear.setSize(buttonWidth, buttonHeight);
		btnClear.setTag(4);
		mScene.attachChild(btnClear);
		mScene.registerTouchArea(btnClear);
		
		// Atlas for the clear-all label image; onDestroy unloads it.
		clearAllAtlas = new BitmapTextureAtlas(getTextureManager(), 189, 111, TextureOptions.BILINEAR);
		
		TextureRegion clearAllTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(clearAllAtlas, this, "clearall_button.png", 0, 0);		
		
		clearAllAtlas.load();
		float txtHeight = buttonHeight * 0.97f;
		// Width follows the label image's proportions: height / 0.5873, so a height of 100 gives
		// about 170.3.
		float txtWidth =  txtHeight / 0.5873f;
		
		Sprite clearAll = new Sprite(MyStaff.GAMEFIELD_DIMENSION * 1.30f, MyStaff.GAMEFIELD_DIMENSION * 0.9f, txtWidth, txtHeight, clearAllTexture, getVertexBufferObjectManager());		
		mScene.attachChild(clearAll);
		
		float text_size = MyStaff.BLOCK_SIZE * 1.5f;
		// The font atlas is camera-sized; glyphs are BLOCK_SIZE * 1.5 high, bold and light grey.
		font = FontFactory.create(getFontManager(), getTextureManager(), MyStaff.CAMERA_WIDTH, MyStaff.CAMERA_HEIGHT,
        		Typeface.DEFAULT_BOLD, text_size, true, Color.parseColor("#bcbcbc"));
		font.load(); 
		// Wraps by letters within the label width, centred and starting a quarter of the label
		// height down; 10 is the character capacity of the text.
		Text txtClearAll = new Text(0, txtHeight * 0.25f, font, getString(R.string.clear_all), 10, new TextOptions(AutoWrap.LETTERS, txtWidth, HorizontalAlign.CENTER, 0), getVertexBufferObjectManager());
		clearAll.attachChild(txtClearAll);
	}

    /**
     * Paints a field cell with the palette choice and records its code in items at the cell's tag,
     * its row * 13 + column index. currentBlock picks the tile; for half brick (2) and half steel
     * (4), currentBrick or currentSteel also picks the angle and code, with 0 to 3 mapping to top,
     * right, bottom and left at 0, 90, 180 and 270 degrees. Choice 8 hides the cell; any value
     * without a case keeps ITEM_EMPTY.
     */
    private void setCurrentSprite(TiledSprite sprite) {
		int item = BlocksFactory.ITEM_EMPTY;    	
		sprite.setVisible(true);
		// Reset first so a cell that held a rotated half block shows a full block upright.
		sprite.setRotation(0f);
	    switch (currentBlock) {
	        case 1:
	    		sprite.setCurrentTileIndex(0);
				item = BlocksFactory.ITEM_BRICK_FULL;
	        	break;	        	
		    case 2:
		    	sprite.setCurrentTileIndex(1);
		    	switch (currentBrick) {
					case 0:
						sprite.setRotation(0f);
						item = BlocksFactory.ITEM_BRICK_TOP;
						break;
					case 1:
						sprite.setRotation(90f);
						item = BlocksFactory.ITEM_BRICK_RIGHT;
						break;
					case 2:
						sprite.setRotation(180f);				
						item = BlocksFactory.ITEM_BRICK_BOTTOM;
						break;
					case 3:
						sprite.setRotation(270f);				
						item = BlocksFactory.ITEM_BRICK_LEFT;						
				}
	        	break;
		    case 3:
		    	sprite.setCurrentTileIndex(2);
				item = BlocksFactory.ITEM_STEEL_FULL;
			    break;
		    case 4:
		    	sprite.setCurrentTileIndex(3);
		    	switch (currentSteel) {
					case 0:
						sprite.setRotation(0f);
						item = BlocksFactory.ITEM_STEEL_TOP;
						break;
					case 1:
						sprite.setRotation(90f);
						item = BlocksFactory.ITEM_STEEL_RIGHT;
						break;
					case 2:
						sprite.setRotation(180f);				
						item = BlocksFactory.ITEM_STEEL_BOTTOM;
						break;
					case 3:
						sprite.setRotation(270f);				
						item = BlocksFactory.ITEM_STEEL_LEFT;						
				}		    	
			    break;
		    case 5:
		    	sprite.setCurrentTileIndex(5);
		    	item = BlocksFactory.ITEM_WATER;
			    break;
		    case 6:
		    	sprite.setCurrentTileIndex(6);
		    	item = BlocksFactory.ITEM_ICE;
			    break;
		    case 7:
		    	sprite.setCurrentTileIndex(7);
		    	item = BlocksFactory.ITEM_BUSH;
			    break;
		    case 8:
		    	sprite.setVisible(false);
		    	item = BlocksFactory.ITEM_EMPTY;
			    break;	    	
	    }
	    items[sprite.getTag()] = item;
	}
    
	/**
	 * Walks the grid row by row, so index = row * 13 + column; e.g. row 2, column 5 is index 31 at
	 * x = 5 * 2 * BLOCK_SIZE, y = 2 * 2 * BLOCK_SIZE. Each index not reserved for the base or a
	 * respawn gets a hidden cell tagged with that index; every index, reserved or not, is reset to
	 * ITEM_EMPTY.
	 */
	private void createGameField(boolean createFieldSprite) {
		float posX;
		float posY;
		int index = 0;

		// True only on the first build; the clear button passes false to keep the existing field
		// sprite.
		if (createFieldSprite) {
			gameField = new Sprite(MyStaff.BLOCKS_OFFSET, MyStaff.BLOCKS_OFFSET,
					MyStaff.GAMEFIELD_DIMENSION, MyStaff.GAMEFIELD_DIMENSION,
					mGfTexture, getVertexBufferObjectManager());
			mScene.attachChild(gameField);
		}
		
		for (int i = 0; i < 13; i++) {
			for (int j = 0; j < 13; j++) {
				posX = j * MyStaff.BLOCK_SIZE * 2;
				posY = i * MyStaff.BLOCK_SIZE * 2;
				// no editable cell on respawn and base positions
				if (!(index == 0 || index == 6 || index == 12 || index == 148
						|| index == 149 || index == 150 || index == 160
						|| index == 161 || index == 162 || index == 163 || index == 164)) {
					TiledSprite sprite = new TiledSprite(posX, posY,
							MyStaff.BLOCK_SIZE * 2, MyStaff.BLOCK_SIZE * 2,
							mBlocksTexture, getVertexBufferObjectManager()) {
		
						@Override
						public boolean onAreaTouched(
								TouchEvent pSceneTouchEvent,
								float pTouchAreaLocalX,
								float pTouchAreaLocalY) {
							super.onAreaTouched(pSceneTouchEvent,
									pTouchAreaLocalX, pTouchAreaLocalY);
							// Every event the cell receives, down, move or up, repaints it with
							// the current choice.
							setCurrentSprite(this);
							return true;
						}
					};
					sprite.setVisible(false);
					sprite.setTag(index);
					fieldList.add(sprite);
					mScene.registerTouchArea(sprite);
					gameField.attachChild(sprite);
				}
				// Reserved squares still get ITEM_EMPTY, so all 169 positions have a value when
				// the forward button serializes them.
				items[index] = BlocksFactory.ITEM_EMPTY;
				index++;
			}
		}
	}
    
	@Override
	public void onPopulateScene(Scene pScene,
			IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		 // The scene is complete after onCreateScene; this only lets the engine finish start-up.
		 pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Returning false leaves touches outside any touch area unhandled.
		return false;
	}

 
	
}
