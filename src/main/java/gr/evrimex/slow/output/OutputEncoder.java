package gr.evrimex.slow.output;

import media.video.recording.encoder.VideoEncoder;

/** A target of the pipeline's filter that draws each texture into the video encoder. */
public class OutputEncoder implements project.android.imageprocessing.e {
    private volatile VideoEncoder encoder;

    public OutputEncoder(project.android.imageprocessing.a pipeline) {
    }

    public void setVideoEncoder(VideoEncoder encoder) {
        this.encoder = encoder;
    }

    public void stop() {
        encoder = null;
    }

    @Override
    public void a(int texture) {
        VideoEncoder current = encoder;
        if (current != null) current.draw(texture);
    }
}
