/*
 * Robolectric tests of the app's screens, driven mostly through VideoActivity, with the media
 * shadows told by Start.describe that the clip is 1280 by 720, unrotated and 3000 ms long. They
 * cover the preview's size, the speed dialog, buttons turning with the device and back handling.
 * They also cover the result screen, recording with the video button, a recording that cannot save
 * and a clip end that stops recording.
 */
package gr.evrimex.slow;

import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import media.video.recording.encoder.MediaEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private File clip;

    @Before
    public void setUp() throws Exception {
        // speed is a static that other tests change, so each test starts again from 0.5.
        MediaEncoder.speed = 0.5f;
        // An empty temporary file is enough here, because the shadows match the described metadata
        // by its path.
        clip = File.createTempFile("clip", ".mp4");
        Start.describe(clip, "1280", "720", "0", 3000);
    }

    /**
     * Opens VideoActivity straight from an intent carrying the clip's uri, skipping MainActivity
     * and the picker.
     */
    private VideoActivity open() {
        Intent intent = new Intent().putExtra("uri", Uri.fromFile(clip).toString());
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    @Test
    public void pickedClipOpensAPreviewSizedToIt() {
        VideoActivity activity = Start.launch(clip);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals("0.5X", activity.speedText.getText().toString());
        // The preview fills the screen's width and keeps the clip's aspect: on a 1080-pixel-wide
        // screen, 1080 * 720 / 1280 = 607.
        assertEquals(width * 720 / 1280, activity.findViewById(R.id.preview).getLayoutParams().height);

        // A rotation of 90 swaps width and height, so the same screen gives 1080 * 1280 / 720 =
        // 1920.
        Start.describe(clip, "1280", "720", "90", 3000);
        assertEquals(width * 1280 / 720, open().findViewById(R.id.preview).getLayoutParams().height);
    }

    @Test
    public void speedDialogSetsTheSpeed() {
        VideoActivity activity = open();
        activity.speedButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar bar = (SeekBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        // The bar at 8 reads as twice as fast and at 0 as a third; the dialog text follows each
        // change before it is confirmed.
        bar.setProgress(8);
        assertEquals("faster x2.0", shadowOf(dialog).getMessage().toString());
        bar.setProgress(0);
        assertEquals("slower x0.33", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.33X", activity.speedText.getText().toString());
    }

    /**
     * Draws the button into a throwaway bitmap, then reads its private currentDegree field by
     * reflection.
     */
    private static int degree(RotateImageView button) {
        button.draw(new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
        return ReflectionHelpers.getField(button, "currentDegree");
    }

    @Test
    public void buttonsTurnWithTheDevice() {
        VideoActivity activity = open();
        CameraApplication application = (CameraApplication) activity.getApplication();
        // A reading of 80 must show as 90 on the video button at once while the speed button still
        // shows 0. A later -1 must leave both at 90 once a second has passed.
        application.orientationListener.onOrientationChanged(80);
        assertEquals(90, degree(activity.videoButton));
        assertEquals(0, degree(activity.speedButton));
        application.orientationListener.onOrientationChanged(-1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(90, degree(activity.speedButton));
        assertEquals(90, degree(activity.videoButton));
    }

    @Test
    public void backLeavesWhenNotRecording() {
        VideoActivity activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultScreenPlaysTheRecording() {
        Intent intent = new Intent().putExtra("path", "/sdcard/speed1.mp4");
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ShadowVideoView video = shadowOf((VideoView) content.getChildAt(0));
        assertEquals("/sdcard/speed1.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void videoButtonRecordsUntilPressedAgain() throws Exception {
        VideoActivity activity = open();
        activity.videoButton.performClick();
        // Starting a recording plays the R.raw.open sound, swaps the button image to rec and shows
        // a toast.
        assertEquals(R.raw.open, shadowOf(activity.player).getSourceResId());
        assertEquals(R.drawable.rec, shadowOf(activity.videoButton.getDrawable()).getCreatedFromResId());
        assertEquals("Recording ... press again to stop", ShadowToast.getTextOfLatestToast());
        File file = new File(activity.outputPath);
        // The output goes to Pictures/slow_motion, under a name made of speed, digits and .mp4.
        assertTrue(file.getParent().endsWith("Pictures/slow_motion"));
        assertTrue(file.getName().matches("speed\\d+\\.mp4"));

        // While recording, the speed dialog does not open and back only warns.
        activity.speedButton.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onBackPressed();
        assertEquals("Stop recording first", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The encoders run briefly, and width metadata is registered for the output path before
        // stopping. The test then expects a non-empty file handed to ResultActivity.
        Thread.sleep(200);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_VIDEO_WIDTH, "720");
        activity.videoButton.performClick();
        assertTrue(file.length() > 0);
        assertEquals(R.drawable.video, shadowOf(activity.videoButton.getDrawable()).getCreatedFromResId());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(file.getPath(), result.getStringExtra("path"));
    }

    @Test
    public void recordingThatCannotStartSaysSo() throws Exception {
        VideoActivity activity = open();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "slow_motion");
        // Removing the folder, and then putting a plain file in its place, must each make the
        // recording fail with a toast and leave the button at video.
        assertTrue(folder.delete());
        activity.videoButton.performClick();
        assertFalse(activity.recording);
        assertEquals("Problem saving file", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.video, shadowOf(activity.videoButton.getDrawable()).getCreatedFromResId());

        assertTrue(folder.createNewFile());
        activity.videoButton.performClick();
        assertFalse(activity.recording);
        assertEquals("Problem saving file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipEndStopsTheRecording() {
        VideoActivity activity = open();
        activity.videoButton.performClick();
        File file = new File(activity.outputPath);
        // Four seconds of looper time passes the end of the 3000 ms clip, which stops the
        // recording. The test expects the save to be reported as failed and the file removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(activity.recording);
        assertEquals("Problem saving file", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
    }
}
