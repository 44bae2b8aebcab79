package stellar.mobileantithefealarm.antithefealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorEvent;

/**
 * Foreground service that starts a looping alarm when the charger is unplugged while it is armed.
 * Notification, actions and tone are PocketService's.
 */
public class ChargingService extends PocketService {

    boolean armed;

    BroadcastReceiver unplugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The tone starts at most once per instance, as in PocketService.
            actCount++;
            if (actCount == 1) {
                startAlarm();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action, or none, makes PocketService stop this service, and onDestroy disarms.
        if (intent != null && START_ACTION.equals(intent.getAction()) && !armed) {
            registerReceiver(unplugReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
            armed = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Proximity readings, which PocketService registers for, don't arm this alarm.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onDestroy() {
        disarm();
        super.onDestroy();
    }

    private void disarm() {
        if (armed) {
            unregisterReceiver(unplugReceiver);
            armed = false;
        }
    }
}
