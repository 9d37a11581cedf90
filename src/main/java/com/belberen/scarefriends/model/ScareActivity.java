/*
 * Shows a full-screen scare built from the image, sound, front-picture and vibrate options in the
 * launching intent's extras. onCreate wires an auto-hiding controls panel and preloads an
 * interstitial ad, then startScareSequence raises the music volume and runs ScareSetupTask. The
 * task decodes the image to screen size off the UI thread into ThumbnailLoader's shared current
 * bitmap, then on the UI thread sets it as the background, starts looping vibration and plays the
 * sound. Close and back defer to a loaded ad, whose onAdClosed() finishes the activity. onDestroy
 * stops the player and vibration and cancels pending ad retries.
 */
package com.belberen.scarefriends.model;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belberen.scarefriends.R;
import com.belberen.scarefriends.immersive.FullscreenController;
import com.belberen.scarefriends.util.BitmapDecoder;
import com.belberen.scarefriends.util.ThumbnailLoader;
import com.belberen.scarefriends.services.ScareAlarmService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ScareActivity extends Activity
{
	private FullscreenController scareController;
	private FrameLayout mainView;
	private ImageView scareImage;
	/**
	 * Filled from the intent extras in onCreate; Bundle.getInt and getBoolean give 0 or false for
	 * an absent key.
	 */
	private Integer scareImageResId;
	private Integer scareSoundResId;
	private Boolean frontPic;
	private Boolean vibrate;
	/**
	 * Created in showScare; stopped and released in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Set only when vibrate is true; cancelled when the sound completes or in onDestroy.
	 */
	private Vibrator vibrator;
	private InterstitialAd interstitialAd;
	/**
	 * Created on each failed ad load to post a retry; cleared in onDestroy.
	 */
	private Handler adHandler;


	/**
	 * Restarts the 3 s hide countdown on every touch; returning false lets the view still get its
	 * click.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch( View view, MotionEvent event )
		{
			scheduleHide( 3000 );

			return false;
		}
	};

	/**
	 * Created with the activity on the UI thread, so hideRunnable runs there and may touch views.
	 */
	Handler hideHandler = new Handler();
	Runnable hideRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			scareController.hide();
		}
	};

	/**
	 * Prepare and execute scare in AsyncTask
	 */
	private void startScareSequence()
	{
		//audio manager
		AudioManager audioManager = (AudioManager) getSystemService( AUDIO_SERVICE );
		// Sets the music stream to its maximum with flags 0, so no volume UI appears; the scare
		// sound later plays on this same stream.
		audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC ), 0 );

		//prepare scare asynchronously, decoding this scare's own image
		ThumbnailLoader.setCurrent( null );
		// Decoding happens in doInBackground; the result is shown from onPostExecute on the UI
		// thread.
		new ScareSetupTask().execute();
	}

	/**
	 * Schedules a call to hide() in [delayMillis] milliseconds, canceling any
	 * previously scheduled calls.
	 */
	private void scheduleHide( int delayMillis )
	{
		// Removing first means only the latest request counts: scheduleHide(100) followed by
		// scheduleHide(3000) hides once, 3 s after the second call.
		hideHandler.removeCallbacks( hideRunnable );
		hideHandler.postDelayed( hideRunnable, delayMillis );
	}

	private void setBackgroundByVersion( View v, Bitmap thePic )
	{
		// View.setBackground exists from API 16 only, so older versions take the deprecated
		// setBackgroundDrawable path.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )
		{
			applyLegacyBackground( v, thePic );
		}
		else
		{
			applyBackground( v, thePic );
		}
	}

	private void showInterstitial()
	{
		// Without a loaded ad this does nothing, so callers that need the activity closed check
		// isLoaded() themselves.
		if( interstitialAd != null && interstitialAd.isLoaded() )
		{
			interstitialAd.show();
		}
	}

	@TargetApi( Build.VERSION_CODES.JELLY_BEAN )
	private void applyBackground( View v, Bitmap thePic )
	{
		v.setBackground( new BitmapDrawable( getResources(), thePic ) );
	}

	private void loadInterstitialAd()
	{
		// Every request, including the retries, carries the same keyword and test-device list.
		AdRequest adRequest = new AdRequest.Builder()
				.addKeyword( "android_studio:ad_template" ).addTestDevice( "B3EEABB8EE11C2BE770B684D95219ECB" )
				.addTestDevice( "2CB369EFBA596D28A42D269C8E7DA3E3" ).addTestDevice( "6B9FAB811C27EB01571B663866FA5330" ).addTestDevice( "7DE21C550DB67BF3540FFEDE9DB3187F" )
				.build();

		if( interstitialAd != null )
		{
			interstitialAd.loadAd( adRequest );
		}
	}

	@SuppressWarnings( "deprecation" )
	private void applyLegacyBackground( View v, Bitmap thePic )
	{
		v.setBackgroundDrawable( new BitmapDrawable( thePic ) );
	}

	@Override
	public void onBackPressed()
	{
		// Same rule as the close button: a ready ad is shown first, and the listener's onAdClosed()
		// finishes the activity.
		if( interstitialAd != null && interstitialAd.isLoaded() )
		{
			showInterstitial();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		overridePendingTransition( 0, 0 );
		setContentView( R.layout.activity_scare );

		// Panel that the visibility listener slides or hides.
		final View controlsView = findViewById( R.id.fullscreen_content_controls );
		Bundle extras = getIntent().getExtras();
		mainView = findViewById( R.id.flMainView );
		scareImage = findViewById( R.id.imgScare );
		Button btnWatchPic = findViewById( R.id.btnWatchPic );
		Button btnClose = findViewById( R.id.btnClose );
		Button btnRate = findViewById( R.id.btnRate );

		// Create an interstitial ad, load when ready
		interstitialAd = new InterstitialAd( this );
		interstitialAd.setAdUnitId( getString( R.string.interstitial_ad_unit_id ) );
		interstitialAd.setAdListener( new AdListener()
		{
			@Override
			public void onAdLoaded()
			{

			}

			@Override
			public void onAdFailedToLoad( int errorCode )
			{
				super.onAdFailedToLoad( errorCode );
				// Retries the load after 5000 ms, and again after each further failure.
				adHandler = new Handler();
				adHandler.postDelayed( new Runnable()
				{
					@Override
					public void run()
					{
						loadInterstitialAd();
					}
				}, 5000 );

			}

			@Override
			public void onAdClosed()
			{
				// Completes the close that the close button or back deferred to the ad.
				finish();
			}
		} );

		//preload ad
		loadInterstitialAd();

		// Installed before the listener is set and the first hide() is issued.
		scareController = FullscreenController.create( this, scareImage, 6 );
		scareController.install();
		scareController.setListener( new FullscreenController.VisibilityListener()
		{
			// Both values are cached lazily; each stays 0, and is read again on the next call,
			// until a nonzero value is got, e.g. a height of 0 before layout.
			int contentHeight;
			int animDuration;

			@Override
			@TargetApi( Build.VERSION_CODES.HONEYCOMB_MR2 )
			public void onVisibilityChanged( boolean visible )
			{
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 )
				{
					if( contentHeight == 0 )
					{
						contentHeight = controlsView.getHeight();
					}

					if( animDuration == 0 )
					{
						animDuration = getResources().getInteger( android.R.integer.config_shortAnimTime );
					}

					// Visible gives translationY 0; hidden slides the panel down by its own
					// height, e.g. 120 px for a 120 px panel, out of view.
					controlsView.animate()
							.translationY( visible ? 0 : contentHeight )
							.setDuration( animDuration );
				}
				else
				{
					// If the ViewPropertyAnimator APIs aren't available, simply show
					// or hide the in-layout UI controls.
					controlsView.setVisibility( visible ? View.VISIBLE : View.GONE );
				}

				// Whenever the controls appear they are hidden again 3 s later unless touched.
				if( visible )
				{
					// Schedule a hide().
					scheduleHide( 3000 );
				}
			}
		} );
		// Starts hidden; onPostCreate then schedules another hide after 100 ms.
		scareController.hide();

		scareImageResId = extras.getInt( "SCARE_IMAGE_RESOURCE_ID" );
		scareSoundResId = extras.getInt( "SCARE_SOUND_RESOURCE_ID" );
		frontPic = extras.getBoolean( "SCARE_FRONT_PIC" );
		vibrate = extras.getBoolean( "SCARE_VIBRATE" );

		//Set the watch pic button visibility
		if( frontPic )
		{
			btnWatchPic.setVisibility( View.VISIBLE );
		}
		else
		{
			btnWatchPic.setVisibility( View.GONE );
		}

		scareImage.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// Tapping the image shows or hides the controls.
				scareController.toggle();
			}
		} );

		// Click listeners
		btnWatchPic.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// Check for the external storage permission
				if( ContextCompat.checkSelfPermission( ScareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED )
				{
					// Request the permission. The callback
					// method gets the result of the request.
					ActivityCompat.requestPermissions( ScareActivity.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2 );
				}
				else
				{
					// Permission already held, so the gallery opens directly.
					startActivity( new Intent( ScareActivity.this, ScareGalleryActivity.class ) );
				}
			}
		} );

		btnClose.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// If an ad is ready, closing is deferred: the listener's onAdClosed() calls finish()
				// instead.
				if( interstitialAd != null && interstitialAd.isLoaded() )
				{
					showInterstitial();
				}
				else
				{
					finish();
				}
			}
		} );

		btnRate.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				Intent goToMarket = new Intent();
				try
				{
					// A market: URI opens the store app; if no app handles it,
					// ActivityNotFoundException falls back to the store's web page.
					goToMarket.setData( Uri.parse( "market://details?id=com.example.scarefriends" ) );
					startActivity( goToMarket );
				}
				catch( ActivityNotFoundException anfe )
				{
					goToMarket.setData( Uri.parse( "https://play.google.com/store/apps/details?id=com.example.scarefriends" ) );
					startActivity( goToMarket );
				}
			}
		} );

		// Upon interacting with UI controls, delay any scheduled hide()
		// operations to prevent the jarring behavior of controls going away
		// while interacting with the UI.
		findViewById( R.id.btnClose ).setOnTouchListener( touchListener );

		// Runs last, after the extras are read, because the task and showScare use
		// scareImageResId, scareSoundResId and vibrate.
		startScareSequence();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if( mediaPlayer != null )
		{
			if( mediaPlayer.isPlaying() )
			{
				mediaPlayer.stop();
			}
			// Release frees the player's native resources; nulling prevents a second release.
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if( vibrator != null )
		{
			vibrator.cancel();
			vibrator = null;
		}

		if( adHandler != null )
		{
			// A null token removes every pending retry, so no load is started after destruction.
			adHandler.removeCallbacksAndMessages( null );
			adHandler = null;
		}

		interstitialAd = null;
	}

	@Override
	protected void onPostCreate( Bundle savedInstanceState )
	{
		// A hide is scheduled 100 ms after creation so the controls show only briefly.
		super.onPostCreate( savedInstanceState );

		// Trigger the initial hide() shortly after the activity has been
		// created, to briefly hint to the user that UI controls
		// are available.
		scheduleHide( 100 );
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults )
	{
		switch( requestCode )
		{
			// Empty grantResults means the request was cancelled; a denial or cancel opens
			// nothing.
			case 2:
			{
				// If request is cancelled, the result arrays are empty.
				if( grantResults.length > 0
						&& grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
				{
					startActivity( new Intent( this, ScareGalleryActivity.class ) );
				}

				break;
			}
		}
	}

	/**
	 * doInBackground forwards to prepareScare on a worker thread and onPostExecute forwards to
	 * showScare on the UI thread; the decoded bitmap passes between them through ThumbnailLoader's
	 * current bitmap.
	 */
	private class ScareSetupTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Prepare scare image
		 */
		protected Void prepareScare( Void... voids )
		{
			// startScareSequence clears ThumbnailLoader, so each scare decodes scareImageResId.
			if( !ThumbnailLoader.hasCurrent() )
			{
				//get screen size
				DisplayMetrics metrics = new DisplayMetrics();
				// The screen's pixel size bounds the decode, so the bitmap fits the display rather
				// than the resource's full size.
				getWindowManager().getDefaultDisplay().getMetrics( metrics );
				int screenWidth = metrics.widthPixels;
				int screenHeight = metrics.heightPixels;

				// Stored as the shared current bitmap that showScare reads back.
				ThumbnailLoader.setCurrent( BitmapDecoder.decodeResourceFitted( getResources(), scareImageResId, screenWidth, screenHeight ) );
				ThumbnailLoader.setSampleSize( scareImageResId );
			}

			return null;
		}

		/**
		 * Display scare image and play sound
		 */
		protected void showScare( Void aVoid )
		{
			// Calls AsyncTask's own onPostExecute before the scare-specific work.
			super.onPostExecute( aVoid );

			// A scare closed while its image was decoding starts no sound or vibration.
			if( isFinishing() )
			{
				// Returns before setting the background, vibrator or player, so nothing starts
				// after finish().
				return;
			}

			// set background bitmap
			setBackgroundByVersion( mainView, ThumbnailLoader.getCurrent() );

			// Set phone to vibrate
			if( vibrate )
			{
				// Android patterns alternate wait and vibrate: 0 ms wait, 1000 ms on, 100 ms off;
				// repeat index 0 loops from the start until cancel().
				long[] pattern = { 0, 1000, 100 };
				vibrator = (Vibrator) getSystemService( VIBRATOR_SERVICE );
				vibrator.vibrate( pattern, 0 );
			}

			// play scare sound
			mediaPlayer = MediaPlayer.create( getApplicationContext(), scareSoundResId );
			// MediaPlayer.create returns null when the player can't be created; then no sound
			// plays and vibration runs until onDestroy.
			if( mediaPlayer != null )
			{
				mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
				mediaPlayer.setOnCompletionListener( new OnCompletionListener()
				{
					@Override
					public void onCompletion( MediaPlayer player )
					{
						// The service's wake lock is released inside this branch, so only when
						// this scare started vibration.
						if( vibrator != null )
						{
							vibrator.cancel();
							if( ScareAlarmService.wakeLock != null )
							{
								ScareAlarmService.wakeLock.release();
							}
						}
					}
				} );

				// Started after the completion listener is set, so the end of the sound is always
				// caught.
				mediaPlayer.start();
			}
		}

		@Override
		protected Void doInBackground( Void... params )
		{
			return prepareScare( params );
		}

		@Override
		protected void onPostExecute( Void aVoid )
		{
			showScare( aVoid );
		}
	}
}
