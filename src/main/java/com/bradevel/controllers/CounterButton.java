/*
 * Shows a tappable counter for one stored armory item: a two-tile button with an icon from a
 * ten-tile strip and a label holding the count that SettingsClass stores under the button's
 * setting name. The static initialize loads the shared textures and font and sizes every button
 * from the camera dimensions, so it must run before any constructor; deinitialize unloads them.
 * When a touch is released, the button spends one item. It decrements the stored count, applies
 * the matching effect through LevelCreator, EnemiesCreator or InterfaceController, shows a toast,
 * closes the armory and refreshes its label.
 */
package com.bradevel.controllers;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.Toast;

import com.bradevel.MyStaff;
import com.bradevel.R;
import com.bradevel.SettingsClass;
import com.bradevel.SoundClass;
import com.bradevel.activity.GameActivity;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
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
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.HorizontalAlign;

class CounterButton extends ButtonSprite{
	/**
	 * Textures, font and sizes are static and shared by every button, and stay null or zero until
	 * initialize runs.
	 */
	private static BitmapTextureAtlas counterAtlas;
	private static TiledTextureRegion counterTexture;
	private static BitmapTextureAtlas counterIconsAtlas;
	private static TiledTextureRegion counterIconsTexture;
	private GameActivity mActivity;
	private TiledSprite icon;
	private int iconIndex = 0;
	/**
	 * Key the count is stored under; an empty key makes the button ignore touches.
	 */
	private String settingName = "";
	private int value = 0;
	private static Font mFont;
	private Text txtValue;
	private Scene mScene;
	private static float fontSize, textWidth, counterHeight, counterWidth;
	
	/**
	 * Size, texture and font all come from static fields, so initialize must have run. The button
	 * registers itself as a touch area at once, so it is clickable from creation.
	 */
	public CounterButton(GameActivity activity, Scene scene, float pX, float pY, int iIndex, String setName) {
		super(pX, pY, CounterButton.counterTexture, activity.getVertexBufferObjectManager());
		setSize(CounterButton.counterWidth, CounterButton.counterHeight);
		iconIndex = iIndex;
		settingName = setName;
		mActivity = activity;
		soundClass = mActivity.getSoundClass();
		mScene = scene;
		createIcon();
		createText();
		mScene.registerTouchArea(this);
		
	}
	
	public static void initialize(BaseGameActivity activity) {
		counterAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 142, 156, TextureOptions.BILINEAR);
		// counter_big.png is cut into one column of two tiles, which ButtonSprite uses for its
		// normal and pressed looks.
		CounterButton.counterTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(counterAtlas, activity, "counter_big.png", 0, 0, 1, 2);
		counterAtlas.load();
		
		counterIconsAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 410, 41, TextureOptions.BILINEAR);
		// The 410-pixel-wide strip is cut into ten 41-pixel tiles, one for each ICON_ constant.
		counterIconsTexture = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(counterIconsAtlas, activity, 
				"counter_icons.png", 0, 0, 10, 1);
		counterIconsAtlas.load();
		
		// Wider screens get a larger button. With an 800 by 480 camera the ratio 1.67 is above
		// 1.55, so the width is 96, the height is 96 * 80 / 150 = 51.2, the text width is about
		// 31.95 and the font size is 24.
		if ((float)MyStaff.CAMERA_WIDTH / (float)MyStaff.CAMERA_HEIGHT > 1.55f) {
			counterWidth = MyStaff.CAMERA_HEIGHT * 0.2f;
		}else {
			counterWidth = MyStaff.CAMERA_HEIGHT * 0.17f;
		}
		counterHeight = (counterWidth * 80) / 150;
		textWidth = counterHeight * 0.6241f;
		fontSize = MyStaff.CAMERA_WIDTH * 0.03f;
		
		CounterButton.mFont = FontFactory.create(activity.getFontManager(), activity.getTextureManager(), MyStaff.CAMERA_WIDTH / 10, 
			MyStaff.CAMERA_HEIGHT / 8, Typeface.DEFAULT_BOLD, CounterButton.fontSize, true, Color.BLACK);
		CounterButton.mFont.load();
		
	}
	
	public static float getCounterWidth() {
		return counterWidth;
	}
	
	public static float getCounterHeight() {
		return counterHeight;
	}
	
	/**
	 * Must follow initialize, since it unloads the objects that initialize created.
	 */
	public static void deinitialize() {
		CounterButton.counterAtlas.unload();
		CounterButton.counterIconsAtlas.unload();
		CounterButton.mFont.unload();
	}
	
	private void createIcon() {
		// The icon is a square 60% of the button height, placed 60% across and 14% down in the
		// button's local coordinates.
		icon = new TiledSprite(CounterButton.counterWidth * 0.6f, CounterButton.counterHeight * 0.14f, CounterButton.counterHeight * 0.6f, 
				CounterButton.counterHeight * 0.6f, CounterButton.counterIconsTexture, mActivity.getVertexBufferObjectManager());
		this.attachChild(icon);
		icon.setCurrentTileIndex(iconIndex);
	}
	
	private void createText() {
		// The label starts as a placeholder with room for ten characters, wrapped and centered
		// within textWidth. It is replaced at once by the stored count, which is 0 when nothing is
		// stored.
		txtValue = new Text(CounterButton.counterWidth * 0.13f, CounterButton.counterHeight / 7.5f, CounterButton.mFont, "10", 10, 
			new TextOptions(AutoWrap.LETTERS, CounterButton.textWidth, HorizontalAlign.CENTER, 0.0f), mActivity.getVertexBufferObjectManager());
		this.attachChild(txtValue);
		value = SettingsClass.getInt(settingName, 0);        
        txtValue.setText(Integer.toString(value));
	}
	
	public void setClickable(boolean clickable) {
		if (clickable) {
			mScene.registerTouchArea(this);
		}else {
			mScene.unregisterTouchArea(this);
		}
	}
	
	/**
	 * Changes only the label; the stored count and the value field stay as they are.
	 */
	public void setValue(int val) {
		txtValue.setText(Integer.toString(val));
	}

	private SoundClass soundClass;
	
	@Override
    public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY ) {
        // The superclass call keeps the pressed look in step even when the touch is then ignored.
        super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		if (settingName.equals("")) {
			return false;
		}
        // Only the release spends an item; other touch actions return false.
        if(pSceneTouchEvent.isActionUp()) {
        	soundClass.playSoundSwitchOff();
        	// The count is reread from storage before the check. At zero or below, the touch is
        	// consumed without any effect.
        	value = SettingsClass.getInt(settingName, 0);
        	if (value <= 0) {
        		return true;
        	}
        	// A stored count of 2 becomes 1, is saved, and the label shows 1 once the effect is
        	// applied.
        	value--;
			
			SettingsClass.setInt(settingName, value);
			String message = "";
			// Each setting name picks one effect. The bullet upgrades set the stars count to 3, 2
			// or 1. A name that matches no branch still spends the item but leaves the toast text
			// empty.
			if (settingName.equals(SettingsClass.SETTING_HEALTH)) {
				int newHealth = LevelCreator.getInstance().getPlayer1().incHealth(1);
				InterfaceController.getInstance().setPlayer1Health(newHealth);
				message = mActivity.getString(R.string.you_apply) + " " + mActivity.getString(R.string.apply_health);
			}else if (settingName.equals(SettingsClass.SETTING_HOME_ARMOR)) {
				LevelCreator.getInstance().doArmorHome();
				message = mActivity.getString(R.string.you_apply) + " " + mActivity.getString(R.string.apply_base_armor);
			}else if (settingName.equals(SettingsClass.SETTING_HEAVY_BULLET)) {
				LevelCreator.getInstance().getPlayer1().setStarsCount(3);
				message = mActivity.getString(R.string.you_upgrade_weapon) + " " + mActivity.getString(R.string.weapon_heavy);
			}else if (settingName.equals(SettingsClass.SETTING_TWO_BULLETS)) {
				LevelCreator.getInstance().getPlayer1().setStarsCount(2);
				message = mActivity.getString(R.string.you_upgrade_weapon) + " " + mActivity.getString(R.string.weapon_queue);
			}else if (settingName.equals(SettingsClass.SETTING_SPEED_BULLET)) {
				LevelCreator.getInstance().getPlayer1().setStarsCount(1);
				message = mActivity.getString(R.string.you_upgrade_weapon) + " " + mActivity.getString(R.string.weapon_speed);
			}else if (settingName.equals(SettingsClass.SETTING_KILL_ALL)) {
				EnemiesCreator.getInstance().killAllTanks();
				message = mActivity.getString(R.string.you_apply) + " " + mActivity.getString(R.string.kill_all);
			}else if (settingName.equals(SettingsClass.SETTING_SELF_ARMOR)) {
				LevelCreator.getInstance().getPlayer1().setArmorMode(true);
				message = mActivity.getString(R.string.you_apply) + " " + mActivity.getString(R.string.tank_armor);
			}else if (settingName.equals(SettingsClass.SETTING_GRANADE_GUN)) {
				LevelCreator.getInstance().getPlayer1().setGranadeGunMode();
				message = mActivity.getString(R.string.you_upgrade_weapon) + " " + mActivity.getString(R.string.weapon_granade_gun);
			}
			
			
			final String message1 = message;
			// A Toast has to be shown on the Android UI thread, so the message is posted there.
			// The final copy lets the Runnable capture it.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {    	

					Toast.makeText(mActivity, message1, Toast.LENGTH_SHORT).show();
				}
			});
			
        	InterfaceController.getInstance().hideArmory();
        	soundClass.playSoundBaloon();
			setValue(this.value);
        	return true;
        }
        return false;
    }
	
	/**
	 * Tile indices into counterIconsTexture, passed to the constructor as iIndex.
	 */
	public static final int ICON_HEALTH = 0;
	public static final int ICON_SELF_ARMOR = 1;
	public static final int ICON_BASE_ARMOR = 2;
	public static final int ICON_BULLET_SPEED = 3;
	public static final int ICON_BULLET_TWO = 4;
	public static final int ICON_BULLET_HEAVY = 5;
	public static final int ICON_KILL_ALL = 6;
	public static final int ICON_GRANADE_GUN = 7;
	public static final int ICON_PLAYER_1 = 8;
	public static final int ICON_PLAYER_2 = 9;
	
	
}
