/*
 * Handles the four-digit alarm PIN in three modes chosen by intent extras: setting a new PIN with
 * confirmation, checking the stored PIN before a change, and checking it to turn the alarm off.
 * Each mode attaches TextWatchers to the EditTexts, and a watcher acts only when a change starts
 * at index 3, the fourth character. The PIN is kept as the string "AlarmPin" in the "AntiTheft"
 * preferences. disablePin and checkPreviousPin read it, and the confirm dialog reached from
 * pinChange writes it. checkPreviousPin hands over to pinChange once the old PIN matches, and
 * pinChange reaches showConfirmDialog through the save button.
 */
package stellar.mobileantithefealarm.antithefealarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class PinSetup extends AppCompatActivity {

    /**
     * first_text takes the first or only PIN entry. second_text is the confirmation entry on
     * card_confirm, which replaces card_first once four characters are typed.
     */
    EditText first_text, second_text;
    CardView card_confirm, card_first;
    /**
     * Hold the full text captured when the fourth character changes; onCreate resets both to
     * empty.
     */
    String firstPin, secondPin;
    Button save_pin;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onCreate prepares this activity with GDPR.initAdmobInterstitial before this call can
        // happen.
        GDPR.showAdmobInterstitial(PinSetup.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stellar_activity_pin_setup);

        firstPin = "";
        secondPin = "";
        GDPR.initAdmobInterstitial(PinSetup.this);

        save_pin = findViewById(R.id.save_pin);
        card_confirm = findViewById(R.id.card_confirm);
        card_first = findViewById(R.id.card_first);

        first_text = findViewById(R.id.first_text);
        second_text = findViewById(R.id.second_text);

        //check intent extra to connect either with "pinChange()", "disablePin()" or "checkPreviousPin()" functions.
        if(getIntent().hasExtra("from")){
            // "from" is checked first and takes precedence over the other extras. With a value
            // other than "main", no watcher is attached, so typing does nothing.
            if(getIntent().getStringExtra("from").equals("main")){
                pinChange();
            }
        }else if(getIntent().hasExtra("disableAlarm")){
            disablePin();
        } else if(getIntent().hasExtra("options")){
            checkPreviousPin();
        }
    }


    /**
     * Asks for the stored PIN before a change is allowed. Save is hidden because nothing is stored
     * in this step. A mismatch does nothing, so the user edits and retypes.
     */
    private void checkPreviousPin() {
        save_pin.setVisibility(View.GONE);
        first_text.setHint("Enter Previous Pin");
        first_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start is the index where the change begins. Typing "1", "2", "3", "4" one at a
                // time reaches here on "4" with s = "1234". Deleting the fourth character also
                // starts at 3 and leaves s = "123".
                if (start == 3) {
                    firstPin = s.toString();
                    String previouspin = getSharedPreferences("AntiTheft",Context.MODE_PRIVATE).getString("AlarmPin","");
                    if(firstPin.equals(previouspin)){
                        // Clearing before pinChange adds its watcher keeps this change from
                        // reaching the new watcher, so the new-PIN entry starts empty in the same
                        // field.
                        first_text.setText("");
                        pinChange();
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    /**
     * Used to turn the alarm off. On a match it returns RESULT_OK with "pinSuccess" = "true" to
     * the caller and closes. On a mismatch the activity stays open with no message.
     */
    private void disablePin() {
        save_pin.setVisibility(View.GONE);
        first_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (start == 3) {
                    firstPin = s.toString();
                    String previouspin = getSharedPreferences("AntiTheft",Context.MODE_PRIVATE).getString("AlarmPin","");
                    if(firstPin.equals(previouspin)){
                       Intent i = new Intent();
                       i.putExtra("pinSuccess","true");
                       setResult(Activity.RESULT_OK,i);
                       finish();
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    /**
     * Sets up new-PIN entry in two steps. The fourth character in first_text stores firstPin and
     * swaps to the confirmation card. The confirmation field enables save only when its text
     * equals firstPin, and save opens showConfirmDialog.
     */
    public void pinChange() {

        save_pin.setVisibility(View.VISIBLE);
        save_pin.setEnabled(false);
        first_text.setHint("Enter new 4 digit pin");

        first_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (start == 3) {
                    firstPin = s.toString();

                    card_confirm.setVisibility(View.VISIBLE);
                    second_text.requestFocus();
                    card_first.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        second_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (start == 3) {
                    secondPin = s.toString();

                    // Deleting the fourth character also starts at 3 but leaves three characters,
                    // such as "123", so save is disabled again instead of compared.
                    if(secondPin.length() < 4){
                        save_pin.setEnabled(false);
                        save_pin.setBackground(getResources().getDrawable(R.drawable.pin_disable_button_bg));
                    }else {
                            // "1234" against "1234" enables save with the active background.
                            // "1234" against "1235" leaves save disabled, as the earlier digits
                            // left it, and shows the custom toast inflated from toast_layout.
                            if (firstPin.equals(secondPin)) {
                                save_pin.setBackground(getResources().getDrawable(R.drawable.pin_button_bg));
                                save_pin.setEnabled(true);

                            } else {


                                Toast toast = new Toast(PinSetup.this);
                                toast.setDuration(Toast.LENGTH_LONG);
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View layout = inflater.inflate(R.layout.toast_layout, null);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                );
                                layout.setLayoutParams(params);
                                toast.setView(layout);
                                toast.show();
                            }
                    }



                    card_confirm.setVisibility(View.VISIBLE);
                    card_first.setVisibility(View.GONE);
                }else if(start < 3){
                    save_pin.setEnabled(false);
                    save_pin.setBackground(getResources().getDrawable(R.drawable.pin_disable_button_bg));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        save_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });

    }

    /**
     * Asks the user to confirm the save. Because setCancelable(false) is set, only the Ok and
     * Cancel views close the dialog. Cancel keeps both entries, so save can be pressed again.
     */
    public void showConfirmDialog() {
        final Dialog dialog = new Dialog(PinSetup.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pin_confirm_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView Ok,Cancel;
        Ok = dialog.findViewById(R.id.ok);
        Cancel = dialog.findViewById(R.id.cancel);

        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });
        Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores firstPin; save is enabled only while the confirmation equals it.
                getSharedPreferences("AntiTheft",Context.MODE_PRIVATE).edit().putString("AlarmPin",firstPin).apply();
                dialog.dismiss();
                // Without a "from" extra, as in the options flow, the activity just closes. With
                // "from" = "main" it also clears "FirstAlarmPin" and opens stellar_MainActivity.
                if(!getIntent().hasExtra("from")){
                    finish();
                }else if(getIntent().getStringExtra("from").equals("main")){

                    getSharedPreferences("AntiTheft",Context.MODE_PRIVATE).edit().putBoolean("FirstAlarmPin",false).apply();
                    finish();
                    startActivity(new Intent(PinSetup.this,stellar_MainActivity.class));
                }
            }
        });

        dialog.show();

    }


}
