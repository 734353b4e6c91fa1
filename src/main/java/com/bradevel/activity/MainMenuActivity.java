/*
 * Runs the game's main menu screen: it plays looping menu music from an asset, wires four menu
 * buttons, a sound toggle and three share or ad icons, and shows the stored highscore. On devices
 * that AndEngine reports as supported, onCreate goes on to build the social helper and to run
 * install tracking, the rating prompt, Chartboost and Pushwoosh setup, in that order. On other
 * devices it shows a toast, finishes, and kills its own process 3.5 seconds later. The fields
 * player, musicPrepared and isSound are shared by the prepare callback, the lifecycle methods and
 * the sound toggle, so music starts only once it is prepared and only while sound is on.
 */
package com.bradevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.android.push.PushManager;
import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.mobileapptracker.MobileAppTracker;
import com.bradevel.AppConf;
import com.bradevel.MyStaff;
import com.bradevel.R;
import com.bradevel.SettingsClass;
import com.bradevel.social.SocialClass;

import java.io.IOException;

import org.andengine.AndEngine;

public class MainMenuActivity extends Activity{

	/**
	 * Created with the activity; initializeMusic gives it its data and onDestroy releases it.
	 */
	MediaPlayer player = new MediaPlayer();
	/**
	 * Becomes true only inside the onPrepared callback; every start() call checks it first,
	 * because starting an unprepared player throws an IllegalStateException.
	 */
	boolean musicPrepared = false;

	SocialClass  socialController;

	/**
	 * Mirrors the stored "isSound" setting; initializeButtons loads it and the sound icon flips
	 * it.
	 */
	boolean isSound;

	ImageView ivVk;
	ImageView ivFacebook;
	ImageView ivSound;
	ImageView ivMoreApps;

	String mServerMACAddress;

	/**
	 * Assigned only in CB(), which runs only on supported devices, so the lifecycle methods check
	 * it for null.
	 */
	private Chartboost cb;

