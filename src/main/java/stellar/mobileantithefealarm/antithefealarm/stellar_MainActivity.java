/*
 * Lets the user arm one of three alarm modes (pocket, motion, charge) and disarm them, with a PIN
 * check when a PIN exists. The shared state is the "AntiTheftService" SharedPreferences file,
 * which holds one boolean per mode. onCreate reads it to restore the icons and status banner, and
 * each click handler rereads it to choose between arming and disarming. Arming goes through
 * showConfirmDialog, which stops the other modes before starting the chosen one. Disarming with a
 * saved PIN detours through PinSetup and finishes in onActivityResult. Every start and stop method
 * sends an action intent to its service, writes the flag, then refreshes the banner.
 */
package stellar.mobileantithefealarm.antithefealarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

public class stellar_MainActivity extends AppCompatActivity {
    private FrameLayout adContainerView;
    ImageView startService, stopService, motionAlaram, chargeAlaram, pocketAlaram;
    TextView alaramText;
    ImageView alaramOff, alaramOnImg;
    LinearLayout alaramONLayout;
    /**
     * Request codes tie a PinSetup result back to a mode in onActivityResult: 1 is pocket, 2 is
     * charge and 3 is motion.
     */
    public static final int REQUEST_CODE = 1;
    public static final int REQUEST_CODE_CH = 2;
    public static final int REQUEST_CODE_MO = 3;

