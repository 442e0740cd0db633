/*
 * Checks that AudioEncoder stamps its samples at elapsed time divided by MediaEncoder.speed. It
 * captures each written sample's presentation time through a MuxerWrapper subclass.
 */
package media.video.recording.encoder;

import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class MediaEncoderTest {
    /**
     * Volatile because the drain thread writes it and the test thread reads it.
     */
    private volatile long last;

    @Test
    public void samplesAreStampedAtElapsedTimeOverSpeed() throws Exception {
        MediaEncoder.speed = 0.33f;
        final MuxerWrapper muxer = new MuxerWrapper(File.createTempFile("speed", ".mp4").getPath()) {
            @Override
            synchronized void write(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
                last = info.presentationTimeUs;
                super.write(track, data, info);
            }
        };
        new AudioEncoder(muxer, new MediaEncoder.Listener() {
            @Override
            public void onPrepared(MediaEncoder encoder) {
                // Starting from onPrepared keeps the required order: prepare first, then
                // startRecording.
                muxer.startRecording();
            }

            @Override
            public void onStopped(MediaEncoder encoder) {
            }
        });
        muxer.prepare();
        Thread.sleep(300);
        long stop = System.nanoTime();
        muxer.stopRecording();
        while (muxer.isStarted()) Thread.sleep(10);
        long end = System.nanoTime();
        // The last sample came between the stop request and the end: its stamp is that time / speed.
        assertTrue(last >= (stop - muxer.startTime) / 1000 / 0.33 * 0.9);
        assertTrue(last <= (end - muxer.startTime) / 1000 / 0.33);
    }
}
