/*
 * Builds the screen where a scare is configured: image, sound, mode, time, front picture and
 * vibration. It restores the last choices from the activity's preferences. Play previews the
 * selected sound and Stop halts it. The scare button puts the choices into an intent for
 * ScareAlarmService, saves them under the same keys, schedules the alarm by mode and closes the
 * activity. Camera and storage permission results come back through onRequestPermissionsResult by
 * request code. A banner ad reloads every 5 seconds after each failed load until onDestroy cancels
 * the pending retry.
 */
package com.belberen.scarefriends.model;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belberen.scarefriends.R;
import com.belberen.scarefriends.adapter.ImageSpinnerAdapter;
import com.belberen.scarefriends.adapter.ModeSpinnerAdapter;
import com.belberen.scarefriends.adapter.SoundAdapter;
import com.belberen.scarefriends.adapter.TimeAdapter;
import com.belberen.scarefriends.services.ScareAlarmService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * MainActivity contains the main logic for scaring
 */
public class MainActivity extends AppCompatActivity {
    private TimeAdapter timeAdapter;
    private ImageSpinnerAdapter imageAdapter;
    private SoundAdapter soundAdapter;

    private Spinner timeSpinner;
    private TimePicker timePicker;
    /**
     * The sound preview player is shared by Play, Stop and onDestroy. Play replaces it and
     * onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;
    private AdView adView;
    /**
     * Holds the pending ad retry, so that onDestroy can drop it.
     */
    private Handler adHandler;

