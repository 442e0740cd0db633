/*
 * Shows one full-screen VideoView and plays the file named by the "path" extra as soon as the
 * activity is created.
 */
package gr.evrimex.slow;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/** Plays the recording given with the extra "path". */
public class ResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setVideoPath(getIntent().getStringExtra("path"));
        video.start();
    }
}
