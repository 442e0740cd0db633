package gr.evrimex.slow.output;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import media.video.recording.encoder.VideoEncoder;
import project.android.imageprocessing.Pipeline;

/** The GL preview: it renders the pipeline when asked. */
public class ImageProcessingView extends GLSurfaceView {
    public ImageProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before setRenderer, which builds the context with this version.
        setEGLContextClientVersion(2);
    }

    public void setPipeline(Pipeline pipeline) {
        setRenderer(pipeline);
        // Must follow setRenderer. After this, frames are drawn only when requestRender is called.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** Hands the encoder this view's EGL context, on the GL thread. */
    public void setVideoEncoder(final VideoEncoder encoder, final int texture) {
        // Run on the GL thread, where the view's context is current, so eglGetCurrentContext
        // returns that context.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                encoder.setEglContext(EGL14.eglGetCurrentContext(), texture);
            }
        });
    }
}
