package media.video.recording.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Writes the tracks of its encoders into one MPEG-4 file. */
public class MuxerWrapper {
    private final MediaMuxer muxer;
    private final List<MediaEncoder> encoders = new ArrayList<MediaEncoder>();
    private int tracks;
    private int running;
    private boolean muxing;
    private volatile boolean started;
    volatile long startTime;

    public MuxerWrapper(String path) throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    void add(MediaEncoder encoder) {
        encoders.add(encoder);
    }

    public void prepare() throws IOException {
        for (MediaEncoder encoder : encoders) encoder.prepare();
    }

    public void startRecording() {
        started = true;
        // Counts the encoder threads. Only the last one to finish closes the muxer.
        running = encoders.size();
        // Set before any encoder thread starts, so stamps count from here.
        startTime = System.nanoTime();
        for (MediaEncoder encoder : encoders) encoder.startRecording();
    }

    public void stopRecording() {
        for (MediaEncoder encoder : encoders) encoder.stopRecording();
    }

    public boolean isStarted() {
        return started;
    }

    /** The muxer starts once every encoder has added its track. */
    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        // MediaMuxer needs all its tracks before start. With two encoders, the first track leaves
        // muxing false and the second starts it.
        muxing = ++tracks == encoders.size();
        if (muxing) muxer.start();
        return track;
    }

    /** Samples that come before the muxer starts are dropped. */
    synchronized void write(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (muxing) muxer.writeSampleData(track, data, info);
    }

    synchronized void stopped(MediaEncoder encoder) {
        // Every encoder but the last returns here, so the muxer is released and the listener told
        // only once.
        if (--running > 0) return;
        try {
            if (muxing) muxer.stop();
        } catch (IllegalStateException e) {
            // no sample was written: the file stays unreadable and is reported as such
        }
        muxer.release();
        // Only the listener of the encoder that stopped last is told.
        encoder.listener.onStopped(encoder);
        started = false;
    }
}
