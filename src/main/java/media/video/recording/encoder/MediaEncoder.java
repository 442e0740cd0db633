package media.video.recording.encoder;

import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;

/** A MediaCodec drained on its own thread into the muxer. */
public abstract class MediaEncoder implements Runnable {
    /** Recording speed: below 1 the result plays slower, above 1 faster. */
    public static float speed = 0.5f;

    public interface Listener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    final Listener listener;
    final MuxerWrapper muxer;
    MediaCodec codec;
    private volatile boolean stopping;
    private int track;

    MediaEncoder(MuxerWrapper muxer, Listener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.add(this);
    }

    /** Configures and starts the codec, then tells the listener. */
    abstract void prepare() throws IOException;

    /** Feeds the codec; once end is true it ends the input stream. */
    abstract void input(boolean end);

    /** Time since the recording started divided by speed, in microseconds: the samples' stamp. */
    long stamp() {
        // Example: 2 s after the start at speed 0.5, 2,000,000,000 ns / 1000 / 0.5 = 4,000,000 µs,
        // so 2 s plays back as 4 s. The speed is static and read on every call, so changing it
        // mid-recording shifts later stamps.
        return (long) ((System.nanoTime() - muxer.startTime) / 1000 / speed);
    }

    void startRecording() {
        new Thread(this, getClass().getSimpleName()).start();
    }

    void stopRecording() {
        stopping = true;
    }

    @Override
    public void run() {
        // The loop feeds the codec and drains it in turn.
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // A codec that never ends its stream is given up after a second of silence.
        for (int idle = 0; idle < 100; ) {
            // Read once per round, so the input call and the idle count see the same value.
            boolean end = stopping;
            input(end);
            int index = codec.dequeueOutputBuffer(info, 10000);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Each encoder gets its track when its output format arrives. The muxer starts
                // only once all tracks are in.
                track = muxer.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffers()[index];
                // Codec config data is left out because the muxer already has it from the track's
                // format.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    muxer.write(track, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            } else if (end) {
                idle++;
            }
        }
        // Runs after end of stream and after a give-up alike, so the muxer always hears from every
        // encoder.
        codec.stop();
        codec.release();
        muxer.stopped(this);
    }
}
