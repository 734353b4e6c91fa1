/*
 * Runs an in-game shop where coins held in a Tapjoy virtual-currency account are spent on items
 * whose counts live in SettingsClass settings. onCreate builds the screen in a fixed order: screen
 * metrics, price labels, sizes, counters, click listeners, then Tapjoy setup. Each onResume asks
 * Tapjoy for the balance behind a cancelable progress dialog, and an item tap checks its price
 * against the last known balance before asking Tapjoy to spend it. The Tapjoy callbacks only set
 * shared fields and post mUpdateResults, so updateResultsInUi applies every reply to the views,
 * grants the pending item and closes the dialog.
 */
package com.bradevel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevel.AppConf;
import com.bradevel.CounterView;
import com.bradevel.R;
import com.bradevel.SettingsClass;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.io.IOException;
import java.util.HashMap;

/**
 * Implements the Tapjoy notifier interfaces so the activity itself can be passed as the callback
 * target of getTapPoints and spendTapPoints.
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class BuyActivity extends Activity implements TapjoyNotifier, TapjoySpendPointsNotifier, TapjoyEarnedPointsNotifier {
	/**
	 * Holds the most recently created instance; assigned in onCreate.
	 */
	public static BuyActivity mActivity;

	private final String TAG = "EASY APP";

	private CounterView cntSpeedBullet;
	private CounterView cntTwoBullets;
	private CounterView cntHeavyBullet;
	private CounterView cntGranadeGun;
	private CounterView cntHomeArmor;
	private CounterView cntSelfArmor;
	private CounterView cntKillAll;
	private CounterView cntHealth;
	private RelativeLayout rlMain;

	/**
	 * Set by the balance callbacks and reset by updateResultsInUi once the coin label has been
	 * refreshed.
	 */
	private boolean needUpdateUi = false;
	/**
	 * Set by either failure callback and reset by updateResultsInUi after it shows the error
	 * toast.
	 */
	private boolean showError = false;
	/**
	 * Becomes true only inside the player's onPrepared callback, so clicks never call start() on a
	 * player that is still preparing or failed to load.
	 */
	private boolean musicPrepared;
	/**
	 * Key of the item whose spend request is in flight; the empty string means no purchase is
	 * pending.
	 */
	private String armorTryToBuyName = "";
	/**
	 * Last balance reported by Tapjoy; it starts at 0, so until the first balance reply arrives
	 * every item is refused as unaffordable, since every price is positive.
	 */
	private int currentCoinsCount = 0;

	/**
	 * The longer and shorter screen sides in pixels whatever the orientation, filled by
	 * calculateDisplayMetrics and used as the base for every size on this screen.
	 */
	private int displayWidth;
	private int displayHeight;
	/**
	 * Height given to every ImageView under rlMain by checkChilds.
	 */
	private int buttonHeight;
	private TextView tvCurrentCoins;

	BuyActivity mAct;
	Context ctx;
	private ProgressDialog pd;

	private MediaPlayer player = new MediaPlayer();

	/**
	 * Coin prices keyed by the same SettingsClass keys the counters and click handler use.
	 */
	HashMap<String, Integer> prices = new HashMap<String, Integer>();

	// ************************************ Activity lifecycle ********************************
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		// Must run before updateUiPrices and setDimensions, which both scale from displayHeight
		// and would get 0 sizes otherwise.
		calculateDisplayMetrics();
		rlMain = (RelativeLayout) findViewById(R.id.rlMainLayout);
		tvCurrentCoins = (TextView) findViewById(R.id.tvCurrentCoins);

		mAct = this;
		ctx = this;
		createProgressDialog();
		// Initialized before anything reads settings, including the sound check in the player's
		// prepared callback.
		SettingsClass.initialize(this);
		initializeMusic();
		mActivity = this;
		// Must precede updateUiPrices, which reads every price from the map; a missing key would
		// print "null" in its label.
		setPrices();
		updateUiPrices();
		setDimensions();
		initializeCounters();
		setListeners();
		TJ();
	}

	/**
	 * Calculates display width and height
	 */
	private void calculateDisplayMetrics() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// Keeps the longer side as the width: a 720x1280 portrait screen gives displayWidth 1280
		// and displayHeight 720.
		if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
			displayWidth = displayMetrics.widthPixels;
			displayHeight = displayMetrics.heightPixels;
		} else {
			displayWidth = displayMetrics.heightPixels;
			displayHeight = displayMetrics.widthPixels;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without a network only a toast is shown and the balance is not refreshed, so
		// currentCoinsCount keeps its earlier value.
		if (!isNetworkAvailable()) {
			showToastMessage(getResources().getString(R.string.no_connection_now));
		} else {
			showProgressDialog();
			// The reply arrives in getUpdatePoints or getUpdatePointsFailed, and both end in
			// updateResultsInUi, which hides the dialog opened just above.
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the click-sound player, which this activity alone created.
		player.release();
		TapjoyConnect.getTapjoyConnectInstance().sendShutDownEvent();
	}

	// ********************************** Others ************************************
	private void createProgressDialog() {
	}

	/**
	 * Initializing TapJoy
	 */
	private void TJ() {
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), AppConf.TapJoyAppId, "AppConf.TapJoySecretKey");
		// Earned-point notices reach earnedTapPoints, which does nothing with them.
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewNotifier() {

			@Override
			public void viewWillOpen(int viewType) {

				TapjoyLog.i(TAG, "viewWillOpen: " + getViewName(viewType));
			}

			@Override
			public void viewWillClose(int viewType) {

				TapjoyLog.i(TAG, "viewWillClose: " + getViewName(viewType));
			}

			@Override
			public void viewDidOpen(int viewType) {

				TapjoyLog.i(TAG, "viewDidOpen: " + getViewName(viewType));
			}

			@Override
			public void viewDidClose(int viewType) {

				TapjoyLog.i(TAG, "viewDidClose: " + getViewName(viewType));
			}

			// Turns Tapjoy view type codes into labels for the log lines above; unknown codes are
			// logged with their raw value.
			public String getViewName(int type) {
				String name;
				switch (type) {
					case 0:
						name = "offer wall ad";
						break;
					case 1:
						name = "fullscreen ad";
						break;
					case 2:
						name = "daily reward ad";
						break;
					case 3:
						name = "video ad";
						break;
					default:
						name = "undefined type: " + type;
						break;
				}
				return name;
			}
		});

	}

	/**
	 * Shows a cancelable progress dialog; cancelling it finishes the activity
	 */
	private void showProgressDialog() {
		// Indeterminate and cancelable with an empty message; cancelling it, for example with back
		// while waiting for Tapjoy, finishes the whole activity rather than just closing the
		// dialog.
		pd = ProgressDialog.show(this, getResources().getString(R.string.app_name), "", true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mAct.finish();
			}
		});
	}

	/**
	 * Hides progress dialog if it exists
	 */
	private void hideProgressDialog() {
		// pd is null until the first showProgressDialog call.
		if (pd != null) pd.dismiss();
	}

	/**
	 * Sets prices on coins for items
	 */
	private void setPrices() {
		prices.put(SettingsClass.SETTING_HEALTH, 20);
		prices.put(SettingsClass.SETTING_SELF_ARMOR, 10);
		prices.put(SettingsClass.SETTING_HOME_ARMOR, 10);
		prices.put(SettingsClass.SETTING_SPEED_BULLET, 10);
		prices.put(SettingsClass.SETTING_TWO_BULLETS, 15);
		prices.put(SettingsClass.SETTING_HEAVY_BULLET, 15);
		prices.put(SettingsClass.SETTING_GRANADE_GUN, 20);
		prices.put(SettingsClass.SETTING_KILL_ALL, 15);
		prices.put(SettingsClass.TURN_OFF_ADS, 50);
	}

	/**
	 * Sets prices for items into UI
	 */
	private void updateUiPrices() {
		// With displayHeight 720 this gives 720 * 0.022 = 15.84, truncated to 15; setTextSize
		// treats the value as scaled pixels.
		int fontSize = (int) (displayHeight * 0.022);
		TextView tvSpeedBulletCost = (TextView) findViewById(R.id.tvSpeedBulletCost);
		// Each label reads "=" followed by the price, a space and the coins string resource.
		tvSpeedBulletCost.setText("=" + (String.valueOf(prices.get(SettingsClass.SETTING_SPEED_BULLET)) + " " + getResources().getString(R.string.coins)));
		tvSpeedBulletCost.setTextSize(fontSize);

		TextView tvTwoBulletsCost = (TextView) findViewById(R.id.tvTwoBulletsCost);
		tvTwoBulletsCost.setText("=" + (String.valueOf(prices.get(SettingsClass.SETTING_TWO_BULLETS)) + " " + getResources().getString(R.string.coins)));
		tvTwoBulletsCost.setTextSize(fontSize);

		TextView tvHeavyBulletCost = (TextView) findViewById(R.id.tvHeavyBulletCost);
		tvHeavyBulletCost.setText("=" + (String.valueOf(prices.get(SettingsClass.SETTING_HEAVY_BULLET)) + " " + getResources().getString(R.string.coins)));
		tvHeavyBulletCost.setTextSize(fontSize);

		TextView tvGranadeGunCost = (TextView) findViewById(R.id.tvGranadeGunCost);
		tvGranadeGunCost.setText("=" + (String.valueOf(prices.get(SettingsClass.SETTING_GRANADE_GUN)) + " " + getResources().getString(R.string.coins)));
		tvGranadeGunCost.setTextSize(fontSize);

		TextView tvHomeArmorCost = (TextView) findViewById(R.id.tvHomeArmorCost);
		tvHomeArmorCost.setText("=" + (String.valueOf(prices.get(SettingsClass.SETTING_HOME_ARMOR)) + " " + getResources().getString(R.string.coins)));
		tvHomeArmorCost.setTextSize(fontSize);

		TextView tvSelfArmorCost = (TextView) findViewById(R.id.tvSelfArmorCost);
		tvSelfArmorCost.setText("=" + (String.valueOf(prices.get(SettingsClass.SETTING_SELF_ARMOR)) + " " + getResources().getString(R.string.coins)));
		tvSelfArmorCost.setTextSize(fontSize);

		TextView tvKillAllCost = (TextView) findViewById(R.id.tvKillAllCost);
		tvKillAllCost.setText("=" + (String.valueOf(prices.get(SettingsClass.SETTING_KILL_ALL)) + " " + getResources().getString(R.string.coins)));
		tvKillAllCost.setTextSize(fontSize);

		TextView tvHealthCost = (TextView) findViewById(R.id.tvHealthCost);
		tvHealthCost.setText("=" + (String.valueOf(prices.get(SettingsClass.SETTING_HEALTH)) + " " + getResources().getString(R.string.coins)));
		tvHealthCost.setTextSize(fontSize);
	}

	/**
	 * Initializes the click sound player
	 */
	void initializeMusic() {
		try {
			AssetFileDescriptor descriptor = getAssets().openFd("mfx/soundSwitchOn.mp3");
			player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();

			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

			// Playback volume follows the ringer stream as a fraction: ring volume 5 of a maximum
			// 7 gives about 0.71 for both channels.
			float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_RING);
			float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			float volume = actualVolume / maxVolume;

			// Preparation runs asynchronously; when it ends, onPrepared plays the sound once as
			// the screen opens if sound is enabled, then marks the player ready for clicks.
			player.prepareAsync();
			player.setVolume(volume, volume);
			player.setLooping(false);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (SettingsClass.getBoolean("isSound", true)) {
						player.start();
					}
					musicPrepared = true;
				}
			});

		} catch (IllegalArgumentException e) {
			// On any load failure musicPrepared stays false, so taps stay silent.
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initialize CounterViews elements
	 */
	void initializeCounters() {
		cntSpeedBullet = (CounterView) findViewById(R.id.cntSpeedBullet);
		cntTwoBullets = (CounterView) findViewById(R.id.cntTwoBullets);
		cntHeavyBullet = (CounterView) findViewById(R.id.cntHeavyBullet);
		cntGranadeGun = (CounterView) findViewById(R.id.cntGranadeGun);
		cntHomeArmor = (CounterView) findViewById(R.id.cntHomeArmor);
		cntSelfArmor = (CounterView) findViewById(R.id.cntSelfArmor);
		cntKillAll = (CounterView) findViewById(R.id.cntKillAll);
		cntHealth = (CounterView) findViewById(R.id.cntHealth);

		// Each counter gets the same key that tryToBuy sends and getCounterBySettingName matches,
		// tying a paid purchase to its counter.
		cntSpeedBullet.setSettingName(SettingsClass.SETTING_SPEED_BULLET);
		cntTwoBullets.setSettingName(SettingsClass.SETTING_TWO_BULLETS);
		cntHeavyBullet.setSettingName(SettingsClass.SETTING_HEAVY_BULLET);
		cntGranadeGun.setSettingName(SettingsClass.SETTING_GRANADE_GUN);
		cntHomeArmor.setSettingName(SettingsClass.SETTING_HOME_ARMOR);
		cntSelfArmor.setSettingName(SettingsClass.SETTING_SELF_ARMOR);
		cntKillAll.setSettingName(SettingsClass.SETTING_KILL_ALL);
		cntHealth.setSettingName(SettingsClass.SETTING_HEALTH);
	}

	/**
	 * Listeners
	 */
	View.OnClickListener button_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Once prepared, the click sound plays before every handled tap, including taps that
			// only close the screen.
			if (musicPrepared && SettingsClass.getBoolean("isSound", true)) {
				player.start();
			}

			// The coin icon, the coin label and tvFree all open the offer wall; the remaining item
			// views start a purchase.
			switch (v.getId()) {
				case R.id.ivBack:
					finish();
					break;
				case R.id.ivCoin:
					showTjOffers();
					break;
				case R.id.ivHealth:
					tryToBuy(SettingsClass.SETTING_HEALTH);
					break;
				case R.id.ivSelfArmor:
					tryToBuy(SettingsClass.SETTING_SELF_ARMOR);
					break;
				case R.id.ivHomeArmor:
					tryToBuy(SettingsClass.SETTING_HOME_ARMOR);
					break;
				case R.id.ivSpeedBullet:
					tryToBuy(SettingsClass.SETTING_SPEED_BULLET);
					break;

				case R.id.ivTwoBullets:
					tryToBuy(SettingsClass.SETTING_TWO_BULLETS);
					break;
				case R.id.ivHeavyBullet:
					tryToBuy(SettingsClass.SETTING_HEAVY_BULLET);
					break;
				case R.id.ivGranadeGun:
					tryToBuy(SettingsClass.SETTING_GRANADE_GUN);
					break;
				case R.id.ivKillAll:
					tryToBuy(SettingsClass.SETTING_KILL_ALL);
					break;
				case R.id.tvTurnOffAds:
					tryToBuy(SettingsClass.TURN_OFF_ADS);
					break;

				case R.id.tvCurrentCoins:
					showTjOffers();
					break;
				case R.id.tvFree:
					showTjOffers();
					break;
			}
		}
	};

	private void setListeners() {
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(button_click);
		ImageView ivCoin = (ImageView) findViewById(R.id.ivCoin);
		ivCoin.setOnClickListener(button_click);
		ImageView ivHealth = (ImageView) findViewById(R.id.ivHealth);
		ivHealth.setOnClickListener(button_click);
		ImageView ivHomeArmor = (ImageView) findViewById(R.id.ivHomeArmor);
		ivHomeArmor.setOnClickListener(button_click);
		ImageView ivSpeedBullet = (ImageView) findViewById(R.id.ivSpeedBullet);
		ivSpeedBullet.setOnClickListener(button_click);
		ImageView ivKillAll = (ImageView) findViewById(R.id.ivKillAll);
		ivKillAll.setOnClickListener(button_click);
		ImageView ivTwoBullets = (ImageView) findViewById(R.id.ivTwoBullets);
		ivTwoBullets.setOnClickListener(button_click);
		ImageView ivGranadeGun = (ImageView) findViewById(R.id.ivGranadeGun);
		ivGranadeGun.setOnClickListener(button_click);
		ImageView ivHeavyBullet = (ImageView) findViewById(R.id.ivHeavyBullet);
		ivHeavyBullet.setOnClickListener(button_click);
		ImageView ivSelfArmor = (ImageView) findViewById(R.id.ivSelfArmor);
		ivSelfArmor.setOnClickListener(button_click);
		TextView tvTurnOffAds = (TextView) findViewById(R.id.tvTurnOffAds);
		tvTurnOffAds.setOnClickListener(button_click);
		tvCurrentCoins.setOnClickListener(button_click);
		TextView tvFree = (TextView) findViewById(R.id.tvFree);
		tvFree.setOnClickListener(button_click);
	}

	/**
	 * Sets dimenions of UI objects according to display sizes.
	 */
	private void setDimensions() {
		// With a 1280x720 display the main layout becomes 1024 by 648 pixels and buttonHeight
		// becomes 86.
		rlMain.getLayoutParams().width = (int) (displayWidth * 0.80);
		rlMain.getLayoutParams().height = (int) (displayHeight * 0.90);

		buttonHeight = (int) (displayHeight * 0.12);
		// Runs after buttonHeight is set, since checkChilds copies that value into every image.
		checkChilds(rlMain);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setTextSize((float) (displayHeight * 0.04));

		int fontSize = (int) (displayHeight * 0.023);
		TextView tvTurnOffAds = (TextView) findViewById(R.id.tvTurnOffAds);
		tvTurnOffAds.setTextSize(fontSize);
		tvTurnOffAds.setOnClickListener(button_click);

		fontSize = (int) (displayHeight * 0.025);
		tvCurrentCoins.setTextSize(fontSize);

		TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvMessage.setTextSize((float) (displayHeight * 0.015));
	}

	/**
	 * Checks all components into parentView and sets right heights for them if need
	 * 
	 * @param parentView
	 *            - group view where we check childs
	 */
	private void checkChilds(ViewGroup parentView) {
		// Walks the tree depth-first; ImageViews get buttonHeight, nested groups are searched, and
		// any other view keeps its height.
		for (int i = 0; i < parentView.getChildCount(); i++) {
			View view = parentView.getChildAt(i);
			if (view instanceof ImageView) {
				view.getLayoutParams().height = buttonHeight;
			} else if (view instanceof ViewGroup) {
				checkChilds((ViewGroup) view);
			}
		}
	}

	/**
	 * Shows AppOfferWall from TapJoy services
	 */
	private void showTjOffers() {
		// Only the offer wall is guarded here; Tapjoy itself is never contacted without an active
		// network.
		if (isNetworkAvailable()) {
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
		} else {
			showToastMessage(getResources().getString(R.string.no_connection_now));
		}
	}

	private void tryToBuy(String armorName) {
		if (!isNetworkAvailable()) {
			showToastMessage(getResources().getString(R.string.no_connection_now));
		} else {
			// The price is unboxed, so armorName must be a key placed in prices by setPrices,
			// which every call site passes. With 15 coins, health at 20 is refused while an item
			// at 15 is allowed.
			if (prices.get(armorName) <= currentCoinsCount) {
				showProgressDialog();
				// Stored before the spend request so that the reply handler knows which item to
				// grant.
				armorTryToBuyName = armorName;
				TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(prices.get(armorName), this);
			} else {
				showToastMessage(getResources().getString(R.string.not_enough_coins));
			}
		}
	}

	/**
	 * Maps a setting key to its counter view; TURN_OFF_ADS and unknown keys return null.
	 */
	private CounterView getCounterBySettingName(String settingName) {
		CounterView cv = null;
		if (settingName.equals(SettingsClass.SETTING_SPEED_BULLET)) {
			cv = cntSpeedBullet;
		} else if (settingName.equals(SettingsClass.SETTING_TWO_BULLETS)) {
			cv = cntTwoBullets;
		} else if (settingName.equals(SettingsClass.SETTING_HEAVY_BULLET)) {
			cv = cntHeavyBullet;
		} else if (settingName.equals(SettingsClass.SETTING_GRANADE_GUN)) {
			cv = cntGranadeGun;
		} else if (settingName.equals(SettingsClass.SETTING_HOME_ARMOR)) {
			cv = cntHomeArmor;
		} else if (settingName.equals(SettingsClass.SETTING_SELF_ARMOR)) {
			cv = cntSelfArmor;
		} else if (settingName.equals(SettingsClass.SETTING_KILL_ALL)) {
			cv = cntKillAll;
		} else if (settingName.equals(SettingsClass.SETTING_HEALTH)) {
			cv = cntHealth;
		}
		return cv;
	}

	private Dialog showDlg(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setIcon(android.R.drawable.stat_sys_warning).setMessage(message).setCancelable(true)
				.setPositiveButton(android.R.string.ok, null);

		return builder.create();
	}

	/**
	 * Created during construction on the main thread, so posted runnables run there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			updateResultsInUi();
		}
	};

	/**
	 * Applies the shared flags set by the Tapjoy callbacks, then always hides the progress dialog,
	 * whether the reply was a balance, a purchase or an error.
	 */
	private void updateResultsInUi() {
		if (needUpdateUi) {
			// The balance is shown as the number followed by "x", e.g. 35 becomes "35x".
			tvCurrentCoins.setText(new StringBuilder(String.valueOf(currentCoinsCount)).append("x").toString());
			needUpdateUi = false;
		}
		if (showError) {
			showToastMessage(ctx.getResources().getString(R.string.tj_error));
			showError = false;
		}
		// A non-empty key here means a spend succeeded: the ads flag is switched on, or the
		// matching counter grows by one.
		if (!armorTryToBuyName.equals("")) {
			if (armorTryToBuyName.equals(SettingsClass.TURN_OFF_ADS)) {
				SettingsClass.setBoolean(SettingsClass.TURN_OFF_ADS, true);
			} else {
				CounterView cv = getCounterBySettingName(armorTryToBuyName);
				cv.incValue(1);
				armorTryToBuyName = "";
			}
		}
		hideProgressDialog();
	}

	// ********************************** TapJoy callbacks *********************************
	@Override
	public void earnedTapPoints(int amount) {}

	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		// The total Tapjoy reports replaces the local balance, so later price checks in tryToBuy
		// use it.
		currentCoinsCount = pointTotal;
		needUpdateUi = true;
		mHandler.post(mUpdateResults);
	}

	@Override
	public void getSpendPointsResponseFailed(String error) {
		// Clears the pending item so updateResultsInUi grants nothing for a failed spend.
		armorTryToBuyName = "";
		showError = true;
		mHandler.post(mUpdateResults);
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {

		Log.i(TAG, "getUpdatePoints");

		// Same update as after a spend, without touching any pending purchase.
		currentCoinsCount = pointTotal;
		needUpdateUi = true;
		mHandler.post(mUpdateResults);
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		// Leaves currentCoinsCount unchanged and only queues the error toast and dialog dismissal.
		showError = true;
		mHandler.post(mUpdateResults);
	}

	// ******************************************* Others *************************************************
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only tests that an active network entry exists, not whether it is currently connected.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	private void showToastMessage(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
