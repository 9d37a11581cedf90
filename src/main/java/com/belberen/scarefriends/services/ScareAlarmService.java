package com.belberen.scarefriends.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;

import com.belberen.scarefriends.model.ScareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Schedules a scare with AlarmManager and, when the alarm starts it, wakes the phone, opens
 * ScareActivity with the scare's extras and takes the front picture.
 */
public class ScareAlarmService extends Service {
	/**
	 * Held from the alarm until ScareActivity's sound ends; it times out on its own.
	 */
	public static PowerManager.WakeLock wakeLock;

	/**
	 * Schedules the scare delayMinutes from now.
	 */
	public void scheduleDelayedScare(Context context, int delayMinutes, Intent intent) {
		setAlarm(context, System.currentTimeMillis() + delayMinutes * 60000L, intent);
	}

	/**
	 * Schedules the scare at hour:minute today, or tomorrow when that is past.
	 */
	public void scheduleScareAt(Context context, int hour, int minute, Intent intent) {
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		if (time.getTimeInMillis() <= System.currentTimeMillis()) {
			time.add(Calendar.DAY_OF_MONTH, 1);
		}
		setAlarm(context, time.getTimeInMillis(), intent);
	}

	/**
	 * Schedules the scare at a random moment between one minute and one hour from now.
	 */
	public void scheduleRandomScare(Context context, Intent intent) {
		setAlarm(context, System.currentTimeMillis() + 60000L + new Random().nextInt(59 * 60000), intent);
	}

	/**
	 * Sets the wake-up alarm that starts this service with the intent; the same PendingIntent
	 * replaces a scare still waiting.
	 */
	private void setAlarm(Context context, long triggerAtMillis, Intent intent) {
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScareFriends:scare");
		// Not reference counted, so a release after the timeout does not throw.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire(5 * 60000L);

		Intent scareIntent = new Intent(this, ScareActivity.class);
		scareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		scareIntent.putExtras(intent);
		startActivity(scareIntent);

		if (intent.getBooleanExtra("SCARE_FRONT_PIC", false)
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			takeFrontPicture();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/**
	 * Takes one picture with the front camera into ScarePictures, named by date and time. Without
	 * a front camera, or when it fails to open, nothing is taken.
	 */
	private void takeFrontPicture() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				try {
					final Camera camera = Camera.open(id);
					camera.setPreviewTexture(new SurfaceTexture(0));
					camera.startPreview();
					camera.takePicture(null, null, new Camera.PictureCallback() {
						@Override
						public void onPictureTaken(byte[] data, Camera unused) {
							savePicture(data);
							camera.release();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}
	}

	/**
	 * Saves the JPEG into the public Pictures/ScarePictures folder when it can be written, else
	 * into the app's private one.
	 */
	private void savePicture(byte[] jpeg) {
		File folder = new File(getFilesDir(), "ScarePictures");
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"ScarePictures");
		}
		folder.mkdirs();
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			out.write(jpeg);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
