package com.belberen.scarefriends.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.belberen.scarefriends.R;
import com.belberen.scarefriends.adapter.ImageSpinnerAdapter;
import com.belberen.scarefriends.adapter.SoundAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void startListsTheChoicesAndRestoresTheLastScare() {
		RuntimeEnvironment.getApplication().getSharedPreferences("model.MainActivity", 0).edit()
				.putInt("SELECTED_SCARE_IMAGE", 2).putInt("SELECTED_SCARE_SOUND", 1)
				.putInt("SELECTED_SCARE_MODE", 1).putInt("SELECTED_SCARE_TIME", 3)
				.putBoolean("CHECKED_VIBRATE", true).commit();
		MainActivity activity = start();

		Spinner images = activity.findViewById(R.id.spnSelectImage);
		ImageSpinnerAdapter imageAdapter = (ImageSpinnerAdapter) images.getAdapter();
		// Ordered by factor, highest first, then by name.
		assertEquals(3, imageAdapter.getCount());
		assertEquals("Ghost", imageAdapter.getImageInfo(0).getLabel());
		assertEquals("Skull", imageAdapter.getImageInfo(1).getLabel());
		assertEquals("Zombie", imageAdapter.getImageInfo(2).getLabel());
		assertEquals(2, images.getSelectedItemPosition());
		Spinner sounds = activity.findViewById(R.id.spnSelectSound);
		assertEquals(3, sounds.getCount());
		assertEquals(1, sounds.getSelectedItemPosition());
		assertEquals(1, ((Spinner) activity.findViewById(R.id.spnSelectMode)).getSelectedItemPosition());
		Spinner times = activity.findViewById(R.id.spnSelectTime);
		assertEquals(3, times.getSelectedItemPosition());
		assertEquals("30 minutes", times.getSelectedItem());
		assertTrue(((CheckBox) activity.findViewById(R.id.chkVibrateOnScare)).isChecked());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tpSelectHour).getVisibility());
	}

	@Test
	public void playPlaysTheChosenSoundAndStopStopsIt() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		MainActivity activity = start();
		Spinner sounds = activity.findViewById(R.id.spnSelectSound);
		sounds.setSelection(2);

		activity.findViewById(R.id.btnPlay).performClick();
		MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
		assertTrue(player.isPlaying());
		assertEquals(R.raw.scare_sound_shriek, shadowOf(player).getSourceResId());
		assertEquals("scare_sound_shriek", ((SoundAdapter) sounds.getAdapter()).getSound(2).getResourceName());

		activity.findViewById(R.id.btnStop).performClick();
		assertFalse(player.isPlaying());
	}

	@Test
	public void eachModeShowsItsTimeView() {
		MainActivity activity = start();
		Spinner modes = activity.findViewById(R.id.spnSelectMode);
		View delays = activity.findViewById(R.id.spnSelectTime);
		View picker = activity.findViewById(R.id.tpSelectHour);
		int[][] expected = { { View.VISIBLE, View.GONE }, { View.GONE, View.VISIBLE }, { View.GONE, View.GONE } };
		for (int mode : new int[] { 1, 2, 0 }) {
			modes.setSelection(mode);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("delays in mode " + mode, expected[mode][0], delays.getVisibility());
			assertEquals("picker in mode " + mode, expected[mode][1], picker.getVisibility());
		}
	}

	@Test
	public void permissionResultsAndDeviceChecks() {
		// Robolectric reports a vibrator but no front camera: that box is unchecked and disabled.
		MainActivity activity = start();
		CheckBox frontPicture = activity.findViewById(R.id.chkTakeFrontPicture);
		assertFalse(frontPicture.isChecked());
		assertFalse(frontPicture.isEnabled());
		assertTrue(activity.findViewById(R.id.chkVibrateOnScare).isEnabled());

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		activity = start();
		frontPicture = activity.findViewById(R.id.chkTakeFrontPicture);
		assertTrue(frontPicture.isChecked());
		assertEquals(Manifest.permission.CAMERA,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		int granted = PackageManager.PERMISSION_GRANTED;
		int denied = PackageManager.PERMISSION_DENIED;
		shadowOf(activity).clearNextStartedActivities();
		activity.onRequestPermissionsResult(1, new String[2], new int[] { granted, denied });
		assertFalse(frontPicture.isChecked());

		// Storage for the gallery: refused, it stays shut; granted, it opens.
		activity.onRequestPermissionsResult(2, new String[1], new int[] { denied });
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onRequestPermissionsResult(2, new String[1], new int[] { granted });
		assertEquals(ScareGalleryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void privacyLinkOpensABrowserOrSaysThereIsNone() {
		MainActivity activity = start();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.lnkPrivacyPolicy).performClick();
		assertEquals(activity.getString(R.string.error_privacy_policy_nobrowser), ShadowToast.getTextOfLatestToast());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		activity.findViewById(R.id.lnkPrivacyPolicy).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(activity.getString(R.string.privacy_policy_url), browser.getDataString());
	}
}
