/*
 * Builds and runs the score screen shown between levels. The constructor derives the layout from
 * the camera size, loads textures and fonts, and attaches the heading and bottom panels, the tank
 * counters, the buttons and four ScoreRow lines to the given scene. It also registers a one-shot
 * start timer. showScores switches the activity to this scene, clears the counters, fills in the
 * level and highscore text, sets scoresShown and re-arms that timer. Each firing starts the next
 * row's count, and each row re-arms the start timer when it is done, so the rows count one after
 * another. Either button clears scoresShown, which stops any further counting.
 */
package com.bradevel.controllers;

import android.graphics.Typeface;
import android.util.Log;

import com.bradevel.MyStaff;
import com.bradevel.R;
import com.bradevel.SettingsClass;
import com.bradevel.SoundClass;
import com.bradevel.activity.GameActivity;
import com.bradevel.objects.Tank;
import com.bradevel.objects.TankEnemy;
import com.bradevel.objects.TankPlayer;

import java.util.ArrayList;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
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
import org.andengine.util.HorizontalAlign;

public class ScoreSceneController  {

    /**
     * Holds the most recently constructed controller for getInstance; it stays null until the
     * constructor has run once.
     */
    private static ScoreSceneController self;
    private Scene mScene;
    private GameActivity mActivity;
    private int CAMERA_WIDTH;
    private int CAMERA_HEIGHT;
    private int fontSize;
    private int panelY1;
    private int panelY2;
    private int panelX1;
    private int panelX2;
    private int panelHeight;
    private int panelWidth;
    private int panelTextY;
    private int counterWidth;
	private int counterHeight;
	private int rowWidth;
	private int rowHeight;
    /**
     * Top edge of each of the four score rows; createRows passes row numbers 1 to 4, and each row
     * reads rowsY[rowNumber-1].
     */
    private int[] rowsY = new int[4];
    /**
     * X offsets of the seven row elements, measured from the row's own left edge at panelX1:
     * points, count, arrow, tank, arrow, count, points.
     */
    private int[] rowX = new int[7];
    private int buttonWidth;
    private int buttonHeight;

    //scene objects
    private Sprite background;
    private Sprite bottomPanelPlayer1;
    private Sprite bottomPanelPlayer2;
    private Text txtPlayer1;
    private Text txtPlayer2;
    private Text txtLevel;
    private Text txtPlayer1Score;
    private Text txtPlayer2Score;
    private Text txtTotal;
    private Text txtHighscore;
    private Text txtPlayer1TankScore;
    private Text txtPlayer2TankScore;
    private Sprite counterPlayer1;
    private Sprite counterPlayer2;
    private ArrayList<ScoreRow> rowsList = new ArrayList<ScoreRow>();
    private ButtonSprite btnNext;
    private ButtonSprite btnMenu;

    //game elements
    private TankPlayer mPlayer1;

    /**
     * Index of the next row the start timer will begin counting; showScores sets it back to 0, and
     * counting stops once it passes 3.
     */
    private int currentRowIndex = 0;
    /**
     * Seconds between two counting steps of a row, and also the delay before a row's first step
     * after doCount.
     */
    private static final float ITERATION_TIME = 0.2f;

	//textures
    private BitmapTextureAtlas panelAtlas;
    private TextureRegion panelTexture;
    private TextureRegion counterTexture;
	
    private Font mFontNormal;
    private Font mFontBold;

    /**
     * Running total of player 1 kills across all rows; resetCounters zeroes it and each row's
     * counter increments it.
     */
    private int totalTanksPlayer1;
    private int totalTanksPlayer2 = 0;

    private SoundClass mSoundClass;
	// CONSTRUCTOR
    public ScoreSceneController(GameActivity mActivity, Scene mScene, SoundClass mSoundClass,TankPlayer mPlayer1){
        this.mActivity = mActivity;
        this.mScene = mScene;
        this.mSoundClass = mSoundClass;
        this.mPlayer1 = mPlayer1;
        self = this;
        // The order is required: layout values feed texture-free sizing, textures and fonts must
        // exist before the panels, counters and rows that draw them are built.
        initializeDimentions();
        loadTextures();
        createFonts();
        createPanels();
        createCounters();
        createRows();
        // The timer is not repeating, so it fires once about 0.4 s after registration. At that
        // point scoresShown is still false, so the callback does nothing until showScores re-arms
        // it.
        mScene.registerUpdateHandler(start_row_count_timer);
    }
    
    public static ScoreSceneController getInstance() {
        return self;
    }

