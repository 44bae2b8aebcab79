/*
 * Shows one row per TonesBean with play and pause icons and a radio button, so the user can
 * preview tones and save one. Each tone's path is a raw resource name that getIdentifier turns
 * into an id. The radio choice writes that id as "AlarmTone" in the "AntiTheft" preferences, which
 * PocketService.startAlarm reads. A play tap releases the player from the previous tap, and
 * stellar_AlarmSounds releases the last one when it is destroyed.
 */
package stellar.mobileantithefealarm.antithefealarm;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class TonesAdapter extends RecyclerView.Adapter<TonesAdapter.ViewHolder> {

    /**
     * lastSelectedR is the row whose radio was last tapped. lastSelected is the row whose play
     * icon was last tapped. checkedHolder is the last bound row showing the saved tone.
     */
    ViewHolder lastSelectedR;
    ViewHolder lastSelected;
    ViewHolder checkedHolder;

    MediaPlayer mediaPlayer;
    MediaPlayer oldMediaplayer;
    private List<TonesBean> mData;
    private LayoutInflater mInflater;

    Context alarmContext;


    // data is passed into the constructor
    TonesAdapter(Context context, List<TonesBean> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.alarmContext = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tone_layout, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view in each row

    @Override
    public void onBindViewHolder( final ViewHolder viewHolder, int position) {

        final TonesBean tonesBean = mData.get(position);

        // Turns a name such as "s3" into that raw resource's id, or 0 if none exists, so it can be
        // compared with the saved id.
        int alarmToneInt = alarmContext.getResources().getIdentifier(tonesBean.getRingtonePath(), "raw", alarmContext.getPackageName());

        int prevTone = alarmContext.getSharedPreferences("AntiTheft", Context.MODE_PRIVATE).getInt("AlarmTone", R.raw.s1);

        if (prevTone == alarmToneInt) {
            viewHolder.selectedTone.setChecked(true);
            // Lets a later radio tap uncheck the row that showed the saved tone, even before any
            // radio has been tapped.
            checkedHolder = viewHolder;
        } else {
            viewHolder.selectedTone.setChecked(false);
        }

        viewHolder.toneName.setText(tonesBean.getRingtoneName());

        viewHolder.playTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int resource = alarmContext.getResources().getIdentifier(tonesBean.getRingtonePath(), "raw", alarmContext.getPackageName());
                // create() returns the player already prepared.
                mediaPlayer = MediaPlayer.create(alarmContext, resource);
                // The previous row's preview is stopped, and its icons reset, only when a
                // different row is tapped. The previous player is released either way.
                if (lastSelected != null) {
                    if (lastSelected != viewHolder) {
                        lastSelected.pauseTone.setVisibility(View.GONE);
                        lastSelected.playTone.setVisibility(View.VISIBLE);
                        oldMediaplayer.stop();
                    }
                    oldMediaplayer.release();
                }

                // After this step both fields point to the new player, which the next play tap
                // releases.
                oldMediaplayer = mediaPlayer;

                lastSelected = viewHolder;
                mediaPlayer.start();
                viewHolder.playTone.setVisibility(View.GONE);
                viewHolder.pauseTone.setVisibility(View.VISIBLE);

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        viewHolder.playTone.setVisibility(View.VISIBLE);
                        viewHolder.pauseTone.setVisibility(View.GONE);
                    }
                });

            }
        });

        viewHolder.pauseTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a play tap, oldMediaplayer and mediaPlayer are the same player, so both
                // stops act on it. The player is not released here.
                oldMediaplayer.stop();

                mediaPlayer.stop();
                viewHolder.playTone.setVisibility(View.VISIBLE);
                viewHolder.pauseTone.setVisibility(View.GONE);
            }
        });

        viewHolder.selectedTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unchecks the previous radio choice and the row that showed the saved tone, so
                // only this row stays checked. Then it saves this row's resource id as the new
                // alarm tone.
                if(lastSelectedR != null)
                if (lastSelectedR.selectedTone.isChecked()) {
                    lastSelectedR.selectedTone.setChecked(false);
                }
                if (checkedHolder != null) {
                    checkedHolder.selectedTone.setChecked(false);
                }
                lastSelectedR = viewHolder;
                viewHolder.selectedTone.setChecked(true);
                int toneToSave = alarmContext.getResources().getIdentifier(tonesBean.getRingtonePath(), "raw", alarmContext.getPackageName());
                alarmContext.getSharedPreferences("AntiTheft", Context.MODE_PRIVATE).edit().putInt("AlarmTone", toneToSave).apply();
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView toneName;
        RadioButton selectedTone;
        ImageView playTone, pauseTone;

        ViewHolder(View itemView) {
            super(itemView);
            toneName = itemView.findViewById(R.id.toneName);
            selectedTone = itemView.findViewById(R.id.selectedTone);
            playTone = itemView.findViewById(R.id.playTone);
            pauseTone = itemView.findViewById(R.id.pauseTone);
        }

    }


    /**
     * Stops the current preview when the list is detached; stellar_AlarmSounds.onDestroy releases
     * it.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if(mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }



}
