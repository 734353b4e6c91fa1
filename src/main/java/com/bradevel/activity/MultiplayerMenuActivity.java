/*
 * Runs the multiplayer menu: it plays the same looping menu music with a sound toggle that is
 * saved to settings, and offers two buttons that choose the Bluetooth role. Hosting starts
 * ServerService directly. Joining opens BluetoothListDevicesActivity for a result, stores the
 * chosen device address and then starts ClientService. mActivity holds the newly created instance,
 * and a Flurry session is open between onStart and onStop.
 */
package com.bradevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.bradevel.AppConf;
import com.bradevel.R;
import com.bradevel.SettingsClass;
import com.bradevel.multiplayer.BluetoothListDevicesActivity;
import com.bradevel.multiplayer.ClientService;
import com.bradevel.multiplayer.ServerService;

import java.io.IOException;

public class MultiplayerMenuActivity extends Activity{
	
	/**
	 * Assigned in onCreate, so it points at the most recently created instance of this screen.
	 */
	public static MultiplayerMenuActivity mActivity;
	
	
	
	/**
	 * Prepared asynchronously by initializeMusic and released in onDestroy.
	 */
	MediaPlayer player = new MediaPlayer();
	/**
	 * Set only by the prepare callback; every start() call checks it, since starting before
	 * preparation throws.
	 */
	boolean musicPrepared = false;
	
	
	boolean isSound;
	
	ImageView ivSound;
	
	/**
	 * Set by the button just before doNetwork reads it to choose between server and client.
	 */
	boolean isServer = false;
	
	

	
	
	
		
	View.OnClickListener button_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {			
			// Hosting skips device selection and starts the server service at once.
			case R.id.btnServerCreate:								
				isServer = true;
				doNetwork();				
				break;
			case R.id.btnConnect:				
				isServer = false;
				doNetwork();				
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
	
	final int REQUESTCODE_BLUETOOTH_CONNECT = 1; // request code for BluetoothListDevicesActivity
	/**
	 * Holds the address of the server picked in the device list, set before ClientService starts.
	 */
	String mServerMACAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiplayer);
		mActivity = this;
		SettingsClass.initialize( this.getApplicationContext() );
		initializeMusic();
		initializeButtons(); 		
	}	
	
	@Override
    protected void onStart() {
        super.onStart();        

    	// FLURRY
        FlurryAgent.onStartSession(this, AppConf.flurryId);
        
	}
	
	@Override
	protected void onStop() {
	  super.onStop();
	  // FLURRY
	  FlurryAgent.onEndSession(this);		
	}
	
	
	
	//-------MUSIC Section
	void initializeMusic() {
		try {

			AssetFileDescriptor afd = this.getAssets().openFd("mfx/soundmenu.mp3");
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();

			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			float actualVolume = (float) audioManager.getStreamVolume( AudioManager.STREAM_RING );
			float maxVolume = (float) audioManager.getStreamMaxVolume( AudioManager.STREAM_RING );
			// The volume is the ring stream's fraction of its maximum, e.g. 5 of 7 gives about
			// 0.71.
			float volume = actualVolume / maxVolume;

			player.prepareAsync();
			player.setVolume(volume, volume);
			player.setLooping(true);
			player.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {					
				@Override public void onPrepared(MediaPlayer mp) {
					// Uses the stored setting, so music starts once ready only if sound was left
					// on.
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

	@Override protected void onPause() {
		super.onPause();		
		// Pauses the music while the screen is not in the foreground.
		if(player.isPlaying()) player.pause();		
	}

	@Override public void onResume() {
		super.onResume();
		// Resumes only if the player is prepared and sound is on.
		if(musicPrepared && isSound && !player.isPlaying()) player.start();
	}	
	
	@Override protected void onDestroy() {
		super.onDestroy();
		player.release();
	}
	
	//--------END MUSIC Section							
	
	
	private void initializeButtons() {

		Button btnServerCreate = (Button) this.findViewById( R.id.btnServerCreate );
		btnServerCreate.setOnClickListener( button_click );	
	
		
		Button btnConnect = (Button) this.findViewById( R.id.btnConnect ); 
		btnConnect.setOnClickListener( button_click );
		
		// Loaded before refreshSoundIcon so the icon matches the saved choice.
		isSound = SettingsClass.isSound();
		ivSound = (ImageView) this.findViewById( R.id.ivSound );
		ivSound.setOnClickListener( image_click );
		refreshSoundIcon();	
		
	}
	
	/**
	 * Saves isSound, swaps the icon, and starts or pauses the music; it never starts an unprepared
	 * player.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// With no data, for example when the device list is closed, nothing happens and no client
		// service starts; resultCode is not checked.
		if (data!=null)
		switch (requestCode)
		{
			case REQUESTCODE_BLUETOOTH_CONNECT:								
				// Reads the address that the device list returns under its EXTRA_DEVICE_ADDRESS
				// key, then starts the client service.
				mServerMACAddress= data.getExtras().getString(BluetoothListDevicesActivity.EXTRA_DEVICE_ADDRESS);
				startService(new Intent(this, ClientService.class));
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;			
		}
	}
		
	/**
	 * The server path starts its service directly; the client path waits for onActivityResult with
	 * REQUESTCODE_BLUETOOTH_CONNECT.
	 */
	private void doNetwork()
	{		
		if (isServer){
			startService(new Intent(this, ServerService.class));
		} else{
			Intent intent= new Intent(this, BluetoothListDevicesActivity.class);
			startActivityForResult(intent, REQUESTCODE_BLUETOOTH_CONNECT);
		}
	}
}
