/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz and feeds it to an AAC-LC encoder at 64
 * kbit/s. prepare must run before startRecording, which starts capture before the base class's
 * drain thread. That thread calls input, which fills one codec buffer per call. On the end
 * request, input queues the end-of-stream flag and frees the recorder.
 */
package media.video.recording.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/** AAC from the microphone. */
public class AudioEncoder extends MediaEncoder {
    private static final int RATE = 44100;
    private AudioRecord record;

    public AudioEncoder(MuxerWrapper muxer, Listener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2);
        listener.onPrepared(this);
    }

    @Override
    void startRecording() {
        record.startRecording();
        super.startRecording();
    }

    @Override
    void input(boolean end) {
        // After the end buffer the recorder is gone, so later calls from the drain loop do
        // nothing.
        if (record == null) return;
        int index = codec.dequeueInputBuffer(10000);
        if (index < 0) return;
        ByteBuffer buffer = codec.getInputBuffers()[index];
        buffer.clear();
        // A negative read, which is an error code, becomes an empty buffer, so the codec still
        // gets a timestamp and, at the end, its end-of-stream flag.
        int read = Math.max(record.read(buffer, buffer.capacity()), 0);
        codec.queueInputBuffer(index, 0, read, stamp(),
                end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        if (end) {
            record.stop();
            record.release();
            record = null;
        }
    }
}
