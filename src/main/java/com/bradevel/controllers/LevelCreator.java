/*
 * Builds and tears down the tank playfield: a background sprite, four static Box2D walls around
 * it, and a 13 by 13 grid of two-by-two block cells read from a string-array resource or from a
 * comma-separated custom map. Placed blocks go into one list, with ice also in a second list,
 * while tanks and other registered shapes go into a third. destroyItemByPosition, checkForEmpty
 * and isOnIce all take field coordinates and add the same offset to reach scene coordinates before
 * querying these lists. The constructor stores the instance in a static field that getInstance
 * returns. createPlayer1 and setInterfaceController must run before createLevel, createCustomLevel
 * or startLevel, since those use player1 and interfaceController directly.
 */
package com.bradevel.controllers;

import android.util.Log;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.bradevel.MyStaff;
import com.bradevel.activity.GameActivity;
import com.bradevel.multiplayer.MultiplayerController;
import com.bradevel.objects.BlockBrick;
import com.bradevel.objects.BlockBush;
import com.bradevel.objects.BlockIce;
import com.bradevel.objects.BlockSteel;
import com.bradevel.objects.BlockWater;
import com.bradevel.objects.BlocksFactory;
import com.bradevel.objects.Bonus;
import com.bradevel.objects.Bullet;
import com.bradevel.objects.Destroyer;
import com.bradevel.objects.Home;
import com.bradevel.objects.IBlock;
import com.bradevel.objects.Tank;
import com.bradevel.objects.TankPlayer;
import com.bradevel.objects.UnitData;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;

public class LevelCreator
{
    private GameActivity mActivity;
    private Scene mScene;
    private Engine mEngine;
    private BitmapTextureAtlas mGamefieldAtlas;
    private TextureRegion mGamefieldTexture;
    private PhysicsWorld mPhysicsWorld;

    /**
     * Ice blocks are held here as well as in blocks, so isOnIce scans only ice instead of every
     * block.
     */
    private ArrayList<BlockIce> iceList = new ArrayList<BlockIce>();
    /**
     * Every block placed by the create methods; clearLevel calls destroy on each, while destroy()
     * only empties the list.
     */
    private ArrayList<IBlock> blocks = new ArrayList<IBlock>();
    /**
     * Filled by addBonus; clearBonuses calls clear on each entry before emptying the list.
     */
    private ArrayList<Bonus> bonusList = new ArrayList<Bonus>();
    
    /**
     * Shapes that block movement and take hits: the player is added by createPlayer1, others
     * through addToEntitiesList. Null entries are pruned at the start of both checkForEmpty and
     * destroyItemByPosition.
     */
    private ArrayList<IShape> testEmptyEntities = new ArrayList<IShape>();
    
    private Sprite gameField;

    TankPlayer player1;
    /**
     * The grid is 13 by 13 cells, each cell two BLOCK_SIZE blocks wide and high, so one row of the
     * field holds 26 blocks.
     */
    final int MEGABLOCKS_COUNT = 13;

    /**
     * Static level number: -1 marks a custom map during createCustomLevel, and createNextlevel
     * wraps from 35 back to 1.
     */
    public static int currentLevel = 0;

    private String TAG = "LevelCreator";

    private Home mBase;

    /**
     * Background image index, kept in 0..8 by setBackground.
     */
    private int currentBackground = 0;
    static LevelCreator self;

    // bounds
    Body boundTopBody;
    Body boundBottomBody;
    Body boundLeftBody;
    Body boundRightBody;
    /**
     * These rectangles only give PhysicsFactory a size and position for the wall bodies; this
     * class never attaches them to the scene.
     */
    Rectangle boundTop;
    Rectangle boundBottom;
    Rectangle boundLeft;
    Rectangle boundRight;