    ImageView change_alarm;
    /**
     * Read once in onCreate from the "AntiTheft" preferences. An empty string means no PIN, so the
     * click handlers disarm directly without opening PinSetup.
     */
    String userPin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until the first PIN is saved, PinSetup's first-time flow comes before this screen.
        if (getSharedPreferences("AntiTheft", MODE_PRIVATE).getBoolean("FirstAlarmPin", true)) {
            // finish plus return stops onCreate before setContentView. Without the return, the
            // findViewById calls below would yield null views and the listeners would fail.
            startActivity(new Intent(stellar_MainActivity.this, PinSetup.class).putExtra("from", "main"));
            finish();
            return;
        }
        setContentView(R.layout.stellar_activity_main);
        // Runs before any listener is attached, so it precedes the showAdmobInterstitial call a
        // menu click can reach.
        GDPR.initAdmobInterstitial(this);
        startService = findViewById(R.id.startService);
        stopService = findViewById(R.id.stopService);
        motionAlaram = findViewById(R.id.motionAlaram);
        chargeAlaram = findViewById(R.id.chargeAlaram);
        pocketAlaram = findViewById(R.id.pocketAlaram);
        alaramText = findViewById(R.id.alaramText);
        alaramOff = findViewById(R.id.alaramOff);
        alaramOnImg = findViewById(R.id.alaramOnImg);
        alaramONLayout = findViewById(R.id.alaramONLayout);
        change_alarm = findViewById(R.id.change_alarm);
        adContainerView = findViewById(R.id.banner_ad_view_main);
        // The popup is built and inflated anew on each click. It offers the alarm sound picker and
        // a PIN change.
        change_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopupMenu popupMenu=new PopupMenu(stellar_MainActivity.this,view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The menu item id shares the name R.id.change_alarm with the button. Here
                        // it is compared against the menu item's id, not the view's.
                        if (menuItem.getItemId()==R.id.change_alarm){
                            startActivity(new Intent(stellar_MainActivity.this,
                                    stellar_AlarmSounds.class));
                            GDPR.showAdmobInterstitial(stellar_MainActivity.this);
                            return true;
                        }
                        if (menuItem.getItemId()==R.id.set_pin){
                            startActivity(new Intent(stellar_MainActivity.this,
                                    PinSetup.class).putExtra("options","changePin"));
                            return true;
                        }

                        // Returning false leaves any other menu item unhandled.
                        return false;
                    }

                });
                popupMenu.inflate(R.menu.toolbar_menu);
                popupMenu.show();
            }
        });
        // Restores the screen for whatever mode was armed when the activity last ran, since the
        // services keep their state in these flags.
        SharedPreferences prefs = getSharedPreferences("AntiTheftService", MODE_PRIVATE);
        boolean isCharge = prefs.getBoolean("ChargeService", false);
        boolean isMotion = prefs.getBoolean("MotionService", false);
        boolean isPocket = prefs.getBoolean("PocketService", false);

        SharedPreferences prefsData = getSharedPreferences("AntiTheft", MODE_PRIVATE);

       userPin= prefsData.getString("AlarmPin", "");

        // If more than one flag is somehow true, charge wins over motion and motion over pocket.
        // For example, ChargeService=true with PocketService=true shows only the charge icon
        // pressed and the charge banner.
        if (isCharge) {
            motionAlaram.setImageDrawable(getResources().getDrawable(R.drawable.motion_alarm));
            chargeAlaram.setImageDrawable(getResources().getDrawable(R.drawable.charger_mode_press));
            pocketAlaram.setImageDrawable(getResources().getDrawable(R.drawable.pocket_mode));
            activeC();
        } else if (isMotion) {
            motionAlaram.setImageDrawable(getResources().getDrawable(R.drawable.motion_alarm_press));
            chargeAlaram.setImageDrawable(getResources().getDrawable(R.drawable.charger_mode));
            pocketAlaram.setImageDrawable(getResources().getDrawable(R.drawable.pocket_mode));
            activeM();
        } else if (isPocket) {
            motionAlaram.setImageDrawable(getResources().getDrawable(R.drawable.motion_alarm));
            chargeAlaram.setImageDrawable(getResources().getDrawable(R.drawable.charger_mode));
            pocketAlaram.setImageDrawable(getResources().getDrawable(R.drawable.pocket_mode_press));
            activeP();
        } else {
            // The launch ad is requested only when no mode is armed.
            CommonMethods.getInstance().onLaunchAD(this);
        }
        pocketAlaram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is reread on each click rather than reusing isPocket from onCreate,
                // because start and stop calls change it while the screen is open.
                SharedPreferences prefs = getSharedPreferences("AntiTheftService", MODE_PRIVATE);
                if (prefs.getBoolean("PocketService", false)) {

                    // With a PIN set, the icon reset and service stop wait for RESULT_OK under
                    // REQUEST_CODE. A cancelled PIN entry leaves pocket mode armed.
                    if (!userPin.equals("")) {
                        startActivityForResult(new Intent(stellar_MainActivity.this,
                                PinSetup.class).putExtra("disableAlarm", ""), REQUEST_CODE);
                    } else {

                        pocketAlaram.setImageDrawable(getResources().getDrawable(R.drawable.pocket_mode));
                        stopPocketService();
                    }
                    // These two icons are reset at once, whatever the outcome of the PIN screen.
                    motionAlaram.setImageDrawable(getResources().getDrawable(R.drawable.motion_alarm));
                    chargeAlaram.setImageDrawable(getResources().getDrawable(R.drawable.charger_mode));

                } else {
                    // Not armed: arming always needs the confirmation dialog, which also shuts
                    // down any other running mode.
                    showConfirmDialog("pocket");
                }
            }
        });

        motionAlaram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getSharedPreferences("AntiTheftService", MODE_PRIVATE);
                if (prefs.getBoolean("MotionService", false)) {

                    // Same PIN detour as pocket, keyed by REQUEST_CODE_MO, so onActivityResult
                    // stops motion only on success.
                    if (!userPin.equals("")) {
                        startActivityForResult(new Intent(stellar_MainActivity.this,
                                PinSetup.class).putExtra("disableAlarm", ""), REQUEST_CODE_MO);
                    } else {

                        motionAlaram.setImageDrawable(getResources().getDrawable(R.drawable.motion_alarm));
                        stopMotionService();
                    }
                    chargeAlaram.setImageDrawable(getResources().getDrawable(R.drawable.charger_mode));
                } else {
                    showConfirmDialog("motion");
                }
            }
        });

        chargeAlaram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getSharedPreferences("AntiTheftService", MODE_PRIVATE);
                if (prefs.getBoolean("ChargeService", false)) {

                    // Same PIN detour, keyed by REQUEST_CODE_CH.
                    if (!userPin.equals("")) {
                        startActivityForResult(new Intent(stellar_MainActivity.this,
                                PinSetup.class).putExtra("disableAlarm", ""), REQUEST_CODE_CH);
                    } else {

                        chargeAlaram.setImageDrawable(getResources().getDrawable(R.drawable.charger_mode));
                        stopChargeService();
                    }

                    motionAlaram.setImageDrawable(getResources().getDrawable(R.drawable.motion_alarm));
                } else {

                    showConfirmDialog("charge");

                }
            }
        });


    }


    @Override
    public void onActivityResult(
            int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code picks which mode to stop, and only a RESULT_OK counts. For example,
        // requestCode 2 with RESULT_OK resets the charge icon and calls stopChargeService.
        // requestCode 2 with RESULT_CANCELED changes nothing.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            stopPocketService();
            pocketAlaram.setImageDrawable(getResources().getDrawable(R.drawable.pocket_mode));
        } else if (requestCode == REQUEST_CODE_CH && resultCode == Activity.RESULT_OK) {
            chargeAlaram.setImageDrawable(getResources().getDrawable(R.drawable.charger_mode));
            stopChargeService();
        } else if (requestCode == REQUEST_CODE_MO && resultCode == Activity.RESULT_OK) {
            motionAlaram.setImageDrawable(getResources().getDrawable(R.drawable.motion_alarm));
            stopMotionService();
        }
    }

    /**
     * Switches the banner from the "off" image to the active layout. activeM and activeC differ
     * only in text and icon.
     */
    private void activeP() {
        alaramText.setText("Proximity alarm activated");
        alaramOff.setVisibility(View.GONE);
        alaramONLayout.setVisibility(View.VISIBLE);
        alaramOnImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_proximity_sensor));
    }

    private void activeM() {
        alaramText.setText("Motion alarm activated");
        alaramOff.setVisibility(View.GONE);
        alaramONLayout.setVisibility(View.VISIBLE);
        alaramOnImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_shake));
    }

    private void activeC() {
        alaramText.setText("Charge detection alarm activated");
        alaramOff.setVisibility(View.GONE);
        alaramONLayout.setVisibility(View.VISIBLE);
        alaramOnImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_charging_battery));
    }

    /**
     * The stop request is delivered as a start command carrying the "test.action.stop" action, so
     * it is up to PocketService's command handling to act on it. From Android O onward
     * startForegroundService is used, and the platform then expects the service to call
     * startForeground promptly.
     */
    public void stopPocketService() {
        Intent serviceIntent = new Intent(stellar_MainActivity.this, PocketService.class);
        serviceIntent.setAction("test.action.stop");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(serviceIntent);
        else startService(serviceIntent);

        SharedPreferences prefs = getSharedPreferences("AntiTheftService", MODE_PRIVATE);
        // apply writes to disk asynchronously but updates the in-memory preferences at once. That
        // is why later reads in this activity see false straight away.
        prefs.edit().putBoolean("PocketService", false).apply();
        // Always shows "No alaram", even if another mode is still on. The confirm dialog therefore
        // stops the other modes before starting the new one, so the start method's banner refresh
        // runs last.
        checkNoalaram();
    }

    /**
     * Sends "test.action.start" the same way the stop path sends its action, then marks pocket
     * armed.
     */
    public void startPocketService() {
        Intent serviceIntent = new Intent(stellar_MainActivity.this, PocketService.class);
        serviceIntent.setAction("test.action.start");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(serviceIntent);
        else startService(serviceIntent);
        SharedPreferences prefs = getSharedPreferences("AntiTheftService", MODE_PRIVATE);
        prefs.edit().putBoolean("PocketService", true).apply();
        // Runs after the flag is written, so the banner reflects the mode just started.
        checkWhichOneActive();
    }

    public void stopChargeService() {
        Intent serviceIntent = new Intent(stellar_MainActivity.this, ChargingService.class);
        serviceIntent.setAction("test.action.stop");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(serviceIntent);
        else startService(serviceIntent);
        SharedPreferences prefs = getSharedPreferences("AntiTheftService", MODE_PRIVATE);
        prefs.edit().putBoolean("ChargeService", false).apply();
        checkNoalaram();
    }

    /**
     * Same start pattern aimed at ChargingService and the ChargeService flag.
     */
    public void startChargeService() {
        Intent serviceIntent = new Intent(stellar_MainActivity.this, ChargingService.class);
        serviceIntent.setAction("test.action.start");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(serviceIntent);
        else startService(serviceIntent);
        SharedPreferences prefs = getSharedPreferences("AntiTheftService", MODE_PRIVATE);
        prefs.edit().putBoolean("ChargeService", true).apply();
        checkWhichOneActive();
    }

    /**
     * Same stop pattern aimed at MoveService and the MotionService flag.
     */
    public void stopMotionService() {
        Intent serviceIntent = new Intent(stellar_MainActivity.this, MoveService.class);
        serviceIntent.setAction("test.action.stop");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(serviceIntent);
        else startService(serviceIntent);
        SharedPreferences prefs = getSharedPreferences("AntiTheftService", MODE_PRIVATE);
        prefs.edit().putBoolean("MotionService", false).apply();
        checkNoalaram();
    }

    public void startMotionService() {
        Intent serviceIntent = new Intent(stellar_MainActivity.this, MoveService.class);
        serviceIntent.setAction("test.action.start");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(serviceIntent);
        else startService(serviceIntent);
        SharedPreferences prefs = getSharedPreferences("AntiTheftService", MODE_PRIVATE);
        prefs.edit().putBoolean("MotionService", true).apply();
        checkWhichOneActive();
    }

    /**
     * Uses the same charge-then-motion-then-pocket priority as onCreate. When every flag is false
     * it leaves the banner unchanged.
     */
    private void checkWhichOneActive() {
        SharedPreferences prefs = getSharedPreferences("AntiTheftService", MODE_PRIVATE);
        boolean isCharge = prefs.getBoolean("ChargeService", false);
        boolean isMotion = prefs.getBoolean("MotionService", false);
        boolean isPocket = prefs.getBoolean("PocketService", false);

        if (isCharge) {
            activeC();
        } else if (isMotion) {
            activeM();
        } else if (isPocket) {
            activeP();
        }
    }

    /**
     * mode must be "pocket", "charge" or "motion". Any other value makes OK just dismiss the
     * dialog. Cancel, or a back press since the dialog is cancelable, leaves every flag untouched.
     */
    public void showConfirmDialog(String mode) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.confirm_dialog);
        // Stretches the dialog to the full window width. Its height fits its content.
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);
        TextView txt_cancel = dialog.findViewById(R.id.cancel);
        TextView txt_ok = dialog.findViewById(R.id.ok);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops only the modes that are running. After OK at most one flag is true, e.g.
                // motion on then pocket confirmed gives MotionService=false and
                // PocketService=true.
                if (mode.equals("pocket")) {
                    SharedPreferences prefs = getSharedPreferences("AntiTheftService", MODE_PRIVATE);
                    boolean motionon = prefs.getBoolean("MotionService", false);
                    boolean chargeon = prefs.getBoolean("ChargeService", false);

                    if (motionon) {
                        stopMotionService();
                        motionAlaram.setImageDrawable(getResources().getDrawable(R.drawable.motion_alarm));
                    }
                    if (chargeon) {
                        chargeAlaram.setImageDrawable(getResources().getDrawable(R.drawable.charger_mode));
                        stopChargeService();
                    }
                    // All three icons are set outright, so the pressed state matches the newly
                    // started mode whatever was drawn before.
                    motionAlaram.setImageDrawable(getResources().getDrawable(R.drawable.motion_alarm));
                    chargeAlaram.setImageDrawable(getResources().getDrawable(R.drawable.charger_mode));
                    pocketAlaram.setImageDrawable(getResources().getDrawable(R.drawable.pocket_mode_press));
                    startPocketService();
                } else if (mode.equals("charge")) {
                    SharedPreferences prefs = getSharedPreferences("AntiTheftService", MODE_PRIVATE);
                    boolean pocketon = prefs.getBoolean("PocketService", false);
                    boolean motionon = prefs.getBoolean("MotionService", false);

                    if (pocketon) {
                        stopPocketService();
                        pocketAlaram.setImageDrawable(getResources().getDrawable(R.drawable.pocket_mode));
                    }
                    if (motionon) {
                        stopMotionService();
                        motionAlaram.setImageDrawable(getResources().getDrawable(R.drawable.motion_alarm));
                    }
                    // The motion icon is set to normal again even when it was already reset above.
                    // The charge icon shows pressed before startChargeService updates the flag.
                    motionAlaram.setImageDrawable(getResources().getDrawable(R.drawable.motion_alarm));
                    chargeAlaram.setImageDrawable(getResources().getDrawable(R.drawable.charger_mode_press));
                    pocketAlaram.setImageDrawable(getResources().getDrawable(R.drawable.pocket_mode));
                    startChargeService();
                } else if (mode.equals("motion")) {
                    SharedPreferences prefs = getSharedPreferences("AntiTheftService", MODE_PRIVATE);
                    boolean chargeon = prefs.getBoolean("ChargeService", false);
                    boolean pocketon = prefs.getBoolean("PocketService", false);

                    if (chargeon) {
                        chargeAlaram.setImageDrawable(getResources().getDrawable(R.drawable.charger_mode));
                        stopChargeService();
                    }
                    if (pocketon) {
                        stopPocketService();
                        pocketAlaram.setImageDrawable(getResources().getDrawable(R.drawable.pocket_mode));
                    }
                    // Mirrors the pocket and charge branches: the other two modes are stopped
                    // first, then MoveService starts.
                    motionAlaram.setImageDrawable(getResources().getDrawable(R.drawable.motion_alarm_press));
                    chargeAlaram.setImageDrawable(getResources().getDrawable(R.drawable.charger_mode));
                    pocketAlaram.setImageDrawable(getResources().getDrawable(R.drawable.pocket_mode));
                    startMotionService();
                }

                // The dialog closes only after the chosen branch has started its service and
                // refreshed the banner.
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Shows the "off" banner without checking the flags, so callers must run any start refresh
     * after it.
     */
    private void checkNoalaram() {
        alaramText.setText("No alaram");
        alaramOff.setVisibility(View.VISIBLE);
        alaramONLayout.setVisibility(View.GONE);
    }

    /**
     * Delegates to the default back behaviour, which finishes this activity without stopping any
     * service.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
