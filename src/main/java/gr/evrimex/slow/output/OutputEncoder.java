package gr.evrimex.slow.output;

import media.video.recording.encoder.VideoEncoder;
import project.android.imageprocessing.Pipeline;
import project.android.imageprocessing.TextureTarget;

/** A target of the pipeline's filter that draws each texture into the video encoder. */
public class OutputEncoder implements TextureTarget {
    /**
     * Volatile because it is set and cleared on one thread and read on the GL thread.
     */
    private volatile VideoEncoder encoder;

    public OutputEncoder(Pipeline pipeline) {
    }

    public void setVideoEncoder(VideoEncoder encoder) {
        this.encoder = encoder;
    }

    public void stop() {
        encoder = null;
    }

    @Override
    public void newTextureReady(int texture) {
        // Read once, so a stop() between the check and the draw cannot null it.
        VideoEncoder current = encoder;
        if (current != null) current.draw(texture);
    }
}
