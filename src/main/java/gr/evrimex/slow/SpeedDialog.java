/*
 * Shows a dialog that cannot be cancelled, with a seek bar over ten fixed speed factors. Moving
 * the bar writes the chosen factor into the shared static MediaEncoder.speed and rewrites the
 * dialog message as faster or slower. The bar starts on the entry that matches the current speed.
 * OK copies the speed into the given label.
 */
package gr.evrimex.slow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import media.video.recording.encoder.MediaEncoder;

public class SpeedDialog {


    static public void show(Context context,final TextView speedText) {
        // Seek bar positions 0 to 9 index this array, so setMax(9) must stay equal to its length
        // minus one.
        final float []speeds = new float[] {0.33f, 0.5f,0.66f,0.75f,0.8f,1.25f,1.33f,1.5f,2f,3f};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("Choose recording speed");
        builder.setMessage("Edit Text");
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        final TextView tv = new TextView(context);
        tv.setPadding(10, 10, 10, 10);

        final SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(9);

        linear.addView(seekBar);

        linear.addView(tv);

        builder.setView(linear);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The label is optional; a null one is skipped.
                if(speedText!=null) {
                    speedText.setText(MediaEncoder.speed + "X");
                }
            }
        });

        // The dialog returned by show() is kept so the listener below can change its message.
        final AlertDialog alt = builder.show();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                MediaEncoder.speed=speeds[progresValue];
                // Every factor above 1 is labelled faster; every other factor in the list is below
                // 1 and is labelled slower.
                if (MediaEncoder.speed > 1)
                    alt.setMessage("faster x" + MediaEncoder.speed);
                else
                    alt.setMessage("slower x" + MediaEncoder.speed);

            }
        });

        // select the entry matching the current speed
        int selectedProgress=0;
        // Exact float comparison; a speed that is not in the array, such as 1.0, leaves index 0,
        // so the speed becomes 0.33.
        for(int i=0;i<speeds.length;i++) {
            if (speeds[i]==MediaEncoder.speed) {
                selectedProgress = i;
                break;
            }
        }
        // setProgress only fires onProgressChanged when the position changes, so the speed and
        // message are also set directly below for the case where the bar stays at 0.
        seekBar.setProgress(selectedProgress);
        MediaEncoder.speed=speeds[selectedProgress];

        if (MediaEncoder.speed > 1)
            alt.setMessage("faster x" + MediaEncoder.speed);
        else
            alt.setMessage("slower x" + MediaEncoder.speed);

    }
}
