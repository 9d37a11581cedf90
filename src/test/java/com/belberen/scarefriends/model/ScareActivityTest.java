package com.belberen.scarefriends.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import com.belberen.scarefriends.R;
import com.belberen.scarefriends.services.ScareAlarmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScareActivityTest {
	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private ScareActivity scare(int image, boolean vibrate) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScareActivity.class)
				.putExtra("SCARE_IMAGE_RESOURCE_ID", image)
				.putExtra("SCARE_SOUND_RESOURCE_ID", R.raw.scare_sound_growl)
				.putExtra("SCARE_FRONT_PIC", false)
				.putExtra("SCARE_VIBRATE", vibrate);
		ScareActivity activity = Robolectric.buildActivity(ScareActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private int backgroundColour(ScareActivity activity) {
		BitmapDrawable background = (BitmapDrawable) activity.findViewById(R.id.flMainView).getBackground();
		return background.getBitmap().getPixel(0, 0);
	}

	@Test
	public void scareShowsTheImagePlaysLoudAndVibratesUntilTheSoundEnds() {
		PowerManager powerManager = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
		ScareAlarmService.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "test");
		ScareAlarmService.wakeLock.acquire();
		ScareActivity activity = scare(R.drawable.scare_image_zombie, true);

		assertEquals(0xFF1B5E20, backgroundColour(activity));
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
		assertEquals(R.raw.scare_sound_growl, shadowOf(player).getSourceResId());
		assertTrue(player.isPlaying());
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(player.isPlaying());
		assertFalse(shadowOf(vibrator).isVibrating());
		assertFalse(ScareAlarmService.wakeLock.isHeld());
	}

	@Test
	public void eachScareShowsItsOwnImage() {
		assertEquals(0xFFB71C1C, backgroundColour(scare(R.drawable.scare_image_ghost, false)));
		assertEquals(0xFF4A148C, backgroundColour(scare(R.drawable.scare_image_skull, false)));
	}

	@Test
	public void closeGoesThroughTheInterstitialAndFinishes() {
		ScareActivity activity = scare(R.drawable.scare_image_ghost, false);
		activity.findViewById(R.id.btnClose).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void galleryOpensOnlyWhenStorageIsGranted() {
		ScareActivity activity = scare(R.drawable.scare_image_ghost, false);
		// A dismissed request comes back with no results.
		activity.onRequestPermissionsResult(2, new String[1], new int[0]);
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onRequestPermissionsResult(2, new String[1], new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(ScareGalleryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