    public void showScores(int nextLevel){
    	Log.d("BLIN","ShowScores");
        // Switching the scene comes first, then resetCounters clears every text before the new
        // values are written.
        mActivity.setScoresScene();
        resetCounters();
        if (nextLevel != -1){
            // With nextLevel 3, the text becomes the level string followed by "3"; passing -1
            // shows the level string with no number.
            txtLevel.setText(mActivity.getString(R.string.level) + nextLevel);
        }
        else{
            txtLevel.setText(mActivity.getString(R.string.level));
        }
        currentRowIndex = 0;
        // This overwrites the "pts" placeholder that resetCounters just set, so player 1's final
        // score shows at once while the rows are still counting up.
        txtPlayer1Score.setText(Integer.toString(mPlayer1.getScore()) + " pts");
        txtHighscore.setText(mActivity.getString(R.string.highscore) + Integer.toString(SettingsClass.getInt("highscore", 0)));
        scoresShown = true;
        // Re-arming the start timer makes it fire after 0.4 s and begin row 0; the chain of rows
        // continues from there.
        start_row_count_timer.reset();
    }

    private void createRows(){
        // There are four rows, one per enemy type. Each row's 1-based number is both its position
        // index and its enemy type.
        for (int i=0; i<4; i++){
            rowsList.add(new ScoreRow(i+1));
        }
    }

    private void initializeDimentions(){
        CAMERA_WIDTH = MyStaff.CAMERA_WIDTH;
        CAMERA_HEIGHT = MyStaff.CAMERA_HEIGHT;
        // Example for an 800x480 camera: fontSize 26, panelHeight 76, panelWidth 136 (76*200/111
        // truncated), panelX1 120, panelX2 544, panelY1 28, panelY2 392.
        fontSize = CAMERA_HEIGHT / 18;
        panelHeight = (int) (CAMERA_HEIGHT * 0.16);
        // The panel keeps a 200:111 width-to-height ratio. The multiplication runs before the
        // integer division, so only the final result is truncated.
        panelWidth = panelHeight * 200 / 111;
        panelX1 = (int) (CAMERA_WIDTH * 0.15);
        // Mirrors the left panel: the right panel's right edge sits panelX1 pixels from the
        // screen's right edge.
        panelX2 = CAMERA_WIDTH - panelX1 - panelWidth;
        panelY1 = (int) (0.06 * CAMERA_HEIGHT);
        // Leaves a bottom margin of 0.4 times the top margin below the lower panels.
        panelY2 = (int) (CAMERA_HEIGHT - 0.4 * panelY1 - panelHeight);
        panelTextY = (int) (panelHeight / 2 - fontSize * 0.8);
        counterWidth = (int) (panelWidth * 0.5572);
        counterHeight = (int) (counterWidth * 0.75);
        // Rows span from the left panel's left edge to the right panel's right edge; in the
        // 800x480 example this is 544+136-120 = 560.
        rowWidth = panelX2+panelWidth - panelX1;
        rowHeight = panelHeight;
        arrDimen = (int) (Tank.TANK_SIZE/2.0f);
        tankDimen = (int) Tank.TANK_SIZE;
        rowX[0] = 0;
        rowX[1] = (int) (rowX[0] + panelWidth * 1.15);
        rowX[2] = rowX[1]+counterWidth;
        // Centres the tank icon horizontally within the row.
        rowX[3] = (int) (rowWidth/2 - tankDimen*0.5f);
        // rowX[4] and rowX[5] mirror rowX[2] and rowX[1] from the right side. The right arrow ends
        // where the right count column begins.
        rowX[4] = (int) (rowWidth - panelWidth * 1.15 - counterWidth - arrDimen);
        rowX[5] = (int) (rowWidth - panelWidth * 1.15 - counterWidth);
        // Right-hand points text starts where the right panel starts, because rows share panelX1
        // as origin.
        rowX[6] = rowWidth - panelWidth;
        rowsY[0] = (int) (CAMERA_HEIGHT * 0.3f);
        rowsY[1] = (int) (CAMERA_HEIGHT * 0.42f);
        rowsY[2] = (int) (CAMERA_HEIGHT * 0.54f);
        rowsY[3] = (int) (CAMERA_HEIGHT * 0.66f);
        buttonWidth = (int) (0.1f * MyStaff.CAMERA_WIDTH);
        // Buttons are about 3.7% taller than they are wide.
        buttonHeight = (int) (buttonWidth * 1.037f);
    }
    
