package gr.evrimex.slow;

import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/**
 * Starts the app in its host, Robolectric, and answers the video picker with a clip:
 * mvn -B test -Dtest=Start -Dclip=FILE [-Dwidth=1280 -Dheight=720 -Drotation=0 -Dduration=3000]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Robolectric's media stand-ins cannot read a file, so they are told what the clip holds. */
    static void describe(File clip, String width, String height, String rotation, int duration) {
        // Every data source is reported with the given duration in ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), METADATA_KEY_VIDEO_WIDTH, width);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), METADATA_KEY_VIDEO_HEIGHT, height);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), METADATA_KEY_VIDEO_ROTATION, rotation);
    }

    /** Launches MainActivity, picks the clip and opens the VideoActivity that it starts. */
    static VideoActivity launch(File clip) {
        ShadowActivity main = shadowOf(Robolectric.setupActivity(MainActivity.class));
        // MainActivity started the picker for a result. It is answered with a file: uri for the
        // clip.
        Intent picker = main.getNextStartedActivityForResult().intent;
        main.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // Builds the VideoActivity from the intent that MainActivity started, which carries the
        // "uri" extra.
        return Robolectric.buildActivity(VideoActivity.class, main.getNextStartedActivity()).setup().get();
    }

    @Test
    public void start() {
        // The clip property is required. Without it, getProperty returns null and new File(null)
        // throws.
        File clip = new File(System.getProperty("clip"));
        // Defaults: a 1280x720 clip, no rotation, 3000 ms long.
        describe(clip, System.getProperty("width", "1280"), System.getProperty("height", "720"),
                System.getProperty("rotation", "0"), Integer.getInteger("duration", 3000));
        VideoActivity video = launch(clip);
        ViewGroup.LayoutParams preview = video.findViewById(R.id.preview).getLayoutParams();
        // Prints the speed label and the preview size the activity chose for the clip.
        System.out.println("speed " + video.speedText.getText() + ", preview " + preview.width + "x" + preview.height);
    }
}
