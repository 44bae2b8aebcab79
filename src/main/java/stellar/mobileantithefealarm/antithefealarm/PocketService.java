/*
 * Runs as a foreground service that watches the proximity sensor and plays the saved alarm tone
 * when a reading of 0 is followed by a nonzero one. A START_ACTION intent posts an ongoing
 * notification, and the notification's stop button sends STOP_ACTION back to this service. The
 * static stateService chooses the notification text and is reset to 0 on create and on destroy.
 * Sensor events reach onSensorChanged, which calls startAlarm. onDestroy stops and releases the
 * player and unregisters the listener.
 */
package stellar.mobileantithefealarm.antithefealarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

public class PocketService extends Service implements SensorEventListener {
    MediaPlayer mPlayer;
    /**
     * Set by a reading of 0 and cleared when a later nonzero reading is acted on.
     */
    boolean near = false;
    boolean start = true;
    public static final String TAG = MoveService.class.getSimpleName();

    public static final String MAIN_ACTION = "test.action.main";
    public static final String STOP_ACTION = "test.action.stop";
    public static final String START_ACTION = "test.action.start";

    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id";


    /**
     * Shared through the class. 0 shows "Activating...", and 10 shows "Alarm Activated". Any other
     * value keeps whatever text the layout has.
     */
    public static int stateService = 0;
    private NotificationManager mNotificationManager;
    private SensorManager mSensorManager;
    private Sensor mProximity;

    /**
     * nearCount is reset to 0 after every nonzero reading. actCount counts the near-to-far changes
     * acted on, and only the first one starts the alarm.
     */
    int nearCount;
    int actCount;

    float xLast;
    float yLast;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {

            case Sensor.TYPE_PROXIMITY:
                // A reading of exactly 0 is taken as near; any other value is far.
                if (event.values[0] == 0){
                    near = true;
                }
                else {
                    nearCount ++;
                    // The preference is read on each far reading and defaults to true. While it is
                    // false, near stays true, so the first far reading after it is turned on still
                    // counts. For example, readings 0 then 5 give actCount 1 and start the alarm.
                    // A later 0 then 5 only raise actCount to 2, so one service instance starts
                    // the alarm once.
                    if (getApplicationContext().getSharedPreferences("MOBILE_ANTI_THEFT", MODE_PRIVATE).getBoolean("POCKET_DETECTION", true) && near) {
                        near = false;
                        if (nearCount == 1) {
                            actCount++;
                            if (actCount == 1) {
                                startAlarm();
                            }
                        } else {
                            nearCount = 0;
                        }
                    }
                    nearCount = 0;
                }
                break;
        }


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Starts the alarm tone looping at full volume. MoveService and ChargingService use it too.
     */
    void startAlarm() {
        // The tone is the raw resource id that TonesAdapter saves under "AlarmTone", with R.raw.s1
        // as the default. Looping keeps it sounding until onDestroy stops it.
        mPlayer = MediaPlayer.create(PocketService.this, getSharedPreferences("AntiTheft", Context.MODE_PRIVATE).getInt("AlarmTone", R.raw.s1));
        mPlayer.start();
        mPlayer.setLooping(true);
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Raises the music stream to its maximum with flags 0, so no volume UI is shown.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        PocketService.stateService = 0;

    }

    @Override
    public void onDestroy() {
        // The player exists only if startAlarm ran.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(PocketService.this);
        PocketService.stateService = 0;
        super.onDestroy();

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The listener is registered on every start command, before the action is read. The
        // Handler created here delivers sensor events on the main thread.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mSensorManager.registerListener(PocketService.this, mProximity, SensorManager.SENSOR_DELAY_UI, new Handler());
        // A null intent stops the service at once. START_NOT_STICKY below asks the system not to
        // recreate the service after it is killed.
        if (intent == null) {
            stopForeground(true);
            stopSelf();
        } else {
            String action = intent.getAction();
            switch (action) {
                case START_ACTION:
                    Log.d(TAG, "Received user starts foreground intent");
                    // The first notification shows "Activating...". showActivatedLater() re-posts
                    // under the same id 8466503 after 3 s, with state 10.
                    startForeground(8466503, prepareNotification());
                    showActivatedLater();
                    break;
                // onDestroy, triggered by stopSelf, releases the player and unregisters the
                // listener again.
                case STOP_ACTION:
                    mSensorManager.unregisterListener(PocketService.this);
                    stopForeground(true);
                    stopSelf();
                    break;
                default:
                    stopForeground(true);
                    stopSelf();
            }
        }
        return START_NOT_STICKY;
    }


    /**
     * The runnable is posted to the looper of the calling thread. It shows a short "Connected!"
     * toast before it sets the state and re-posts the notification.
     */
    private void showActivatedLater() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Bluetooth Low Energy device is connected!!");
                Toast.makeText(getApplicationContext(), "Connected!", Toast.LENGTH_SHORT).show();

                stateService = 10;
                startForeground(8466503, prepareNotification());
            }
        }, 3000);

    }

    /**
     * Builds the foreground notification each time it is posted. On Android O and later the
     * channel is created only when missing, with vibration off; older versions use the builder
     * without a channel. Tapping the body opens stellar_MainActivity as a fresh task.
     */
    public Notification prepareNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(FOREGROUND_CHANNEL_ID,
                    getString(R.string.text_name_notification),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            mNotificationManager.createNotificationChannel(channel);

        }

        Intent notificationIntent = new Intent(this, stellar_MainActivity.class);
        notificationIntent.setAction(MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // contents on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification's stop button sends STOP_ACTION to this service, whichever mode it is.
        Intent stopIntent = new Intent(this, getClass());
        stopIntent.setAction(STOP_ACTION);
        PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.notification);
        views.setOnClickPendingIntent(R.id.btn_stop, pendingStopIntent);

        switch (stateService) {
            case 0:
                views.setTextViewText(R.id.tv_state, "Activating...");

                break;
            case 10:
                views.setTextViewText(R.id.tv_state, "Alarm Activated");
                break;
        }

        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }
        mBuilder.setContent(views)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOngoing(true)
                .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        return mBuilder.build();
    }
}
