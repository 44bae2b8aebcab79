/*
 * Tests the main screen, opened through StartTest.launch with the first-PIN step marked done. It
 * covers arming each mode through a confirm dialog, cancelling, disarming with and without a
 * stored PIN, changing the PIN and choosing the tone from the popup menu, plus the update screen.
 * Two preference files carry state between the screen and the tests. Assertions read the intents
 * Robolectric records as started services and activities, the banner text and the resource each
 * image was drawn from.
 */
package stellar.mobileantithefealarm.antithefealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stellar.mobileantithefealarm.antithefealarm.StartTest.drawnFrom;
import static stellar.mobileantithefealarm.antithefealarm.StartTest.type;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 2, 6, 7, 8 and 9, each from the main screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds one boolean per armed mode, keyed PocketService, MotionService or ChargeService.
     */
    final SharedPreferences flags = app.getSharedPreferences("AntiTheftService", Context.MODE_PRIVATE);
    /**
     * Holds the PIN, the chosen tone and the first-start flag.
     */
    final SharedPreferences data = app.getSharedPreferences("AntiTheft", Context.MODE_PRIVATE);
    Activity main;

    @Before
    public void setUp() {
        // With FirstAlarmPin false, launching lands on the main screen instead of the first PIN
        // setup.
        data.edit().putBoolean("FirstAlarmPin", false).apply();
    }

    Activity launch() throws Exception {
        main = StartTest.launch();
        return main;
    }

    String banner() {
        return ((TextView) main.findViewById(R.id.alaramText)).getText().toString();
    }

    static void assertServiceSent(Class<?> service, String action) {
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), sent.getComponent().getClassName());
        assertEquals(action, sent.getAction());
    }

    void tap(int id) {
        main.findViewById(id).performClick();
    }

    void tapDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Opens the main screen's menu and picks the item with the given id. */
    Intent pickMenuItem(int itemId) {
        tap(R.id.change_alarm);
        // The menu shows as a popup window whose content is a ListView of MenuItems. Matching by
        // item id, not position, keeps the pick independent of menu order.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, itemId);
            }
        }
        // Returns the activity the pick started, or null if it started none.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void armingAModeStartsItsServiceAndStopsTheOneThatWasOn() throws Exception {
        launch();
        tap(R.id.pocketAlaram);
        tapDialog(R.id.ok);
        // The first confirmed mode must start PocketService, set its flag, change the banner and
        // draw its button pressed.
        assertServiceSent(PocketService.class, "test.action.start");
        assertTrue(flags.getBoolean("PocketService", false));
        assertEquals("Proximity alarm activated", banner());
        assertEquals(R.drawable.pocket_mode_press, drawnFrom(main, R.id.pocketAlaram));

        tap(R.id.motionAlaram);
        tapDialog(R.id.ok);
        assertServiceSent(PocketService.class, "test.action.stop");
        assertServiceSent(MoveService.class, "test.action.start");
        // The default is true, so this passes only if the key is stored as false, not merely
        // absent.
        assertFalse(flags.getBoolean("PocketService", true));
        assertTrue(flags.getBoolean("MotionService", false));
        assertEquals("Motion alarm activated", banner());
        // The mode that was turned off must go back to its unpressed drawable.
        assertEquals(R.drawable.pocket_mode, drawnFrom(main, R.id.pocketAlaram));

        tap(R.id.chargeAlaram);
        tapDialog(R.id.ok);
        assertServiceSent(MoveService.class, "test.action.stop");
        assertServiceSent(ChargingService.class, "test.action.start");
        assertTrue(flags.getBoolean("ChargeService", false));
        assertEquals("Charge detection alarm activated", banner());
        assertEquals(R.drawable.charger_mode_press, drawnFrom(main, R.id.chargeAlaram));
    }

    @Test
    public void cancelledConfirmChangesNothing() throws Exception {
        launch();
        tap(R.id.chargeAlaram);
        tapDialog(R.id.cancel);
        // Cancelling must record no started service, leave the flag unset and keep the banner at
        // its no-alarm text.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(flags.getBoolean("ChargeService", false));
        assertEquals("No alaram", banner());
    }

    @Test
    public void disarmingWithAPinNeedsTheRightPin() throws Exception {
        // A stored PIN plus an armed motion mode makes tapping that button ask for the PIN instead
        // of stopping at once.
        data.edit().putString("AlarmPin", "2468").apply();
        flags.edit().putBoolean("MotionService", true).apply();
        launch();
        tap(R.id.motionAlaram);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(request.hasExtra("disableAlarm"));

        // Robolectric only records the request, so the PIN screen is built here from that intent.
        PinSetup pinSetup = Robolectric.buildActivity(PinSetup.class, request).setup().get();
        // 2469 differs from 2468 in its last digit, so the screen must stay open and the flag stay
        // set.
        type(pinSetup.first_text, "2469");
        assertFalse(pinSetup.isFinishing());
        assertTrue(flags.getBoolean("MotionService", false));
        // The field is cleared first because type appends to what is already there.
        pinSetup.first_text.setText("");
        type(pinSetup.first_text, "2468");
        assertTrue(pinSetup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pinSetup).getResultCode());

        // The result is handed back by hand. The main screen must then stop MoveService, clear its
        // flag and reset the banner and icon.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(pinSetup).getResultIntent());
        assertServiceSent(MoveService.class, "test.action.stop");
        assertFalse(flags.getBoolean("MotionService", true));
        assertEquals("No alaram", banner());
        assertEquals(R.drawable.motion_alarm, drawnFrom(main, R.id.motionAlaram));
    }

    @Test
    public void disarmingWithoutAPinStopsAtOnce() throws Exception {
        // No PIN is stored here, so disarming must start no activity and stop the service
        // directly.
        flags.edit().putBoolean("ChargeService", true).apply();
        launch();
        tap(R.id.chargeAlaram);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertServiceSent(ChargingService.class, "test.action.stop");
        assertFalse(flags.getBoolean("ChargeService", true));
        assertEquals("No alaram", banner());
    }

    @Test
    public void menuChangesThePinAfterTheOldOne() throws Exception {
        data.edit().putString("AlarmPin", "1111").apply();
        launch();
        PinSetup pinSetup = Robolectric.buildActivity(PinSetup.class, pickMenuItem(R.id.set_pin)).setup().get();
        // A wrong old PIN must keep both the confirm card and the save button hidden.
        type(pinSetup.first_text, "1112");
        assertEquals(View.GONE, pinSetup.card_confirm.getVisibility());
        assertEquals(View.GONE, pinSetup.save_pin.getVisibility());

        pinSetup.first_text.setText("");
        type(pinSetup.first_text, "1111");
        // Only the matching old PIN, 1111, reveals the save button.
        assertEquals(View.VISIBLE, pinSetup.save_pin.getVisibility());
        type(pinSetup.first_text, "7777");
        type(pinSetup.second_text, "7777");
        // Saving needs the dialog's OK before the new PIN is stored and the screen finishes.
        pinSetup.save_pin.performClick();
        tapDialog(R.id.ok);
        assertEquals("7777", data.getString("AlarmPin", ""));
        assertTrue(pinSetup.isFinishing());
    }

    @Test
    public void menuChoosesTheAlarmTone() throws Exception {
        // Registers media info so the shadow player can prepare the tone preview.
        AlarmServicesTest.tonesPlayable();
        launch();
        Intent sounds = pickMenuItem(R.id.change_alarm);
        stellar_AlarmSounds screen = Robolectric.buildActivity(stellar_AlarmSounds.class, sounds).setup().get();
        RecyclerView list = screen.tones_recyclerview;
        // Positions are zero-based, so row 2 is named Alarm Tone 3 and maps to R.raw.s3.
        assertEquals(8, list.getAdapter().getItemCount());
        TonesAdapter.ViewHolder row = (TonesAdapter.ViewHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals("Alarm Tone 3", row.toneName.getText().toString());

        row.selectedTone.performClick();
        assertEquals(R.raw.s3, data.getInt("AlarmTone", 0));
        row.playTone.performClick();
        assertEquals(View.VISIBLE, row.pauseTone.getVisibility());
        assertTrue(screen.tonesAdapter.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.s3),
                shadowOf(screen.tonesAdapter.mediaPlayer).getDataSource());
        // Starting another row's preview must release the first player, leaving it in the END
        // state.
        MediaPlayer first = screen.tonesAdapter.mediaPlayer;
        ((TonesAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0)).playTone.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // A freshly built screen must check only row 2, the tone stored under AlarmTone.
        screen = Robolectric.buildActivity(stellar_AlarmSounds.class, sounds).setup().get();
        for (int i = 0; i < 4; i++) {
            TonesAdapter.ViewHolder each = (TonesAdapter.ViewHolder) screen.tones_recyclerview.findViewHolderForAdapterPosition(i);
            assertEquals(i == 2, each.selectedTone.isChecked());
        }
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updateOpensTheStorePageOfThisApp() {
        // The update button must open a VIEW intent for this package's store page and finish the
        // screen.
        UpdateApp update = Robolectric.buildActivity(UpdateApp.class).setup().get();
        update.update_app.performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()), store.getData());
        assertTrue(update.isFinishing());
    }
}
