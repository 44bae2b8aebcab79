/*
 * Drives each alarm service through Robolectric's service controller. setUp registers fake
 * proximity and accelerometer sensors with the shadow sensor manager, stores R.raw.s4 as the
 * chosen tone and gives every tone media info so the shadow MediaPlayer can prepare it. Each test
 * starts a service with the start action, then feeds it sensor events or a broadcast through the
 * shared helpers. It then checks the player, the foreground notification and the sensor listeners.
 * MainScreenTest reuses the static helpers.
 */
package stellar.mobileantithefealarm.antithefealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** Jobs 3, 4 and 5: the three alarm services as the main screen starts them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServicesTest {

    final Application app = RuntimeEnvironment.getApplication();
    ShadowSensorManager sensors;
    Sensor proximity, accelerometer;

    @Before
    public void setUp() {
        // Runs before any service is built, so whichever tone an alarm sets as its data source can
        // be prepared when it starts.
        tonesPlayable();
        // s4 is the tone that assertPlaysChosenTone expects, so an alarm that played any other
        // resource fails that check.
        app.getSharedPreferences("AntiTheft", Context.MODE_PRIVATE).edit().putInt("AlarmTone", R.raw.s4).apply();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The test keeps its own references so events can be sent to one sensor's listeners only.
        sensors.addSensor(proximity);
        sensors.addSensor(accelerometer);
    }

    /** Robolectric's MediaPlayer prepares only data sources it has media info for. */
    static void tonesPlayable() {
        for (int tone : new int[] {R.raw.s1, R.raw.s2, R.raw.s3, R.raw.s4, R.raw.s5, R.raw.s6, R.raw.s7, R.raw.s8}) {
            String uri = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + tone;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
    }

    static <T extends Service> ServiceController<T> send(ServiceController<T> service, String action) {
        service.withIntent(new Intent(action)).startCommand(0, 1);
        return service;
    }

    void sense(Sensor sensor, float... values) {
        // Only listeners registered for that sensor receive the event, so proximity readings reach
        // a service only if it listens to proximity.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    static void assertPlaysChosenTone(PocketService service) {
        assertTrue(service.mPlayer.isPlaying());
        assertTrue(service.mPlayer.isLooping());
        assertEquals(DataSource.toDataSource("android.resource://" + service.getPackageName() + "/" + R.raw.s4),
                shadowOf(service.mPlayer).getDataSource());
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // The music stream must end at its maximum volume, so starting the alarm has to raise the
        // volume as well as play.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    static View notificationView(Service service) {
        // Inflates the notification's custom content view into a throwaway FrameLayout so tests
        // can read its text and click its buttons.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(service, new FrameLayout(service));
    }

    static String notificationState(Service service) {
        return ((TextView) notificationView(service).findViewById(R.id.tv_state)).getText().toString();
    }

    @Test
    public void pocketAlarmRingsWhenTakenOutOfThePocket() {
        ServiceController<PocketService> controller = send(Robolectric.buildService(PocketService.class).create(), PocketService.START_ACTION);
        PocketService service = controller.get();
        assertEquals("Activating...", notificationState(service));
        // The notification must read Activating before the main looper advances 3 seconds, and
        // Alarm Activated after.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Alarm Activated", notificationState(service));

        // Proximity 5 reads as far and 0 as near: far, then near, then far again. Only the last
        // reading may start the tone, so a far reading at start never rings on its own.
        sense(proximity, 5f);
        assertNull(service.mPlayer);
        sense(proximity, 0f);
        assertNull(service.mPlayer);
        sense(proximity, 5f);
        assertPlaysChosenTone(service);

        // The notification's stop button must send the stop action, and destroying the service
        // must remove its sensor listener.
        notificationView(service).findViewById(R.id.btn_stop).performClick();
        MainScreenTest.assertServiceSent(PocketService.class, PocketService.STOP_ACTION);
        controller.destroy();
        assertFalse(sensors.hasListener(service));
    }

    @Test
    public void motionAlarmRingsWhenMovedAndStopsOnStopAction() {
        ServiceController<MoveService> controller = send(Robolectric.buildService(MoveService.class).create(), PocketService.START_ACTION);
        MoveService service = controller.get();
        sense(accelerometer, 0.1f, 0.2f, 9.8f);
        sense(accelerometer, 0.3f, 0.1f, 9.7f);
        sense(proximity, 0f);
        sense(proximity, 5f);
        assertNull(service.mPlayer);
        sense(accelerometer, 4f, 0.1f, 9f);
        assertPlaysChosenTone(service);

        // The stop action must make the service stop itself, and the player must be left not
        // playing.
        send(controller, PocketService.STOP_ACTION).destroy();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(service.mPlayer.isPlaying());
    }

    @Test
    public void chargerAlarmRingsOnUnplugOnlyWhileArmed() {
        // This first instance is armed, then stopped and destroyed, so its unplug receiver should
        // be gone before the broadcast.
        ServiceController<ChargingService> stopped = send(Robolectric.buildService(ChargingService.class).create(), PocketService.START_ACTION);
        send(stopped, PocketService.STOP_ACTION).destroy();
        ChargingService service = send(Robolectric.buildService(ChargingService.class).create(), PocketService.START_ACTION).get();
        assertNull(service.mPlayer);

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Idling the main looper delivers the broadcast. Only the second, still armed instance may
        // ring.
        ShadowLooper.idleMainLooper();
        assertNull(stopped.get().mPlayer);
        assertPlaysChosenTone(service);
    }
}
