package stellar.mobileantithefealarm.antithefealarm;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Handler;

/**
 * Foreground service that starts a looping alarm when the accelerometer shows the phone moving.
 * Notification, actions and tone are PocketService's.
 */
public class MoveService extends PocketService {

    /**
     * Change in x or y, in m/s², between two readings that counts as movement.
     */
    static final float MOVE_THRESHOLD = 2f;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // PocketService's stop action unregisters this listener from every sensor.
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(MoveService.this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI, new Handler());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        // The first reading only sets xLast and yLast. The tone starts at most once per instance.
        if (start) {
            start = false;
        } else if (Math.abs(x - xLast) > MOVE_THRESHOLD || Math.abs(y - yLast) > MOVE_THRESHOLD) {
            actCount++;
            if (actCount == 1) {
                startAlarm();
            }
        }
        xLast = x;
        yLast = y;
    }
}