    private void loadTextures() {
		
		panelAtlas = new BitmapTextureAtlas(mActivity.getTextureManager(),189,111,TextureOptions.BILINEAR);
		// The region is cut from the atlas origin; the image has to fit within the 189x111 atlas.
		panelTexture =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(panelAtlas,mActivity, "clearall_button.png",0,0);
		panelAtlas.load();
		
		// The counter and enemy tank textures are taken from InterfaceController's instance and
		// from TankEnemy rather than loaded here.
		counterTexture = InterfaceController.getInstance().getCounterTexture();
		
		backgroundAtlas = new BitmapTextureAtlas(mActivity.getTextureManager(),900,563,TextureOptions.BILINEAR);
        backgroundTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundAtlas, mActivity,"background_score.png", 0, 0);
        backgroundAtlas.load();
        
        rowArrowAtlas = new BitmapTextureAtlas(mActivity.getTextureManager(),29,29,TextureOptions.BILINEAR);
        rowArrowTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(rowArrowAtlas, mActivity,"arrow.png", 0, 0);
        rowArrowAtlas.load();
        
        tankTexture= TankEnemy.getEnemyTexture();
        
        buttonsAtlas = new BitmapTextureAtlas(mActivity.getTextureManager(),214,222,TextureOptions.BILINEAR);
        // Both button images are two-frame horizontal strips in a single atlas: the home strip at
        // y 0 and the forward strip at y 111.
        menuTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonsAtlas, mActivity,"pause_buttons_home.png", 0, 0,2,1);
        nextTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonsAtlas, mActivity,"buttons_fwd.png", 0, 111,2,1);
        buttonsAtlas.load();

    }

    private void resetCounters(){
        totalTanksPlayer1 = 0;
        totalTanksPlayer2 = 0;
        txtPlayer1TankScore.setText("0");
        txtPlayer2TankScore.setText("0");
        // Only a placeholder; showScores writes the real player 1 score right after this call.
        txtPlayer1Score.setText("pts");
        txtPlayer2Score.setText("0 pts");
        for (ScoreRow scoreRow : rowsList){
            scoreRow.resetCounters();
        }
    }

    private void createPanels() {
        background = new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, backgroundTexture, mActivity.getVertexBufferObjectManager());
        mScene.attachChild(background);
        background.setIgnoreUpdate(true);
        new Sprite(panelX1, panelY1, panelWidth, panelHeight, panelTexture, mActivity.getVertexBufferObjectManager());
        // Children are positioned relative to their parent sprite, so x 0 and panelTextY, together
        // with a wrap width of panelWidth and centre alignment, centre the label inside the panel.
        bottomPanelPlayer1 = new Sprite(panelX1, panelY1, panelWidth, panelHeight, panelTexture, mActivity.getVertexBufferObjectManager());
        // The number after the string is the Text's character capacity; later setText calls must
        // fit within it.
        txtPlayer1 = new Text(0, panelTextY, mFontBold, mActivity.getString(R.string.player1), 8, new TextOptions(AutoWrap.LETTERS, panelWidth, HorizontalAlign.CENTER, 0.0f), mActivity.getVertexBufferObjectManager());
        txtPlayer1.setColor(MyStaff.TEXT_COLOR_BLUE);
        bottomPanelPlayer1.attachChild(txtPlayer1);
        mScene.attachChild(bottomPanelPlayer1);
        bottomPanelPlayer2 = new Sprite(panelX2, panelY1, panelWidth, panelHeight, panelTexture, mActivity.getVertexBufferObjectManager());
        txtPlayer2 = new Text(0, panelTextY, mFontBold, mActivity.getString(R.string.player2), 8, new TextOptions(AutoWrap.LETTERS, panelWidth, HorizontalAlign.CENTER, 0.0f), mActivity.getVertexBufferObjectManager());
        txtPlayer2.setColor(MyStaff.TEXT_COLOR_BLUE);
        bottomPanelPlayer2.attachChild(txtPlayer2);
        mScene.attachChild(bottomPanelPlayer2);
        // The box is panelWidth*2 wide and starts panelWidth left of the screen centre, so the
        // centred text sits in the middle of the screen.
        txtLevel = new Text(CAMERA_WIDTH / 2 - panelWidth, panelY1+panelHeight/4, mFontBold, "LEVEL 35", 8, new TextOptions(AutoWrap.LETTERS, panelWidth*2, HorizontalAlign.CENTER, 0.0f), mActivity.getVertexBufferObjectManager());
        txtLevel.setColor(MyStaff.TEXT_COLOR_RED);
        txtLevel.setScale(1.8f);
        mScene.attachChild(txtLevel);
        // This reassigns the field, so from here on bottomPanelPlayer1 refers to the lower score
        // panel. The upper label panel stays attached to the scene.
        bottomPanelPlayer1 = new Sprite(panelX1, panelY2, panelWidth, panelHeight, panelTexture, mActivity.getVertexBufferObjectManager());
        txtPlayer1Score = new Text(0, panelTextY, mFontNormal, "2200 pts", 10, new TextOptions(AutoWrap.LETTERS, panelWidth, HorizontalAlign.CENTER, 0.0f), mActivity.getVertexBufferObjectManager());
        txtPlayer1Score.setColor(MyStaff.TEXT_COLOR_RED);
        bottomPanelPlayer1.attachChild(txtPlayer1Score);
        mScene.attachChild(bottomPanelPlayer1);
        bottomPanelPlayer2 = new Sprite(panelX2, panelY2, panelWidth, panelHeight, panelTexture, mActivity.getVertexBufferObjectManager());
        txtPlayer2Score = new Text(0, panelTextY, mFontNormal, "2200 pts", 10, new TextOptions(AutoWrap.LETTERS, panelWidth, HorizontalAlign.CENTER, 0.0f), mActivity.getVertexBufferObjectManager());
        txtPlayer2Score.setColor(MyStaff.TEXT_COLOR_RED);
        bottomPanelPlayer2.attachChild(txtPlayer2Score);
        mScene.attachChild(bottomPanelPlayer2);
        txtTotal = new Text(CAMERA_WIDTH / 2 - panelWidth / 2, panelY2 + panelHeight/6, mFontBold, mActivity.getString(R.string.total), 5, new TextOptions(AutoWrap.LETTERS, panelWidth, HorizontalAlign.CENTER, 0.0f), mActivity.getVertexBufferObjectManager());
        txtTotal.setColor(MyStaff.TEXT_COLOR_BLUE);
        txtTotal.setScale(1.2f);
        mScene.attachChild(txtTotal);
        // Sits 1.5 font heights above the lower panels and spans the full camera width, so the
        // highscore line is centred on screen.
        txtHighscore = new Text(0, panelY2-fontSize*1.5f + panelHeight/6, mFontBold, mActivity.getString(R.string.total), 20, new TextOptions(AutoWrap.LETTERS, CAMERA_WIDTH, HorizontalAlign.CENTER, 0.0f), mActivity.getVertexBufferObjectManager());
        txtHighscore.setColor(MyStaff.TEXT_COLOR_WHITE);
        txtHighscore.setScale(1.2f);
        mScene.attachChild(txtHighscore);
        // Placed to the right of the right lower panel, with a gap of 0.2 button widths.
        btnNext = new ButtonSprite((int)(panelX2+panelWidth+buttonWidth*0.2), panelY2, nextTexture, mActivity.getVertexBufferObjectManager()){
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                // Acts only on finger release. It builds the next level, shows the game scene and
                // clears scoresShown so that pending row timers stop counting.
                if (pSceneTouchEvent.isActionUp()){
                    LevelCreator.getInstance().createNextlevel();
                    mActivity.setGameScene();
                    closeScene();
                }
                // Returning true consumes every touch on the button, including down and move
                // events.
                return true;
            }
        };
        btnNext.setSize(buttonWidth,buttonHeight);
        mScene.registerTouchArea(btnNext);
        mScene.attachChild(btnNext);
        // Mirrors the next button on the left side of the left lower panel.
        btnMenu = new ButtonSprite((int)(panelX1-buttonWidth*1.2), panelY2, menuTexture, mActivity.getVertexBufferObjectManager()){
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                if (pSceneTouchEvent.isActionUp()){
                    // Finishes the activity, then clears scoresShown so that no counting
                    // continues.
                    mActivity.finish();
                    closeScene();
                }
                return true;
            }
        };
        btnMenu.setSize(buttonWidth,buttonHeight);
        mScene.registerTouchArea(btnMenu);
        mScene.attachChild(btnMenu);

    }

    private void closeScene(){
        // Every timer callback checks this flag, so clearing it freezes counting wherever it
        // stands.
        scoresShown = false;
    }

    private void createCounters() {
        // The left counter starts 1.14 panel widths right of panelX1, just past the left lower
        // panel. The right counter mirrors it to the left of the right lower panel.
        counterPlayer1 = new Sprite(panelX1+panelWidth*1.14f, panelY2, counterWidth, counterHeight, counterTexture, mActivity.getVertexBufferObjectManager());
        // (counterHeight - fontSize)/2 centres the text vertically. The capacity of 2 characters
        // allows at most two-digit totals.
        txtPlayer1TankScore = new Text(0, (counterHeight - fontSize)/2, mFontBold, "20", 2, new TextOptions(AutoWrap.LETTERS, counterWidth, HorizontalAlign.CENTER, 0.0f), mActivity.getVertexBufferObjectManager());
        txtPlayer1TankScore.setColor(MyStaff.TEXT_COLOR_BLACK);
        counterPlayer1.attachChild(txtPlayer1TankScore);
        mScene.attachChild(counterPlayer1);
        counterPlayer2 = new Sprite(panelX2-panelWidth*0.14f - counterWidth, panelY2, counterWidth, counterHeight, counterTexture, mActivity.getVertexBufferObjectManager());
        txtPlayer2TankScore = new Text(0, (counterHeight - fontSize)/2, mFontBold, "20", 2, new TextOptions(AutoWrap.LETTERS, counterWidth, HorizontalAlign.CENTER, 0.0f), mActivity.getVertexBufferObjectManager());
        txtPlayer2TankScore.setColor(MyStaff.TEXT_COLOR_BLACK);
        counterPlayer2.attachChild(txtPlayer2TankScore);
        mScene.attachChild(counterPlayer2);
    }

    private void createFonts(){
        // The font texture is a quarter of the screen area. The color -1 is opaque white, which
        // setColor later tints per Text.
        mFontNormal = FontFactory.create(mActivity.getFontManager(), mActivity.getTextureManager(), CAMERA_WIDTH/2, CAMERA_HEIGHT/4, Typeface.DEFAULT, fontSize, true, -1);
        mFontNormal.load();
        mFontBold = FontFactory.create(mActivity.getFontManager(), mActivity.getTextureManager(), CAMERA_WIDTH/2, CAMERA_HEIGHT/4, Typeface.DEFAULT_BOLD, fontSize, true, -1);
        mFontBold.load();
    }

    /**
     * One-shot timer that starts at most one row per firing. It is re-armed by showScores and by
     * each row when that row finishes, so rows 0 to 3 count in sequence.
     */
    TimerHandler start_row_count_timer = new TimerHandler(0.4f, false, new ITimerCallback() {
        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            // After the fourth row finishes and re-arms this timer, currentRowIndex is 4 and the
            // firing does nothing, which ends the sequence.
            if (scoresShown && currentRowIndex <= 3){
                rowsList.get(currentRowIndex).doCount();
                currentRowIndex++;
            }
        }
    });
	private TextureRegion backgroundTexture;
	private BitmapTextureAtlas backgroundAtlas;
	private BitmapTextureAtlas rowArrowAtlas;
	private TextureRegion rowArrowTexture;
    private TiledTextureRegion tankTexture;
    private BitmapTextureAtlas buttonsAtlas;
    private TiledTextureRegion menuTexture;
    private TiledTextureRegion nextTexture;
	/**
	 * Size of the row arrows in pixels, half of Tank.TANK_SIZE truncated; tankDimen is the full
	 * size truncated.
	 */
	private int arrDimen;
	private int tankDimen;
	/**
	 * True only between showScores and a button press; it gates both the start timer and every row
	 * counter.
	 */
	private boolean scoresShown = false;

	public void onDestroy() {
		mScene.unregisterUpdateHandler(start_row_count_timer);
		
	}
	
	/**
	 * One line of the table for a single enemy type: a transparent rectangle holding points and
	 * count for each side, two facing arrows and the tank icon. Only the left side is updated by
	 * counting.
	 */
	class ScoreRow {

        private Rectangle row;
        private Text ptsP1;
        private Text cntP1;
        private Sprite arrLeft;
        private TiledSprite tank;
        private Sprite arrRight;
        private Text cntP2;
        private Text ptsP2;
        private int currPts;
        private int currCount;
        private int enemyType;
        private int tanksLeft;
        /**
         * Counts one kill per firing, every ITERATION_TIME, until tanksLeft reaches 0, and then
         * hands control back to the start timer.
         */
        public TimerHandler counter = new TimerHandler(ITERATION_TIME, false, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                if (scoresShown){
                    if (tanksLeft > 0){
                        currCount++;
                        // enemyType is 1-based, hence the -1. If the type were worth 100 points
                        // and tanksLeft were 3, three firings would show "100 pts", "200 pts",
                        // "300 pts" and counts 1, 2, 3; the fourth firing would start the next
                        // row.
                        currPts += TankEnemy.TANK_PTS[enemyType - 1];
                        ptsP1.setText(currPts + " pts");
                        cntP1.setText(Integer.toString(currCount));
                        tanksLeft--;
                        mSoundClass.playSoundSwitchOff();
                        // Re-arming here is what keeps the count going. Without it the row would
                        // stop after a single kill.
                        counter.reset();
                        totalTanksPlayer1++;
                        txtPlayer1TankScore.setText(Integer.toString(totalTanksPlayer1));
                    }

                    else {
                        // The row is finished; re-arming the start timer begins the next row 0.4 s
                        // later.
                        start_row_count_timer.reset();
                    }
                }
            }
        });

        public ScoreRow(int rowNumber){
            // The rectangle is fully transparent and serves only as a positioned container, so
            // children use row-local coordinates.
            row = new Rectangle(panelX1, rowsY[rowNumber-1], rowWidth, rowHeight, mActivity.getVertexBufferObjectManager());
            row.setAlpha(0);
            ptsP1 = new Text(rowX[0], 0, mFontBold, "0000 pts", 8, new TextOptions(AutoWrap.LETTERS, panelWidth, HorizontalAlign.RIGHT, 0.0f), mActivity.getVertexBufferObjectManager());
            ptsP1.setColor(MyStaff.TEXT_COLOR_WHITE);
            row.attachChild(ptsP1);
            cntP1 = new Text(rowX[1], 0, mFontBold, "00", 2, new TextOptions(AutoWrap.LETTERS, counterWidth, HorizontalAlign.CENTER, 0.0f), mActivity.getVertexBufferObjectManager());
            cntP1.setColor(MyStaff.TEXT_COLOR_WHITE);
            row.attachChild(cntP1);
            // Both arrows share this y offset; the right arrow reuses the same texture flipped
            // horizontally so the two point toward each other.
            arrLeft = new Sprite(rowX[2], fontSize/2-arrDimen/4,arrDimen, arrDimen, rowArrowTexture, mActivity.getVertexBufferObjectManager());
            row.attachChild(arrLeft);
            tank = new TiledSprite(rowX[3], 0,tankDimen, tankDimen, tankTexture, mActivity.getVertexBufferObjectManager());
            // Selects every fourth tile of the enemy texture: rows 1 to 4 show tiles 0, 4, 8 and
            // 12.
            tank.setCurrentTileIndex((rowNumber-1)*4);
            row.attachChild(tank);
            arrRight = new Sprite(rowX[4], fontSize/2-arrDimen/4,arrDimen, arrDimen, rowArrowTexture, mActivity.getVertexBufferObjectManager());
            arrRight.setFlippedHorizontal(true);
            row.attachChild(arrRight);
            cntP2 = new Text(rowX[5], 0, mFontBold, "00", 2, new TextOptions(AutoWrap.LETTERS, counterWidth, HorizontalAlign.CENTER, 0.0f), mActivity.getVertexBufferObjectManager());
            cntP2.setColor(MyStaff.TEXT_COLOR_WHITE);
            row.attachChild(cntP2);
            ptsP2 = new Text(rowX[6], 0, mFontBold, "0000 pts", 8, new TextOptions(AutoWrap.LETTERS, panelWidth, HorizontalAlign.LEFT, 0.0f), mActivity.getVertexBufferObjectManager());
            ptsP2.setColor(MyStaff.TEXT_COLOR_WHITE);
            row.attachChild(ptsP2);
            mScene.attachChild(row);
            enemyType = rowNumber;
            // Registering the counter now makes it fire once with scoresShown false and then wait
            // until doCount re-arms it.
            mScene.registerUpdateHandler(counter);
        }

        public void resetCounters(){
            // Only the running values and texts are cleared; tanksLeft is set anew by doCount.
            currPts = 0;
            currCount = 0;
            ptsP1.setText("pts");
            cntP1.setText("0");
            cntP2.setText("0");
            ptsP2.setText("pts");
        }

        public void doCount(){
            // Takes this row's kill count for player 1 from the per-type kill array, indexed by
            // enemyType-1.
            tanksLeft = mPlayer1.getEnemyKills()[enemyType-1];
            Log.d("BLIN", "EnemyType = "+enemyType+ " Count = "+mPlayer1.getEnemyKills()[enemyType-1]);
            // Re-arming the counter schedules the first counting step ITERATION_TIME from now.
            counter.reset();
        }
    }
}
