/*
 * Replays an input video, given by the "uri" extra, through an image pipeline into a preview view
 * and, while recording, into encoders that write a new mp4. onCreate wires Recorder into a
 * PassThroughFilter into an OutputEncoder and starts rendering. The video button gets an output
 * path, waits for the recorder, and calls startRecording, which builds a MuxerWrapper and its
 * encoders. Each encoder reports through onPrepared, and once the required ones are ready the
 * muxer starts. stopRecording, called from the button or when playback ends, checks the written
 * file and opens ResultActivity. Orientation callbacks rotate the two buttons.
 */
package gr.evrimex.slow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import media.video.recording.encoder.AudioEncoder;
import media.video.recording.encoder.MediaEncoder;
import media.video.recording.encoder.MuxerWrapper;
import media.video.recording.encoder.VideoEncoder;

import gr.evrimex.slow.input.Recorder;
import gr.evrimex.slow.output.ImageProcessingView;
import gr.evrimex.slow.output.OutputEncoder;
import project.android.imageprocessing.Pipeline;
import project.android.imageprocessing.filter.Filter;
import project.android.imageprocessing.filter.PassThroughFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaEncoder.Listener {
    MediaPlayer player;
    TextView speedText;
    RotateImageView speedButton;
    RotateImageView videoButton;

    LinearLayout panel;
    HorizontalScrollView scrollView;

    private OutputEncoder encoder;
    private Pipeline pipeline;
    private Recorder recorder;
    String inputPath;

    String outputPath;

    private Filter filter = null;
    private ImageProcessingView previewView;
    private MuxerWrapper movieWriter;
    private int rotation = -1;
    private int displayRotation = 0;
    boolean playSounds = true;
    boolean settingsOpen = false;

    float videoWidth = 1.0f;
    float videoHeight = 1.0f;
    boolean limitEnabled = true;
    /**
     * Receives device orientation in degrees, where -1 is ignored. It updates the rotation used
     * for encoding and turns the buttons only when the combined display rotation changes.
     */
    private CameraApplication.OrientationCallback rotationListener =
            new CameraApplication.OrientationCallback() {
                @Override
                public void onDegrees(int degrees) {
                    if (degrees != -1) {
                        rotation = normalizeRotation(degrees);
                        // Sum of the device angle, snapped to a multiple of 90, and the screen's
                        // own rotation from Utils.
                        int newDisplayRotation = rotation + Utils.getDisplayRotation(VideoActivity.this);
                        if (displayRotation != newDisplayRotation) {
                            displayRotation = newDisplayRotation;
                            updateRotation(displayRotation);
                        }
                    }
                }
            };
    public void buttonClicked(View v)
    {
        if(v.getId()==R.id.speed) {
            // The speed dialog is blocked while recording so the factor cannot change mid-file.
            if (!recording) {
                SpeedDialog.show(this,speedText);
            }
        }
        else
        if(v.getId()==R.id.video) {

            // The recorder is played on every press, including the press that stops a recording.
            recorder.play();
            // When playback ends, onCompletion calls stopRecording, so a recording never runs past
            // the end of the input.
            recorder.setOnCompletionListener(this);
            if(!recording) {

                recording=true;
                if (playSounds) {
                    if (player != null) player.release();
                    player = MediaPlayer.create(this, R.raw.open);
                    player.start();
                }
                RotateImageView button = (RotateImageView) v;
                button.setImageResource(R.drawable.rec);

                // Storage returns null when the folder was never created or is gone; startRecording
                // checks the path before relying on it.
                outputPath = Storage.newVideoPath();
                // Polls every 100 ms, blocking the calling thread, until the recorder reports
                // ready, since startRecording reads the recorder's video width and height.
                while( !recorder.isReady()){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                startRecording();

                // startRecording clears recording through stopRecording when setup fails, so the
                // hint only appears when recording really started.
                if (recording)
                    Toast.makeText(VideoActivity.this, "Recording ... press again to stop", Toast.LENGTH_SHORT).show();


            }
            else
            {
                stopRecording();

            }
        }

    }

    InterstitialAd interstitialAd;
    @Override
    public void onBackPressed() {
        // Back closes the settings panel first, and only when no panel is open does it leave the
        // activity.
        if(settingsOpen) {
            scrollView.setVisibility(View.VISIBLE);
            panel.setVisibility(View.GONE);
            settingsOpen=false;

        }
        else

        if(!recording) {
            recorder.release();
            interstitialAd.show();
            super.onBackPressed();
        }
        else
            Toast.makeText(VideoActivity.this, "Stop recording first", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopRecording();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((CameraApplication) getApplication()).addCallback(rotationListener);

        setContentView(R.layout.video_layout);

        interstitialAd= new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
        setupAds();

        previewView = findViewById(R.id.preview);
        videoButton = findViewById(R.id.video);
        speedButton = findViewById(R.id.speed);
        speedText = findViewById(R.id.speedtext);
        speedText.setText(MediaEncoder.speed + "X");

        pipeline = new Pipeline();
        previewView.setPipeline(this.pipeline);

        // Expects a "uri" string extra; without extras, getExtras() returns null and this line
        // throws.
        Uri videoPath = Uri.parse(getIntent().getExtras().getString("uri"));
        inputPath=Utils.getPath(videoPath, this);
        recorder = new Recorder(previewView, this,videoPath);
        MediaMetadataRetriever retriever=new MediaMetadataRetriever();
        retriever.setDataSource(inputPath);
        try {
            retriever.release();
        } catch (IOException e) {
        }
        // Sizes the preview from the input file before the pipeline starts rendering.
        setupPreviewSize(inputPath);
        encoder = new OutputEncoder(pipeline);

        // The chain is recorder, then filter, then encoder, with the recorder as the root renderer
        // that feeds frames into the pipeline.
        filter = new PassThroughFilter();
        filter.addTarget(encoder);


        recorder.addTarget(filter);
        pipeline.addRootRenderer(recorder);
        pipeline.startRendering();
        recorder.play();

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The sound preference is read again on each resume, so a change takes effect when the
        // user returns.
        playSounds=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("play_sounds",true);
    }


    private void setupAds() {

        AdRequest.Builder request = new AdRequest.Builder();
        request.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID");
        interstitialAd.loadAd(request.build());


    }
    boolean recording=false;
    public void startRecording()
    {
        // The encoder fields are cleared so that onPrepared counts only the encoders created by
        // this call.
        recording = true;
        videoEncoder =null;
        audioEncoder = null;
        PreferenceManager.getDefaultSharedPreferences(
                this).getBoolean("hd_resolution", false);
        try {
            // A null path raises FileNotFoundException, an IOException, so the catch below handles
            // it like any other setup failure.
            if (outputPath == null) throw new FileNotFoundException("No folder to record into");
            movieWriter = new MuxerWrapper(
                    outputPath);

            // At 0 or 180 degrees the encoder keeps the source width and height; otherwise they
            // are swapped, so a 1920x1080 source at 90 degrees is encoded as 1080x1920.
            if(rotation == 0 || rotation==180) {
                new VideoEncoder(movieWriter, this, recorder.getVideoWidth(), recorder.getVideoHeight(), false);
            }
            else{
                new VideoEncoder(movieWriter, this, recorder.getVideoHeight(), recorder.getVideoWidth(), false);
            }

            // The audio encoder exists only when limitEnabled is set; the readiness test in
            // onPrepared uses the same flag.
            if(limitEnabled) {
                new AudioEncoder(movieWriter, this);
            }

            // Once prepared, the encoders report back through onPrepared on this listener.
            movieWriter.prepare();
        } catch (IOException e) {
            // Nothing records: stopping tells the user and shows the record button again.
            Log.e("startRecording", "", e);
            stopRecording();
        }

    }

    public void stopRecording()
    {
        recording=false;
        recorder.stop();

        // Capture stops before the muxer so no more frames are sent to it.
        encoder.stop();


        if(movieWriter!=null) {
            movieWriter.stopRecording();
        }
        // Waits, blocking the calling thread, until the muxer reports it is no longer started.
        while(movieWriter!=null && movieWriter.isStarted())
        {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        movieWriter=null;
        videoButton.setImageResource(R.drawable.video);
        if(playSounds) {
            if (player != null) player.release();
            player = MediaPlayer.create(this, R.raw.success);
            player.start();
        }

        // The width read back serves as a validity check; if reading fails, the file is deleted
        // and width stays 0, so no result screen opens.
        int width=0;
        try {
            Log.e("MediaMetadataRetriever", "");
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(outputPath);
            String widthStr = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // A missing width makes widthStr null, so parseInt throws and the catch above handles
            // it.
            width = Integer.parseInt(widthStr);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), "Problem saving file", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            if (outputPath != null) {
                new File(outputPath).delete();
            }
        }

        if(width>0) {
            MediaScannerConnection.scanFile(this,
                    new String[]{outputPath}, null, null);

            // Only a file with a positive width is added to the media store and passed on as the
            // "path" extra.
            Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
            intent.putExtra("path", this.outputPath);
            startActivity(intent);
        }
    }

    /**
     * Rounds to the nearest multiple of 90 and wraps to 0 to 270; for example, 44 gives 0, 46
     * gives 90, and 350 gives 395 / 90 * 90 = 360, then 0.
     */
    public static int normalizeRotation(int rotation) {
        return ((rotation + 45) / 90 * 90) % 360;
    }
    private AudioEncoder audioEncoder;
    private VideoEncoder videoEncoder;
    /**
     * Sets the preview to the screen width and scales its height by the video's aspect ratio. For
     * example, a 1920x1080 video on a 1080-pixel-wide screen gives 1080 * 1080 / 1920 = 607. Below
     * API 17 both sizes stay 1.0, which makes the preview square.
     */
    public void setupPreviewSize(String sourcePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(sourcePath);

        if (Build.VERSION.SDK_INT >= 17) {
            String videoRotation = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String height = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            Log.e("Rotation", String.valueOf(videoRotation));
            // Video rotated by 90 or 270 degrees is shown upright, so its stored width and height
            // are swapped.
            if ("90".equals(videoRotation) || "270".equals(videoRotation)) {
                videoWidth = Integer.parseInt(height);
                videoHeight = Integer.parseInt(width);

            } else {
                videoHeight = Integer.parseInt(height);
                videoWidth = Integer.parseInt(width);

            }
        }
        try {
            retriever.release();
        } catch (IOException e) {
        }
        Display display = ((WindowManager) previewView.getContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        ViewGroup.LayoutParams cameraViewParams=previewView.getLayoutParams();
        cameraViewParams.width=width;

            cameraViewParams.height = (int) (videoHeight*width / videoWidth);

        previewView.setLayoutParams(cameraViewParams);
    }
    /**
     * The speed button animates to the new angle, while the video button jumps to it at once.
     */
    private void updateRotation(int rotation) {
        speedButton.setDegree(rotation);
        videoButton.setDegreeInstant(displayRotation);

    }

    @Override
    public void onStopped(MediaEncoder session) {
        Log.e("Stopped", session.getClass().getName());
    }

    @Override
    public void onPrepared(MediaEncoder session) {
        // Any session that is not a VideoEncoder is treated as the AudioEncoder.
        if (session instanceof VideoEncoder) {
            videoEncoder = (VideoEncoder) session;
            // Passes the latest device rotation to the video encoder as each recording is
            // prepared.
            videoEncoder.setRotation(rotation);
            previewView.setVideoEncoder(videoEncoder, -1);
        } else {
            audioEncoder = (AudioEncoder) session;
        }

        // Start once all required encoders are prepared.
        if ((limitEnabled ? (videoEncoder != null) && (audioEncoder != null) : videoEncoder != null)) {
            // The muxer starts before OutputEncoder receives the video encoder, so frames are only
            // sent once the muxer is running.
            movieWriter.startRecording();
            encoder.setVideoEncoder(videoEncoder);
            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("limit_video", true);

        }
    }

}