    /**
     * Shows the time input for the mode position: the delay spinner for 0, the picker for 1,
     * neither for 2. Any other position leaves visibility unchanged. Choosing mode 1 also resets
     * the picker to the next minute.
     */
    private void updateTimeVisibility(int currentSelection) {
        switch (currentSelection) {
            case 0: // delay from the time spinner
                timeSpinner.setVisibility(View.VISIBLE);
                timePicker.setVisibility(View.GONE);
                break;
            case 1: // fixed hour from the time picker
                timeSpinner.setVisibility(View.GONE);
                timePicker.setVisibility(View.VISIBLE);
                setDefaultTime(timePicker);
                break;
            case 2: // random time
                timeSpinner.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The same method serves the first load and every retry that the ad listener posts after a
     * failure.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addKeyword("android_studio:ad_template")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("2CB369EFBA596D28A42D269C8E7DA3E3")
                .addTestDevice("6B9FAB811C27EB01571B663866FA5330")
                .addTestDevice("7DE21C550DB67BF3540FFEDE9DB3187F")
                .build();

        adView.loadAd(adRequest);
    }

    /**
     * Sets the picker to one minute after now, wrapping the minute and hour. For example, 10:05
     * gives 10:06, 14:59 gives 15:00 and 23:59 gives 0:00.
     */
    public void setDefaultTime(TimePicker timePicker) {
        int defaultMin = Calendar.getInstance().get(Calendar.MINUTE);
        int defaultHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if (defaultMin == 59) {
            defaultMin = 0;
            if (defaultHour == 23) {
                defaultHour = 0;
            } else {
                defaultHour = defaultHour + 1;
            }
        } else {
            defaultMin = defaultMin + 1;
        }

        timePicker.setCurrentHour(defaultHour);
        timePicker.setCurrentMinute(defaultMin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final PackageManager pm = getPackageManager();
        Button btnPlay = findViewById(R.id.btnPlay);
        Button btnStop = findViewById(R.id.btnStop);
        Button btnWatchPrevScares = findViewById(R.id.btnWatchPrevScares);
        Button btnScareFriend = findViewById(R.id.btnScareFriend);
        final Spinner spnImage = findViewById(R.id.spnSelectImage);
        final Spinner spnSound = findViewById(R.id.spnSelectSound);
        final Spinner spnMode = findViewById(R.id.spnSelectMode);
        timeSpinner = findViewById(R.id.spnSelectTime);
        timePicker = findViewById(R.id.tpSelectHour);
        final CheckBox chkTakeFrontPicture = findViewById(R.id.chkTakeFrontPicture);
        final CheckBox chkVibrateOnScare = findViewById(R.id.chkVibrateOnScare);
        TextView lnkPrivacyPolicy = findViewById(R.id.lnkPrivacyPolicy);

        //Load Preferences
        SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);

        //Load AD
        adView = this.findViewById(R.id.adView);

        // Retries every 5 seconds for as long as loads keep failing and the activity lives. There
        // is no limit on attempts.
        adView.setAdListener(new AdListener() {
            // Each failure replaces adHandler with a new handler before posting, so onDestroy
            // cancels the retry held in the field.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // Load ad again after a 5 seconds to try again if an ad is not loaded.
                adHandler = new Handler();
                adHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                }, 5000);
            }
        });

        loadAd();

        imageAdapter = new ImageSpinnerAdapter(this);
        spnImage.setAdapter(imageAdapter);

        soundAdapter = new SoundAdapter(this);
        spnSound.setAdapter(soundAdapter);

        ModeSpinnerAdapter modeAdapter = new ModeSpinnerAdapter(this);
        spnMode.setAdapter(modeAdapter);

        timeAdapter = new TimeAdapter(this);
        timeSpinner.setAdapter(timeAdapter);

        // The picker follows the device's 12/24-hour setting, as does the confirmation message
        // built in mode 1.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        setDefaultTime(timePicker);

        //Load previous selected options
        spnImage.setSelection(mPrefs.getInt("SELECTED_SCARE_IMAGE", 0));
        // Defaults when nothing is saved: first item in each spinner, front picture on, vibration
        // off. The keys must match those written by the scare button.
        spnSound.setSelection(mPrefs.getInt("SELECTED_SCARE_SOUND", 0));
        spnMode.setSelection(mPrefs.getInt("SELECTED_SCARE_MODE", 0));
        timeSpinner.setSelection(mPrefs.getInt("SELECTED_SCARE_TIME", 0));
        chkTakeFrontPicture.setChecked(mPrefs.getBoolean("CHECKED_FRONT_PIC", true));
        chkVibrateOnScare.setChecked(mPrefs.getBoolean("CHECKED_VIBRATE", false));

        // Applies the restored mode now, because the mode listener is attached only further down.
        updateTimeVisibility(spnMode.getSelectedItemPosition());

        //Request camera permissions if needed
        chkTakeFrontPicture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Camera and storage are requested together under code 1. If either is denied,
            // onRequestPermissionsResult unchecks the box.
            if (isChecked) {
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Show permission request popup
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            }
            }
        });

        // The restored state, checked by default, may need permissions that were never granted, so
        // the same check runs at startup.
        if (chkTakeFrontPicture.isChecked()) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Show permission request popup
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }

        //Disable front picture option if device doesn't have a front camera
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            // This overrides a saved checked state on devices without a front camera. It runs
            // after the startup permission check.
            chkTakeFrontPicture.setChecked(false);
            chkTakeFrontPicture.setEnabled(false);
        }

        //Disable vibrate option if device doesn't have a vibrator
        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrate option is forced off and disabled on devices without a vibrator.
        if (!vibrator.hasVibrator()) {
            chkVibrateOnScare.setChecked(false);
            chkVibrateOnScare.setEnabled(false);
        }

        //Add Listeners
        spnMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the spinner's current position rather than the callback argument. Both
                // refer to the same selection.
                updateTimeVisibility(spnMode.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Rejects any time before the next minute of today. At 10:30, picking 10:30 (30 <
                // 31) or 9:45 snaps to 10:31, while 10:31 is kept. An earlier hour meant for the
                // next day is also replaced.
                Calendar currentdatetime = Calendar.getInstance();
                int currentHour = currentdatetime.get(Calendar.HOUR_OF_DAY);
                int currentMin = currentdatetime.get(Calendar.MINUTE);

                if (hourOfDay < currentHour) {
                    setDefaultTime(view);
                } else if (hourOfDay == currentHour) {
                    if (minute < currentMin + 1) {
                        setDefaultTime(view);
                    }
                }
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String soundId = soundAdapter.getSound(spnSound.getSelectedItemPosition()).getResourceName();
                // getIdentifier maps the sound's resource name to a raw id. MediaPlayer.create
                // returns null when the player cannot be made, which the null check below handles.
                Integer resId = getResources().getIdentifier(soundId, "raw", getPackageName());
                // Stops and releases any earlier preview before starting a new one.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // The application context is used so the player does not hold this activity.
                mediaPlayer = MediaPlayer.create(getApplicationContext(), resId);
                if (mediaPlayer != null) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.start();
                }
            }
        });

        btnStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The player is stopped but kept. It is released only by the next Play or by
                // onDestroy.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
        });

        btnWatchPrevScares.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery needs storage access. On request code 2 it is opened from the
                // permission callback once access is granted.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Show permission request popup
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
                } else {
                    openScareGallery();
                }
            }
        });

        btnScareFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays empty only if no branch sets it. Every switch branch below assigns a
                // message.
                String scareMessage = "";
                Intent scareServiceIntent = new Intent(MainActivity.this, ScareAlarmService.class);
                int currentMode = spnMode.getSelectedItemPosition();
                String timeText = timeAdapter.getTime(timeSpinner.getSelectedItemPosition()).getText();
                String soundId = soundAdapter.getSound(spnSound.getSelectedItemPosition()).getResourceName();
                Integer resId = getResources().getIdentifier(soundId, "raw", getPackageName());

                SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();

                // The service object is created directly only to call its scheduling methods,
                // which receive this activity as the context.
                ScareAlarmService scareService = new ScareAlarmService();
                scareServiceIntent.putExtra("SCARE_IMAGE_RESOURCE_ID", imageAdapter.getImageInfo(spnImage.getSelectedItemPosition()).getResourceId());
                scareServiceIntent.putExtra("SCARE_SOUND_RESOURCE_ID", resId);
                scareServiceIntent.putExtra("SCARE_FRONT_PIC", chkTakeFrontPicture.isChecked());
                scareServiceIntent.putExtra("SCARE_VIBRATE", chkVibrateOnScare.isChecked());

                //Save settings
                editor.putInt("SELECTED_SCARE_IMAGE", spnImage.getSelectedItemPosition());
                editor.putInt("SELECTED_SCARE_SOUND", spnSound.getSelectedItemPosition());
                editor.putInt("SELECTED_SCARE_MODE", currentMode);
                editor.putInt("SELECTED_SCARE_TIME", timeSpinner.getSelectedItemPosition());
                editor.putBoolean("CHECKED_FRONT_PIC", chkTakeFrontPicture.isChecked());
                editor.putBoolean("CHECKED_VIBRATE", chkVibrateOnScare.isChecked());
                // apply writes in the background, so the settings are saved even though finish
                // follows right away.
                editor.apply();

                // Mode 0 waits for the spinner's delay, mode 1 fires at the picker's hour and
                // minute, and any other position schedules a random time.
                switch (currentMode) {
                    case 0:
                        scareMessage = String.format(getString(R.string.message_scareServiceStarted), timeText);
                        scareService.scheduleDelayedScare(MainActivity.this, timeAdapter.getTime(timeSpinner.getSelectedItemPosition()).getDelay(), scareServiceIntent);
                        break;
                    case 1:
                        int currentHour;
                        int currentMin;
                        Calendar currentdatetime = Calendar.getInstance();
                        SimpleDateFormat dateFormat;
                        currentHour = currentdatetime.get(Calendar.HOUR_OF_DAY);
                        currentMin = currentdatetime.get(Calendar.MINUTE);
                        // Repeats the picker listener's check, because the clock may have passed
                        // the chosen minute while the screen was open. If 10:31 was picked at
                        // 10:30 and the button is tapped at 10:32, the time becomes 10:33.
                        if (timePicker.getCurrentHour() < currentHour) {
                            setDefaultTime(timePicker);
                        } else if (timePicker.getCurrentHour() == currentHour) {
                            if (timePicker.getCurrentMinute() < currentMin + 1) {
                                setDefaultTime(timePicker);
                            }
                        }

                        // This calendar is used only to format the message. Scheduling below reads
                        // the picker directly.
                        currentdatetime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        currentdatetime.set(Calendar.MINUTE, timePicker.getCurrentMinute());

                        // The format follows the device setting. The same moment prints as 18:05
                        // with "HH:mm" and 06:05 PM with "hh:mm aa".
                        if (DateFormat.is24HourFormat(MainActivity.this)) {
                            dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            timeText = dateFormat.format(currentdatetime.getTime());
                            scareMessage = String.format(getString(R.string.message_scareServiceHourStarted), timeText);
                        } else {
                            dateFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
                            timeText = dateFormat.format(currentdatetime.getTime());
                            scareMessage = String.format(getString(R.string.message_scareServiceHourStarted), timeText);
                        }

                        scareService.scheduleScareAt(MainActivity.this, timePicker.getCurrentHour(), timePicker.getCurrentMinute(), scareServiceIntent);
                        break;
                    default:
                        scareMessage = getString(R.string.message_scareServiceRandomStarted);
                        scareService.scheduleRandomScare(MainActivity.this, scareServiceIntent);
                        break;
                }

                // The activity closes once the scare is scheduled. The toast still shows, because
                // it uses the activity only as a context.
                Toast.makeText(MainActivity.this, scareMessage, Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // Without an app that can open the link, startActivity throws ActivityNotFoundException
        // and a toast explains the problem instead.
        lnkPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.privacy_policy_url)));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, getString(R.string.error_privacy_policy_nobrowser), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Releases the preview player and drops any pending ad retry, so loadAd does not run after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (adHandler != null) {
            adHandler.removeCallbacksAndMessages(null);
            adHandler = null;
        }
    }

    /**
     * Code 1 is the front-picture request and code 2 is the gallery request. Other codes are
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    CheckBox chkTakeFrontPicture = findViewById(R.id.chkTakeFrontPicture);
                    chkTakeFrontPicture.setChecked(false);
                }

                break;
            }

            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || !(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // On denial or cancellation the gallery is simply not opened.
                    return;
                }

                openScareGallery();
                break;
            }
        }
    }

    /**
     * Opens the gallery of earlier scares. It is reached from the button or after storage access
     * is granted.
     */
    private void openScareGallery() {
        startActivity(new Intent(MainActivity.this, ScareGalleryActivity.class));
    }
}