    public LevelCreator(GameActivity activity, Scene scene, Engine engine, PhysicsWorld physicsWorld, Camera camera)
    {
        mScene = scene;
        mActivity = activity;
        mPhysicsWorld = physicsWorld;

        // The 716 square atlas holds a single background at 0,0, and setBackground later writes
        // each new image into that same slot.
        mGamefieldAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 716, 716, TextureOptions.BILINEAR);
        mGamefieldTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mGamefieldAtlas, activity,
                "gamefields/gamefield" + 0 + ".png", 0, 0);
        mGamefieldAtlas.load();
        mGamefieldTexture.setTextureSize(MyStaff.GAMEFIELD_DIMENSION, MyStaff.GAMEFIELD_DIMENSION);
        self = this;
        // An x of (CAMERA_WIDTH - GAMEFIELD_DIMENSION) / 2 centres the field, and BLOCKS_OFFSET
        // shifts it down; the hit and emptiness checks add the same two offsets to turn field
        // coordinates into scene coordinates.
        gameField = new Sprite((MyStaff.CAMERA_WIDTH - MyStaff.GAMEFIELD_DIMENSION) / 2.0f, MyStaff.BLOCKS_OFFSET,
                mGamefieldTexture, mActivity.getVertexBufferObjectManager());
        gameField.setSize(MyStaff.GAMEFIELD_DIMENSION, MyStaff.GAMEFIELD_DIMENSION);
        // createBounds uses mActivity and mPhysicsWorld, so it must follow their assignment above.
        createBounds();

        mScene.attachChild(gameField);
        mBase = new Home(activity, scene, mPhysicsWorld, this, gameField);
        mEngine = engine;
        Log.i(TAG, "LevelCreator created");
    }

    public static LevelCreator getInstance()
    {
        return self;
    }

    InterfaceController interfaceController;

    public void setInterfaceController(InterfaceController controller)
    {
        interfaceController = controller;
    }

    /**
     * The four static boxes sit just outside the square 0..GAMEFIELD_DIMENSION: top is 50 high
     * above y 0, bottom is 50 high below the far edge, left is 100 wide ending at x 0, and right
     * is 50 wide from the far edge.
     */
    public void createBounds()
    {
        boundTop = new Rectangle(0, -50, MyStaff.GAMEFIELD_DIMENSION, 50, mActivity.getVertexBufferObjectManager());
        boundBottom = new Rectangle(0, MyStaff.GAMEFIELD_DIMENSION, MyStaff.GAMEFIELD_DIMENSION, 50, mActivity
                .getVertexBufferObjectManager());
        boundLeft = new Rectangle(-100, 0, 100, MyStaff.GAMEFIELD_DIMENSION, mActivity.getVertexBufferObjectManager());
        boundRight = new Rectangle(MyStaff.GAMEFIELD_DIMENSION, 0, 50, MyStaff.GAMEFIELD_DIMENSION, mActivity
                .getVertexBufferObjectManager());

        boundTopBody = PhysicsFactory.createBoxBody(mPhysicsWorld, boundTop, BodyDef.BodyType.StaticBody,
                BlocksFactory.STEEL_WALL_FIXTURE_DEF);
        boundBottomBody = PhysicsFactory.createBoxBody(mPhysicsWorld, boundBottom, BodyDef.BodyType.StaticBody,
                BlocksFactory.STEEL_WALL_FIXTURE_DEF);
        boundLeftBody = PhysicsFactory.createBoxBody(mPhysicsWorld, boundLeft, BodyDef.BodyType.StaticBody,
                BlocksFactory.STEEL_WALL_FIXTURE_DEF);
        boundRightBody = PhysicsFactory.createBoxBody(mPhysicsWorld, boundRight, BodyDef.BodyType.StaticBody,
                BlocksFactory.STEEL_WALL_FIXTURE_DEF);

        // Each wall body carries UnitData tagged "bound" with a null second argument, so whatever
        // reads body user data can tell walls from other bodies.
        boundTopBody.setUserData(new UnitData("bound", null));
        boundBottomBody.setUserData(new UnitData("bound", null));
        boundLeftBody.setUserData(new UnitData("bound", null));
        boundRightBody.setUserData(new UnitData("bound", null));

        // The rectangles need no per-frame updates, and the static bodies start asleep.
        boundTop.setIgnoreUpdate(true);
        boundBottom.setIgnoreUpdate(true);
        boundLeft.setIgnoreUpdate(true);
        boundRight.setIgnoreUpdate(true);

        boundTopBody.setAwake(false);
        boundBottomBody.setAwake(false);
        boundLeftBody.setAwake(false);
        boundRightBody.setAwake(false);
    }

    // switches through all background images
    public void setBackground()
    {
        // The loop runs currentLevel - 1 times and wraps at 9, giving (currentLevel - 1) mod 9.
        // For example, level 11 makes 10 steps and ends at 1. Level 0 or -1 skips the loop and
        // stays at 0.
        currentBackground = 0;
        for (int i = 1; i < currentLevel; i++)
        {
            currentBackground++;
            if (currentBackground == 9)
            {
                currentBackground = 0;
            }
        }
        // The new region is written into the atlas at 0,0 and the atlas is reloaded; the region is
        // not handed to gameField here.
        mGamefieldTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mGamefieldAtlas, mActivity,
                "gamefields/gamefield" + currentBackground + ".png", 0, 0);
        mGamefieldAtlas.load();
    }

    /**
     * Resolves a bullet hit at a field point by searching in priority order: registered tanks,
     * then blocks, then the home base. The search stops at the first shape containing the point.
     */
    public void destroyItemByPosition(float pX, float pY, Bullet bullet)
    {
        // Convert field coordinates to scene coordinates, the space the stored shapes' contains
        // checks are called with.
        pX += (MyStaff.CAMERA_WIDTH - MyStaff.GAMEFIELD_DIMENSION) / 2.0f;
        pY += MyStaff.BLOCKS_OFFSET;

        for (int i = testEmptyEntities.size() - 1; i >= 0; i--) // clear list of null values
        {
            if (testEmptyEntities.get(i) == null)
            {
                testEmptyEntities.remove(i);
            }
        }
        
        // This check runs on scene coordinates after the offset, so x is bounded by CAMERA_WIDTH
        // and y by the field's bottom edge, BLOCKS_OFFSET + GAMEFIELD_DIMENSION.
        if ((pX < 0.0f) || (pX > (MyStaff.CAMERA_WIDTH + MyStaff.GAMEFIELD_DIMENSION - MyStaff.GAMEFIELD_DIMENSION))
                || (pY < 0.0f) || (pY > MyStaff.GAMEFIELD_DIMENSION + MyStaff.BLOCKS_OFFSET))
        {
            return;
        }
        
        for (int i = 0; i < testEmptyEntities.size(); i++)
        {
            // Every entry is cast to Tank, so a non-Tank shape added through addToEntitiesList
            // would throw ClassCastException here.
            Tank tank = (Tank) testEmptyEntities.get(i);
            boolean isContains = tank.contains(pX, pY);
            if (isContains)
            {
                // A player tank is skipped with continue, not return, so another tank at the same
                // point can still be hit.
                if (tank.mDescription.contains("player")) // we cannot hit player
                    continue;
                tank.tankHit(bullet);
                return;
            }
        }
        // Only bricks and steel react via makeWallBang, but any block containing the point ends
        // the search. A point on ice, bush or water therefore never reaches the base check below.
        for (int i = 0; i < blocks.size(); i++)
        {
            boolean isContains = ((IShape) blocks.get(i)).contains(pX, pY);
            if (isContains)
            {
                if (blocks.get(i) instanceof BlockBrick)
                {
                    BlockBrick block = (BlockBrick) blocks.get(i);
                    block.makeWallBang(bullet);
                    return;
                }
                if (blocks.get(i) instanceof BlockSteel)
                {
                    BlockSteel block = (BlockSteel) blocks.get(i);
                    block.makeWallBang(bullet);
                }
                return;
            }
        }
        // The base is checked last; hitHome ends the game only while the base is not flagged
        // destroyed.
        if (mBase.contains(pX, pY))
        {
            hitHome();
            return;
        }
    }

    public void addBonus(Bonus bonus)
    {
        bonusList.add(bonus);
    }

    public void clearBonuses()
    {
        for (int i = 0; i < bonusList.size(); i++)
        {
            Bonus bonus = bonusList.get(i);
            bonus.clear();
        }
        bonusList.clear();
    }

    public TankPlayer getPlayer1()
    {
        return player1;
    }

    public void addToEntitiesList(IShape entity)
    {
        testEmptyEntities.add(entity);
    }

    public void removeFromEntitiesList(IShape entity)
    {
        testEmptyEntities.remove(entity);
    }
    
    /**
     * Takes field coordinates and returns true as soon as any ice block contains the shifted
     * point; an empty ice list returns false at once.
     */
    public boolean isOnIce(float pX, float pY)
    {
        if (iceList.size() == 0)
        {
            return false;
        }
        for (int i = 0; i < iceList.size(); i++)
        {
            BlockIce block = iceList.get(i);
            boolean isContains = block.contains(pX + (MyStaff.CAMERA_WIDTH - MyStaff.GAMEFIELD_DIMENSION) / 2.0f, pY
                    + MyStaff.BLOCKS_OFFSET);
            if (isContains)
                return true;
        }
        return false;
    }

    /**
     * Reports whether three probe points are free of registered shapes; blocks are not consulted
     * here, only the entities list.
     */
    public boolean checkForEmpty(float pX, float pY, float pX1, float pY1, float pX2, float pY2)
    {
        for (int i = testEmptyEntities.size() - 1; i >= 0; i--) // clear list of null values
        {
            if (testEmptyEntities.get(i) == null)
            {
                testEmptyEntities.remove(i);
            }
        }
        
        // Only the first probe point is range-checked, in field coordinates with both ends
        // inclusive. For example, pX = -1 returns false, so a point off the field counts as
        // occupied.
        if ((pX < 0.0f) || (pX > MyStaff.GAMEFIELD_DIMENSION) || (pY < 0.0f) || (pY > MyStaff.GAMEFIELD_DIMENSION))
            return false;
        // Each shape is tested against all three points before the next shape, and any single hit
        // returns false.
        for (int i = 0; i < testEmptyEntities.size(); i++)
        {
            boolean isContains = testEmptyEntities.get(i).contains(pX + (MyStaff.CAMERA_WIDTH - MyStaff.GAMEFIELD_DIMENSION) / 2.0f, pY
                    + MyStaff.BLOCKS_OFFSET);
            if (isContains)
            {
                return false;
            }
            isContains = testEmptyEntities.get(i).contains(pX1 + (MyStaff.CAMERA_WIDTH - MyStaff.GAMEFIELD_DIMENSION) / 2.0f, pY1
                    + MyStaff.BLOCKS_OFFSET);
            if (isContains)
            {
                return false;
            }
            isContains = testEmptyEntities.get(i).contains(pX2 + (MyStaff.CAMERA_WIDTH - MyStaff.GAMEFIELD_DIMENSION) / 2.0f, pY2
                    + MyStaff.BLOCKS_OFFSET);
            if (isContains)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Each block's own destroy runs while it is still in blocks; the list is emptied after.
     */
    public void clearLevel()
    {
        // Bonuses and enemies are finished before the blocks are destroyed; Destroyer.totalDestroy
        // then runs once all blocks are gone.
        clearBonuses();
        EnemiesCreator.getInstance().levelFinished();
        Log.d(TAG, "Clearing level");
        iceList.clear();
        for (int i = 0; i < blocks.size(); i++)
        {
            blocks.get(i).destroy();
        }
        blocks.clear();
        Destroyer.totalDestroy();
        System.gc();
    }

    public Sprite getGamefield()
    {
        return gameField;
    }

    public void createNextlevel()
    {
        Log.d(TAG,"createNextlevel()");
        // Custom maps and level 35 both go to 1, and any other level increases by one: 34 becomes
        // 35 and 35 becomes 1.
        if (currentLevel == -1)// custom level
            currentLevel = 1;
        else if (currentLevel == 35)
            currentLevel = 1;
        else
            currentLevel++;
        // levelFinished runs here and again inside clearLevel, so on this path it is called twice.
        EnemiesCreator.getInstance().levelFinished();
        // clearLevel runs in one update-thread task, and createLevel is posted from inside it as a
        // second task, so the new level is built only after the old one is cleared.
        mActivity.runOnUpdateThread(new Runnable()
        {
            public void run()
            {
                clearLevel();
                mActivity.runOnUpdateThread(new Runnable()
                {
                    public void run()
                    {
                        createLevel(currentLevel);
                    }
                });
            }
        });

    }

    public Sprite createLevel(int levelNumber)
    {
        currentLevel = levelNumber;
        Log.d(TAG, "createLevel(" + levelNumber + ")");

        // The level comes from a string-array resource named "level" plus the number. If no such
        // resource exists, getIdentifier returns 0 and getStringArray throws.
        int currentLevelID = mActivity.getResources().getIdentifier("level" + levelNumber, "array",
                mActivity.getPackageName());
        String levelRows[] = mActivity.getResources().getStringArray(currentLevelID);

        // Each of the first 13 rows must hold at least 13 comma-separated integers; a short row
        // throws NoSuchElementException, and a non-numeric token throws NumberFormatException. Row
        // index i becomes y and token index j becomes x.
        for (int i = 0; i < MEGABLOCKS_COUNT; i++)
        {
            String row = levelRows[i];
            StringTokenizer tokens = new StringTokenizer(row, ",");
            for (int j = 0; j < MEGABLOCKS_COUNT; j++)
            {
                int block = Integer.parseInt(tokens.nextToken());
                addMegablockToGamefield(block, i, j);
            }
        }
        Log.d(TAG, "Level created");
        // The base and the player are reset only after every block is placed.
        mBase.restoreBase();

        player1.restorePlayerPosition();
        // Only single-player mode starts the level here, while enemies are initialised in every
        // mode.
        if (mActivity.gameMode == GameActivity.MODE_SINGLE)
        {
            startLevel(currentLevel);
        }
        EnemiesCreator.getInstance().initializeLevel(currentLevel);
        gameField.sortChildren();
        player1.setZIndex(98);
        // setBackground runs after currentLevel is set from levelNumber, so the image matches the
        // new level.
        setBackground();
        
		// The multiplayer controller is notified after the scene is fully built and sorted.
		MultiplayerController.getInstance().sendClientSceneCreated();

        return gameField;
    }

    /**
     * Reads one comma list of 169 tokens in row-major order: the first 13 tokens form row 0, the
     * next 13 form row 1, and so on.
     */
    public Sprite createCustomLevel(String customMap)
    {
        currentLevel = -1;// marks a custom level
        Log.d(TAG, "createCustomLevel(" + customMap + ")");

        StringTokenizer tokens = new StringTokenizer(customMap, ",");
        for (int i = 0; i < MEGABLOCKS_COUNT; i++)
        {
            for (int j = 0; j < MEGABLOCKS_COUNT; j++)
            {
                int block = Integer.parseInt(tokens.nextToken());
                addMegablockToGamefield(block, i, j);
            }
        }
        Log.d(TAG, "Level created");
        mBase.restoreBase();

        player1.restorePlayerPosition();
        // currentLevel is -1 only while the map is parsed; it is 1 before enemies initialise, so a
        // later createNextlevel moves on to 2.
        currentLevel = 1;
        player1.setZIndex(98);
        gameField.sortChildren();
        EnemiesCreator.getInstance().initializeLevel(currentLevel);
        // Unlike createLevel, this always starts the level whatever the game mode, and it neither
        // changes the background nor notifies the multiplayer controller.
        startLevel(currentLevel);
        return gameField;
    }

    public void startLevel(int levelNumber)
    {
        // Enemies start before the interface shows the level number and the activity is told the
        // level began.
        EnemiesCreator.getInstance().startLevel();
        interfaceController.showLevel(levelNumber);
        mActivity.levelStarted(levelNumber);
    }

    public void sortGamefield()
    {
        gameField.sortChildren();
    }

    /**
     * The player is registered in the entities list, so checkForEmpty treats it as an obstacle,
     * while destroyItemByPosition skips it by its description.
     */
    public TankPlayer createPlayer1()
    {
        player1 = TankPlayer.createTank(mActivity, mScene, gameField, mPhysicsWorld, true, this);
        testEmptyEntities.add(player1);
        player1.setZIndex(98);
        InterfaceController.getInstance().setLevelCreator(this);
        return player1;
    }

    /**
     * Turns cell indices into the cell's top-left field position. For example, j = 3 gives pX = 6
     * * BLOCK_SIZE. An ID matching no case leaves the cell empty.
     */
    private void addMegablockToGamefield(int blockID, int i, int j)
    {
        float pX = j * MyStaff.BLOCK_SIZE * 2;
        float pY = i * MyStaff.BLOCK_SIZE * 2;

        Log.d(TAG, "px=" + pX + "pY" + pY);
        switch (blockID)
        {
        case BlocksFactory.ITEM_BRICK_FULL:
            createFullBrick(pX, pY);
            break;
        case BlocksFactory.ITEM_BRICK_TOP:
            createTopBrick(pX, pY);
            break;
        case BlocksFactory.ITEM_BRICK_RIGHT:
            createRightBrick(pX, pY);
            break;
        case BlocksFactory.ITEM_BRICK_BOTTOM:
            createBottomBrick(pX, pY);
            break;
        case BlocksFactory.ITEM_BRICK_LEFT:
            createLeftBrick(pX, pY);
            break;
        case BlocksFactory.ITEM_ICE:
            createIce(pX, pY);
            break;
        case BlocksFactory.ITEM_BUSH:
            createBush(pX, pY);
            break;
        case BlocksFactory.ITEM_WATER:
            createWater(pX, pY);
            break;
        case BlocksFactory.ITEM_STEEL_FULL:
            createFullSteel(pX, pY);
            break;
        case BlocksFactory.ITEM_STEEL_TOP:
            createTopSteel(pX, pY);
            break;
        case BlocksFactory.ITEM_STEEL_RIGHT:
            createRightSteel(pX, pY);
            break;
        case BlocksFactory.ITEM_STEEL_BOTTOM:
            createBottomSteel(pX, pY);
            break;
        case BlocksFactory.ITEM_STEEL_LEFT:
            createLeftSteel(pX, pY);
            break;

        }

    }

    /**
     * Fills all four quarters of the cell. The bricks receive gameField in createBlock, so unlike
     * steel they are not attached to it here.
     */
    public void createFullBrick(float pX, float pY)
    {
        blocks.add(BlockBrick.createBlock(pX, pY, mScene, mEngine, mPhysicsWorld, gameField));
        blocks.add(BlockBrick.createBlock(pX + MyStaff.BLOCK_SIZE, pY, mScene, mEngine, mPhysicsWorld, gameField));
        blocks.add(BlockBrick.createBlock(pX, pY + MyStaff.BLOCK_SIZE, mScene, mEngine, mPhysicsWorld, gameField));
        blocks.add(BlockBrick.createBlock(pX + MyStaff.BLOCK_SIZE, pY + MyStaff.BLOCK_SIZE, mScene, mEngine, mPhysicsWorld, gameField));
    }


    /**
     * Only the upper two quarters of the cell are filled.
     */
    private void createTopBrick(float pX, float pY)
    {
        blocks.add(BlockBrick.createBlock(pX, pY, mScene, mEngine, mPhysicsWorld, gameField));
        blocks.add(BlockBrick.createBlock(pX + MyStaff.BLOCK_SIZE, pY, mScene, mEngine, mPhysicsWorld, gameField));
    }

    /**
     * Fills the right column of the cell, at x + BLOCK_SIZE, and returns the two new bricks, which
     * are also kept in blocks.
     */
    public ArrayList<BlockBrick> createRightBrick(float pX, float pY)// returns the created blocks
    {
        ArrayList<BlockBrick> elements = new ArrayList<BlockBrick>();
        elements.add(BlockBrick.createBlock(pX + MyStaff.BLOCK_SIZE, pY, mScene, mEngine, mPhysicsWorld, gameField));
        elements.add(BlockBrick.createBlock(pX + MyStaff.BLOCK_SIZE, pY + MyStaff.BLOCK_SIZE, mScene, mEngine, mPhysicsWorld, gameField));
        blocks.add(elements.get(0));
        blocks.add(elements.get(1));

        return elements;
    }

    /**
     * Fills the bottom row of the cell, at y + BLOCK_SIZE, and returns both bricks.
     */
    public ArrayList<BlockBrick> createBottomBrick(float pX, float pY)
    {
        ArrayList<BlockBrick> elements = new ArrayList<BlockBrick>();
        elements.add(BlockBrick.createBlock(pX, pY + MyStaff.BLOCK_SIZE, mScene, mEngine, mPhysicsWorld, gameField));
        elements.add(BlockBrick.createBlock(pX + MyStaff.BLOCK_SIZE, pY + MyStaff.BLOCK_SIZE, mScene, mEngine, mPhysicsWorld, gameField));
        blocks.add(elements.get(0));
        blocks.add(elements.get(1));

        return elements;
    }

    /**
     * Fills the left column of the cell and returns both bricks.
     */
    public ArrayList<BlockBrick> createLeftBrick(float pX, float pY)
    {
        ArrayList<BlockBrick> elements = new ArrayList<BlockBrick>();
        elements.add(BlockBrick.createBlock(pX, pY, mScene, mEngine, mPhysicsWorld, gameField));
        elements.add(BlockBrick.createBlock(pX, pY + MyStaff.BLOCK_SIZE, mScene, mEngine, mPhysicsWorld, gameField));
        blocks.add(elements.get(0));
        blocks.add(elements.get(1));

        return elements;
    }

    /**
     * Steel blocks are created without the field sprite, so each is attached to gameField here
     * after being added to blocks.
     */
    private void createFullSteel(float pX, float pY)
    {
        BlockSteel tmpBlock = BlockSteel.createBlock(pX, pY, mScene, mEngine, mPhysicsWorld);
        blocks.add(tmpBlock);
        gameField.attachChild(tmpBlock);

        tmpBlock = BlockSteel.createBlock(pX + MyStaff.BLOCK_SIZE, pY, mScene, mEngine, mPhysicsWorld);
        blocks.add(tmpBlock);
        gameField.attachChild(tmpBlock);

        tmpBlock = BlockSteel.createBlock(pX, pY + MyStaff.BLOCK_SIZE, mScene, mEngine, mPhysicsWorld);
        blocks.add(tmpBlock);
        gameField.attachChild(tmpBlock);

        tmpBlock = BlockSteel.createBlock(pX + MyStaff.BLOCK_SIZE, pY + MyStaff.BLOCK_SIZE, mScene, mEngine, mPhysicsWorld);
        blocks.add(tmpBlock);
        gameField.attachChild(tmpBlock);

    }    
    
    /**
     * Only the upper two steel quarters of the cell are filled.
     */
    private void createTopSteel(float pX, float pY)
    {
        BlockSteel tmpBlock = BlockSteel.createBlock(pX, pY, mScene, mEngine, mPhysicsWorld);
        blocks.add(tmpBlock);
        gameField.attachChild(tmpBlock);

        tmpBlock = BlockSteel.createBlock(pX + MyStaff.BLOCK_SIZE, pY, mScene, mEngine, mPhysicsWorld);
        blocks.add(tmpBlock);
        gameField.attachChild(tmpBlock);

    }

    /**
     * Fills the right steel column of the cell; each block is stored, attached to gameField and
     * returned.
     */
    public ArrayList<BlockSteel> createRightSteel(float pX, float pY)
    {
        ArrayList<BlockSteel> elements = new ArrayList<BlockSteel>();
        BlockSteel tmpBlock = BlockSteel.createBlock(pX + MyStaff.BLOCK_SIZE, pY, mScene, mEngine, mPhysicsWorld);
        blocks.add(tmpBlock);
        gameField.attachChild(tmpBlock);
        elements.add(tmpBlock);

        tmpBlock = BlockSteel.createBlock(pX + MyStaff.BLOCK_SIZE, pY + MyStaff.BLOCK_SIZE, mScene, mEngine, mPhysicsWorld);
        blocks.add(tmpBlock);
        gameField.attachChild(tmpBlock);
        elements.add(tmpBlock);

        return elements;
    }

    /**
     * Fills the bottom steel row of the cell and returns both blocks.
     */
    public ArrayList<BlockSteel> createBottomSteel(float pX, float pY)
    {
        ArrayList<BlockSteel> elements = new ArrayList<BlockSteel>();
        BlockSteel tmpBlock = BlockSteel.createBlock(pX, pY + MyStaff.BLOCK_SIZE, mScene, mEngine, mPhysicsWorld);
        blocks.add(tmpBlock);
        gameField.attachChild(tmpBlock);
        elements.add(tmpBlock);

        tmpBlock = BlockSteel.createBlock(pX + MyStaff.BLOCK_SIZE, pY + MyStaff.BLOCK_SIZE, mScene, mEngine, mPhysicsWorld);
        blocks.add(tmpBlock);
        gameField.attachChild(tmpBlock);
        elements.add(tmpBlock);
        return elements;
    }

    /**
     * Fills the left steel column of the cell and returns both blocks.
     */
    public ArrayList<BlockSteel> createLeftSteel(float pX, float pY)
    {
        ArrayList<BlockSteel> elements = new ArrayList<BlockSteel>();

        BlockSteel tmpBlock = BlockSteel.createBlock(pX, pY, mScene, mEngine, mPhysicsWorld);
        blocks.add(tmpBlock);
        gameField.attachChild(tmpBlock);
        elements.add(tmpBlock);

        tmpBlock = BlockSteel.createBlock(pX, pY + MyStaff.BLOCK_SIZE, mScene, mEngine, mPhysicsWorld);
        blocks.add(tmpBlock);
        gameField.attachChild(tmpBlock);
        elements.add(tmpBlock);
        return elements;
    }

    /**
     * A single ice block per cell, registered in both blocks and iceList so isOnIce can find it.
     */
    private void createIce(float pX, float pY)
    {
        BlockIce tmpBlock = BlockIce.createBlock(pX, pY, mScene, mEngine, mPhysicsWorld);
        blocks.add(tmpBlock);
        iceList.add(tmpBlock);
        gameField.attachChild(tmpBlock);
    }

    /**
     * A single bush block per cell, attached to gameField.
     */
    private void createBush(float pX, float pY)
    {
        BlockBush tmpBlock = BlockBush.createBlock(pX, pY, mScene, mEngine, mPhysicsWorld);
        blocks.add(tmpBlock);
        gameField.attachChild(tmpBlock);
    }

    /**
     * A single water block per cell, attached to gameField.
     */
    private void createWater(float pX, float pY)
    {
        BlockWater tmpBlock = BlockWater.createBlock(pX, pY, mScene, mEngine, mPhysicsWorld);
        blocks.add(tmpBlock);
        gameField.attachChild(tmpBlock);
    }

    /**
     * The base's hitHome runs before the interface is told the game is over.
     */
    public void gameOver()
    {
        mBase.hitHome();
        
        interfaceController.gameOver();
    }
    
    /**
     * The isDestroyed flag guards against a second call, so later hits on a destroyed base do not
     * repeat gameOver.
     */
    public void hitHome()
	{
		if (!mBase.isDestroyed)
		{
			gameOver();
		}
	}
    
    public void doArmorHome()
    {
    	mBase.armorHome();
    }
    
    public boolean isHomeArmored()
    {
    	return mBase.isArmored();
    }

    /**
     * Unloads the background atlas and empties the lists without calling destroy on each block,
     * unlike clearLevel; the wall bodies are left in the physics world.
     */
    public void destroy()
    {
    	mGamefieldAtlas.unload();
        iceList.clear();
        blocks.clear();
        bonusList.clear();
        testEmptyEntities.clear();
    }
}
