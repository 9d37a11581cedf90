package com.belberen.scarefriends.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.belberen.scarefriends.R;
import com.belberen.scarefriends.model.MainActivity;
import com.belberen.scarefriends.model.ScareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScareAlarmServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Presses Scare on the main screen in the given mode and returns the one alarm left waiting.
	 */
	private ShadowAlarmManager.ScheduledAlarm scare(int mode, MainActivity activity) {
		((Spinner) activity.findViewById(R.id.spnSelectMode)).setSelection(mode);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btnScareFriend).performClick();
		assertTrue(activity.isFinishing());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(mode, app.getSharedPreferences("model.MainActivity", 0).getInt("SELECTED_SCARE_MODE", -1));
		return alarms.getNextScheduledAlarm();
	}

	@Test
	public void scareIsScheduledInEachMode() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		((Spinner) activity.findViewById(R.id.spnSelectTime)).setSelection(1);
		long now = System.currentTimeMillis();
		ShadowAlarmManager.ScheduledAlarm alarm = scare(0, activity);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(now + 5 * 60000, alarm.getTriggerAtMs(), 2000);
		assertEquals(activity.getString(R.string.message_scareServiceStarted, "5 minutes"),
				ShadowToast.getTextOfLatestToast());

		activity = Robolectric.setupActivity(MainActivity.class);
		TimePicker picker = activity.findViewById(R.id.tpSelectHour);
		now = System.currentTimeMillis();
		alarm = scare(1, activity);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals((int) picker.getCurrentHour(), at.get(Calendar.HOUR_OF_DAY));
		assertEquals((int) picker.getCurrentMinute(), at.get(Calendar.MINUTE));
		assertEquals(0, at.get(Calendar.SECOND));
		assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 120000);

		activity = Robolectric.setupActivity(MainActivity.class);
		now = System.currentTimeMillis();
		alarm = scare(2, activity);
		assertTrue(alarm.getTriggerAtMs() >= now + 60000 && alarm.getTriggerAtMs() <= now + 3600000 + 1000);
		assertEquals(activity.getString(R.string.message_scareServiceRandomStarted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alarmOpensTheScareWithItsExtras() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		((Spinner) activity.findViewById(R.id.spnSelectImage)).setSelection(1);
		activity.findViewById(R.id.btnScareFriend).performClick();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		Intent fired = shadowOf(alarm.operation).getSavedIntent();

		ScareAlarmService service = Robolectric.buildService(ScareAlarmService.class, fired).create().get();
		service.onStartCommand(fired, 0, 1);

		Intent scare = shadowOf(app).getNextStartedActivity();
		assertEquals(ScareActivity.class.getName(), scare.getComponent().getClassName());
		assertTrue((scare.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(R.drawable.scare_image_skull, scare.getIntExtra("SCARE_IMAGE_RESOURCE_ID", 0));
		assertEquals(R.raw.scare_sound_scream, scare.getIntExtra("SCARE_SOUND_RESOURCE_ID", 0));
		assertTrue(ScareAlarmService.wakeLock.isHeld());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void frontPictureIsSavedOnlyWhenAsked() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		File pictures = new File(app.getFilesDir(), "ScarePictures");
		for (boolean frontPic : new boolean[] { false, true }) {
			Intent intent = new Intent(app, ScareAlarmService.class).putExtra("SCARE_FRONT_PIC", frontPic);
			Robolectric.buildService(ScareAlarmService.class, intent).create().startCommand(0, 1);
			String[] saved = pictures.list();
			assertEquals(frontPic ? 1 : 0, saved == null ? 0 : saved.length);
		}
		assertTrue(pictures.list()[0].matches("\\d{8}_\\d{6}\\.jpg"));
	}
}
