/*
 * Starts the app the way the launcher does and checks both start paths. On a fresh install, the
 * launcher activity finishes and opens PIN setup. Setup needs the PIN typed twice, matching,
 * before it saves it and opens stellar_MainActivity. Once FirstAlarmPin is false, the main screen
 * stays open and draws its banner and icons from the AntiTheftService flags. MainScreenTest shares
 * the static helpers launch, type and drawnFrom.
 */
package stellar.mobileantithefealarm.antithefealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 1 and the first-time PIN: the app started from the manifest's launcher entry. Also the
 * README's start command: mvn test -Dtest=StartTest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity the manifest names as launcher, the way a user starts the app. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The class comes from the launch intent's component, so the test follows whatever
        // activity the manifest names instead of a fixed class.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    /** Types digits one at a time, as the PIN watchers expect. */
    static void type(EditText field, String digits) {
        for (char digit : digits.toCharArray()) {
            // Appending one character at a time fires the text watchers once per digit, as typing
            // on a keyboard would.
            field.append(String.valueOf(digit));
        }
    }

    @Test
    public void firstStartSetsThePinThenOpensTheMainScreen() throws Exception {
        // With no preferences stored, the launcher activity must finish and start PIN setup with
        // from set to main.
        Activity first = launch();
        assertTrue(first.isFinishing());
        Intent setup = shadowOf(first).getNextStartedActivity();
        assertEquals("main", setup.getStringExtra("from"));

        PinSetup pinSetup = Robolectric.buildActivity(PinSetup.class, setup).setup().get();
        type(pinSetup.first_text, "1234");
        // The confirm card appears once the first field holds four digits.
        assertEquals(View.VISIBLE, pinSetup.card_confirm.getVisibility());
        // 1239 differs from 1234 in its last digit, so save stays disabled and a toast is shown.
        type(pinSetup.second_text, "1239");
        assertFalse(pinSetup.save_pin.isEnabled());
        assertNotNull(ShadowToast.getLatestToast());
        pinSetup.second_text.setText("");
        type(pinSetup.second_text, "1234");
        assertTrue(pinSetup.save_pin.isEnabled());
        pinSetup.save_pin.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        // After confirming, the PIN is stored and a second launch must stay open without
        // redirecting anywhere.
        assertEquals("1234", app.getSharedPreferences("AntiTheft", Context.MODE_PRIVATE).getString("AlarmPin", ""));
        assertEquals(stellar_MainActivity.class.getName(),
                shadowOf(pinSetup).getNextStartedActivity().getComponent().getClassName());
        Activity main = launch();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void laterStartsDrawTheStoredFlags() throws Exception {
        app.getSharedPreferences("AntiTheft", Context.MODE_PRIVATE).edit().putBoolean("FirstAlarmPin", false).apply();
        Activity main = launch();
        assertEquals("No alaram", ((TextView) main.findViewById(R.id.alaramText)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.alaramONLayout).getVisibility());

        // Both flags are set, and the screen must show the motion banner and icon while drawing
        // the pocket button unpressed.
        app.getSharedPreferences("AntiTheftService", Context.MODE_PRIVATE).edit()
                .putBoolean("MotionService", true).putBoolean("PocketService", true).apply();
        main = launch();
        assertEquals("Motion alarm activated", ((TextView) main.findViewById(R.id.alaramText)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.alaramONLayout).getVisibility());
        assertEquals(R.drawable.motion_alarm_press, drawnFrom(main, R.id.motionAlaram));
        assertEquals(R.drawable.pocket_mode, drawnFrom(main, R.id.pocketAlaram));
        assertEquals(R.drawable.ic_shake, drawnFrom(main, R.id.alaramOnImg));
    }

    static int drawnFrom(Activity activity, int imageId) {
        // Reads the resource id that Robolectric recorded when the image's drawable was loaded, so
        // tests compare ids, not bitmaps.
        return shadowOf(((ImageView) activity.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }
}
