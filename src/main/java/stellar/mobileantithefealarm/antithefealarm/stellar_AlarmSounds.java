/*
 * Lists eight alarm tones in a RecyclerView through TonesAdapter, which handles preview and
 * selection. When the activity is destroyed, it stops and releases the adapter's last preview
 * player.
 */
package stellar.mobileantithefealarm.antithefealarm;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class stellar_AlarmSounds extends AppCompatActivity {

    List<TonesBean> tones = new ArrayList<>();
    TonesAdapter tonesAdapter;
    RecyclerView tones_recyclerview;
    private FrameLayout adContainerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stellar_activity_alarm_sounds);

        tones_recyclerview = findViewById(R.id.tones_recyclerview);

        // tone names map to raw resources s1..s8
        for (int i = 1; i < 9; i++) {
            tones.add(new TonesBean("Alarm Tone " + i, "s" + i));
        }

        tones_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads and writes the saved tone itself, so this activity keeps no selection
        // state.
        tonesAdapter = new TonesAdapter(this, tones);
        tones_recyclerview.setAdapter(tonesAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recently created preview player is left; earlier ones are already released.
        if(tonesAdapter.mediaPlayer != null) {
            tonesAdapter.mediaPlayer.stop();
            tonesAdapter.mediaPlayer.release();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, passing this activity to
        // CommonMethods.getInstance().activitiesAD.
        CommonMethods.getInstance().activitiesAD(this);
    }
}