	/**
	 * Picks the action by view id: Play opens the level map through MyStaff, the multiplayer
	 * button only shows a "coming soon" toast, and Armory opens BuyActivity.
	 */
	View.OnClickListener button_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnPlayer1:
				MyStaff.showLevelMap( getApplicationContext());
				break;
			case R.id.btnPlayers:
				Toast.makeText(getApplicationContext(), getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
				break;
			case R.id.btnConstruction:
				MyStaff.startConstructor( getApplicationContext());
				break;
			case R.id.btnArmory:				
				startActivity(new Intent(MainMenuActivity.this, BuyActivity.class));
				break;
			}
		}
	};


	/**
	 * Builds the share text from the stored highscore, where 0 means nothing has been scored yet;
	 * with a highscore of 1200 the text is the message_hightscore string plus " 1200".
	 */
	View.OnClickListener social_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			String message = "";
			int highscore = SettingsClass.getInt("highscore", 0);
			if(highscore == 0) {
				message = getString( R.string.message_playing );
			} else {
				message = getString( R.string.message_hightscore ) + " " + highscore;
			}

			switch (v.getId()) {
			case R.id.ivVk:
				socialController.postVK(message);
				break;
			case R.id.ivFacebook:
				socialController.postFb(message);
				break;
			case R.id.ivMoreApps:
				// The more-apps page opens only if it is already cached, so a tap before caching
				// finishes does nothing.
				if (cb.hasCachedMoreApps()) {
					cb.showMoreApps();
					// Caches again after showing, so the next tap has content ready.
					cb.cacheMoreApps();
				}
				break;
			}
		}
	};

	View.OnClickListener image_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivSound:
				isSound = !isSound;
				refreshSoundIcon();
				break;
			}
		}
	};

	final int REQUESTCODE_BLUETOOTH_CONNECT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("zzzqqq", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		// Must run before initializeMusic and initializeButtons, because both read settings
		// through SettingsClass.
		SettingsClass.initialize( this.getApplicationContext() );
		initializeMusic();
		initializeButtons(); 

		if(!AndEngine.isDeviceSupported()) {			
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						// The delay gives the toast time to be seen before the process ends.
						Thread.sleep(3500);
						android.os.Process.killProcess(android.os.Process.myPid());
					} catch ( InterruptedException e ) { }
				}
			};

			Toast.makeText( this.getApplicationContext(), this.getString( R.string.not_supported ), Toast.LENGTH_LONG).show();
			// The activity finishes first, and the thread started next ends the process after the
			// delay.
			finish();
			thread.start();
		} else {
			// Created only on this branch, so on unsupported devices socialController stays null.
			socialController = new SocialClass( this, savedInstanceState );
			MAT();
			rateOnGooglePlay();
			CB();
			PW();
		}	
	}


	// PUSHWOOSH
	private void PW(){
		// Registers with Pushwoosh using the ids in AppConf, then checks the launch intent for a
		// push event.
		Log.i("zzzqqq", "PW");

        PushManager manager = new PushManager(this, AppConf.PushWooshAppId, AppConf.PushWooshSenderId);        

        // PUSH
        manager.onStartup(this);        
        // Handles a push that launched the activity; later pushes arrive through onNewIntent.
        checkMessage(getIntent());
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		Log.i("zzzqqq", "onNewIntent");
		
		super.onNewIntent(intent);
		
		// Stores the new intent, checks it, then swaps in an empty Intent so a later getIntent()
		// does not see the same push extras again.
		setIntent(intent);
		checkMessage(intent);
		
		setIntent(new Intent());
	}
		
	/**
	 * Only the first matching extra is handled, in the order listed; a null intent is ignored.
	 */
	private void checkMessage(Intent intent) {
		if (null != intent) {
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
				showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
			} else if (intent.hasExtra("REGISTER_EVENT")) {
				showMessage("register");
			} else if (intent.hasExtra("UNREGISTER_EVENT")) {
				showMessage("unregister");
			} else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
				showMessage("register error");
			} else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
				showMessage("unregister error");
			}
		}
	}

    private void showMessage(String message) {
    }
    
	@Override
    public void onStart() {
		Log.i("zzzqqq", "onStart");
        super.onStart();
        socialController.fbOnStart();
        // Opens a Flurry session; onStop closes it with onEndSession.
        FlurryAgent.onStartSession(this, AppConf.flurryId); 
        // Chart boost
        if(cb != null) {
        	cb.onStart(this);
        }
	}
	
	@Override
	public void onStop() {
		Log.i("zzzqqq", "onStop");
	  super.onStop();
	  
	  socialController.fbOnStop();
	  // FLURRY
	  FlurryAgent.onEndSession(this);
	  // Chart boost
	  if(cb != null) {
		  cb.onStop(this);
	  }
	}
	
		
	 @Override
	 protected void onDestroy() {
		 Log.i("zzzqqq", "onDestroy");
	     super.onDestroy();
	     // Releases the player when the activity ends; it cannot be used after this.
	     player.release();
	     // Destroy the Chartboost view
	     if (cb != null) {
	         cb.onDestroy(this);
	     }
	 }

	
	

	private void CB() {
		// Configure Chartboost
		cb = Chartboost.sharedChartboost();
		// Configures the shared Chartboost instance with the AppConf credentials, starts a session
		// and caches the more-apps page so the icon can show it later.
		cb.onCreate(this, AppConf.ChartBoostAppId, AppConf.ChartBoostSignature, null);
		cb.startSession();
		cb.cacheMoreApps();

		// show the interstitial on every start after the third
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The launch counter starts at 1 and is stored one higher on each launch. The first launch
		// reads 1 and writes 2, and the first launch that reads 4 can show the ad, but only if
		// SettingsClass.showAd() allows it.
		int start = prefs.getInt("start", 1);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("start", start+1);
		ed.commit();
		if(start>3 && SettingsClass.showAd()){
			Log.i("OLW", "CB!!");
			cb.showInterstitial();	
		}

	}

	/**
	 * Counts launches in "runTime" and prompts when the count reaches "nextRateAt", then doubles
	 * the gap. With the defaults, launch 2 prompts and sets the next prompt to 2+2*2=6 with plus
	 * 4; launch 6 sets it to 6+8=14, then 14 sets it to 30. A runTime of -1 stops all prompts. The
	 * method returns false only when the dialog is shown.
	 */
	private boolean rateOnGooglePlay(){

		boolean returnValue = true;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);		
		final SharedPreferences.Editor ed = prefs.edit();
		final int runTime = prefs.getInt("runTime", 1);
		int plus = prefs.getInt("plus", 2);
		int nextRateAt = prefs.getInt("nextRateAt", 2);

		if (runTime != -1){

			ed.putInt("runTime", runTime+1);
			ed.commit();

			if (runTime == nextRateAt){

				ed.putInt("nextRateAt", nextRateAt+plus*2);
				ed.putInt("plus", plus*2);
				ed.commit();

				AlertDialog.Builder alert = new AlertDialog.Builder( this );

				alert.setTitle(R.string.app_name);
				alert.setMessage(R.string.support_app);
				alert.setPositiveButton(R.string.rate_app, new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int id) {
					// Opens the store page for the app's package; if no app can handle the market
					// URI the exception is swallowed.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bradevel"));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|
					Intent.FLAG_ACTIVITY_NO_HISTORY);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) { }
					// runTime becomes -1 even when the store could not open, so the user is never
					// asked again after tapping rate.
					ed.putInt("runTime", -1);
					ed.commit();
				  }
				});
				// "Later" leaves the counters as already advanced, so the next prompt comes at the
				// doubled launch count.
				alert.setNegativeButton((R.string.later), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int id) {
					  // continue
				  }
				});
				alert.show();	

				returnValue = false;		
			}

		}

		return returnValue;

	}

	private void MAT(){

		MobileAppTracker mobileAppTracker = new MobileAppTracker(getBaseContext(), 
				AppConf.MatAdvertiserId,
				AppConf.MatAppKey,
		        false,
		        false );

		// Creates the tracker with the AppConf advertiser id and key and records an install event.
		mobileAppTracker.trackInstall(); // here we make our install for statistics
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A VK login result is passed on only when it succeeded; every other request code goes to
		// the Facebook helper.
		if (requestCode == SocialClass.REQUEST_VK_LOGIN){
			if (resultCode == Activity.RESULT_OK){
				socialController.loginVk(data);
			}
		} else {
			socialController.fbOnActivityResult( requestCode, resultCode, data);
		}    
	}		
	
	/**
	 * Volume follows the ring stream as a fraction of its maximum; for example, 5 of 7 gives about
	 * 0.71. Any exception is only printed, which leaves musicPrepared false.
	 */
	void initializeMusic() {
		try {

			// The asset is read through a file descriptor with its start offset and length,
			// because the MP3 sits inside the APK file rather than in a separate file of its own.
			AssetFileDescriptor afd = this.getAssets().openFd("mfx/soundmenu.mp3");
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();

			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			float actualVolume = (float) audioManager.getStreamVolume( AudioManager.STREAM_RING );
			float maxVolume = (float) audioManager.getStreamMaxVolume( AudioManager.STREAM_RING );
			// If the volume reads 0 for silent, the music also plays at volume 0.
			float volume = actualVolume / maxVolume;

			// Preparation runs in the background; the listener starts playback when it is done.
			player.prepareAsync();
			player.setVolume(volume, volume);
			player.setLooping(true);
			player.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {					
				@Override public void onPrepared(MediaPlayer mp) {
					// Reads the stored setting rather than isSound, so the music obeys the saved
					// choice once it is ready.
					if( SettingsClass.getBoolean("isSound", true) ) player.start();
					musicPrepared = true;
				}
			});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override protected void onPause() { Log.i("zzzqqq", "onPause");
		super.onPause();		
		// Pauses the music whenever the menu leaves the foreground.
		if(player.isPlaying()) player.pause();		
	}

	@Override public void onResume() { Log.i("zzzqqq", "onResume");
		super.onResume();
		// Resumes only if preparation has finished and sound is on, so a player that is still
		// preparing or failed is never started.
		if(musicPrepared && isSound && !player.isPlaying()) player.start();
	}	
	
	//---------------------
	
	private void initializeButtons() {

		// Must run before MyStaff.CAMERA_HEIGHT is used below.
		MyStaff.calculateScreenParams( this );
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/menu_font.ttf");
		// The button text is 4% of CAMERA_HEIGHT, e.g. 800 gives 32, and the int cast drops any
		// fraction.
		int fontSize = (int) ((double)MyStaff.CAMERA_HEIGHT * 0.04); 
		
		Button btnPlayer1 = (Button) this.findViewById( R.id.btnPlayer1 );
		btnPlayer1.setOnClickListener( button_click );	
		btnPlayer1.setTypeface( tf );
		btnPlayer1.setTextSize( fontSize );
	
		
		Button btnPlayers = (Button) this.findViewById( R.id.btnPlayers ); 
		btnPlayers.setOnClickListener( button_click );
		btnPlayers.setTypeface( tf );
		btnPlayers.setTextSize( fontSize );
		
		Button btnConstruction = (Button) this.findViewById( R.id.btnConstruction ); 
		btnConstruction.setTextSize( fontSize );
		btnConstruction.setOnClickListener( button_click );
		btnConstruction.setTypeface( tf );
		
		Button btnArmory = (Button) this.findViewById( R.id.btnArmory );		
		btnArmory.setOnClickListener( button_click );	
		btnArmory.setTypeface( tf );
		btnArmory.setTextSize( fontSize );
		
		// The highscore label uses 5% instead, e.g. 800 gives 40.
		fontSize = (int) ((double)MyStaff.CAMERA_HEIGHT * 0.05);
		
		TextView txtHighscore = (TextView) this.findViewById( R.id.tvHighscore );
		txtHighscore.setText( this.getString( R.string.highscore ) + Integer.toString( SettingsClass.getInt("highscore", 0) ));
		txtHighscore.setTextSize( fontSize );
		txtHighscore.setTypeface( tf );

		// Loaded before refreshSoundIcon so the icon and the player match the saved choice.
		isSound = SettingsClass.isSound();
		ivSound = (ImageView) this.findViewById( R.id.ivSound );
		ivSound.setOnClickListener( image_click );
		refreshSoundIcon();
		
		ivVk = (ImageView) this.findViewById( R.id.ivVk );
		ivFacebook = (ImageView) this.findViewById( R.id.ivFacebook );
		ivMoreApps = (ImageView) this.findViewById( R.id.ivMoreApps );
		ivVk.setOnClickListener( social_click );
		ivFacebook.setOnClickListener( social_click );
		ivMoreApps.setOnClickListener( social_click );
	}
	
	/**
	 * Writes isSound back to settings, swaps the icon, and starts or pauses the music; it starts
	 * only if the player is prepared.
	 */
	private void refreshSoundIcon(){
		if( isSound ){
			SettingsClass.setBoolean("isSound", true);
			ivSound.setImageResource( R.drawable.sound_active );
			if( musicPrepared && !player.isPlaying() ) player.start();
		} else {
			SettingsClass.setBoolean("isSound", false);
			ivSound.setImageResource( R.drawable.sound );
			if( player.isPlaying() ) player.pause();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Lets the Facebook helper save its state along with the activity's.
	    socialController.fbOnSaveInstanceState(outState);
	}
	
}
