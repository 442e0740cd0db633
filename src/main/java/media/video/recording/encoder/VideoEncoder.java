/*
 * Encodes H.264 from frames drawn on the GL thread into the codec's input Surface. prepare
 * configures the codec with a Surface input. setEglContext then, on the GL thread, makes an EGL
 * context that shares the view's context, so the view's external texture can be sampled, plus a
 * window surface on that input. Each draw switches to that surface, draws the texture as a
 * full-frame quad turned by the rotation matrix, stamps it with the base class's slowed time and
 * switches back to the view. The drain thread's input acts only once, at the end, to signal end of
 * stream and destroy the EGL surface and context.
 */
package media.video.recording.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** H.264 from the frames drawn into the codec's input Surface on the GL thread. */
public class VideoEncoder extends MediaEncoder {
    // A SurfaceTexture holds its frame top row first, at t=0, so t is flipped to keep it upright.
    private static final String VERTEX = "uniform mat4 m;attribute vec2 p;varying vec2 t;"
            + "void main(){t=vec2(p.x+1.,1.-p.y)*.5;gl_Position=m*vec4(p,0.,1.);}";
    /**
     * Samples the external texture at the coordinate the vertex shader passes.
     */
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;uniform samplerExternalOES s;varying vec2 t;"
            + "void main(){gl_FragColor=texture2D(s,t);}";
    /**
     * The four corners of clip space, two floats each for 32 bytes, in strip order: bottom-left,
     * bottom-right, top-left, top-right. The buffer is direct and native-ordered, as
     * glVertexAttribPointer needs.
     */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(32)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});

    private final int width;
    private final int height;
    final boolean flag;
    /**
     * Starts as identity, so the picture is drawn upright until setRotation gives a known angle.
     */
    private final float[] matrix = new float[16];
    private Surface input;
    private boolean ended;
    private EGLDisplay display;
    private EGLContext context;
    /**
     * Volatile because draw reads it on the GL thread while input clears it on the drain thread;
     * while it is null, draws are skipped.
     */
    private volatile EGLSurface surface;
    private int program;

    public VideoEncoder(MuxerWrapper muxer, Listener listener, int width, int height, boolean flag) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
        this.flag = flag;
        Matrix.setIdentityM(matrix, 0);
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Six bits per pixel each second: 1280 by 720 gives 5,529,600 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 6);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType("video/avc");
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface is created after configure and before start, the order MediaCodec
        // requires.
        input = codec.createInputSurface();
        codec.start();
        listener.onPrepared(this);
    }

    /** Turns the drawn picture by degrees; -1, not yet known, leaves it upright. */
    public void setRotation(int degrees) {
        if (degrees != -1) Matrix.setRotateM(matrix, 0, degrees, 0, 0, 1);
    }

    /** On the GL thread: an EGL window surface on the codec's input, sharing the view's context. */
    public void setEglContext(EGLContext shared, int texture) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE}, 0, configs, 0, 1, new int[1], 0);
        context = EGL14.eglCreateContext(display, configs[0], shared,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreateWindowSurface(display, configs[0], input,
                new int[]{EGL14.EGL_NONE}, 0);
    }

    /** On the GL thread: draws the external texture over the whole frame and stamps it. */
    public void draw(int texture) {
        EGLSurface target = surface;
        if (target == null) return;
        // The view's current display, surfaces and context are saved so they can be restored after
        // drawing, which keeps the view's own rendering going.
        EGLDisplay viewDisplay = EGL14.eglGetCurrentDisplay();
        EGLSurface viewDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface viewRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLContext viewContext = EGL14.eglGetCurrentContext();
        EGL14.eglMakeCurrent(display, target, target, context);
        // Built lazily, in the encoder's context, on the first draw.
        if (program == 0) program = program();
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        QUAD.position(0);
        int position = GLES20.glGetAttribLocation(program, "p");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "m"), 1, false, matrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // stamp is in microseconds and EGL expects nanoseconds, hence the factor of 1000.
        EGLExt.eglPresentationTimeANDROID(display, target, stamp() * 1000);
        EGL14.eglSwapBuffers(display, target);
        EGL14.eglMakeCurrent(viewDisplay, viewDraw, viewRead, viewContext);
    }

    private static int program() {
        int program = GLES20.glCreateProgram();
        int[] types = {GLES20.GL_VERTEX_SHADER, GLES20.GL_FRAGMENT_SHADER};
        String[] sources = {VERTEX, FRAGMENT};
        for (int i = 0; i < 2; i++) {
            int shader = GLES20.glCreateShader(types[i]);
            GLES20.glShaderSource(shader, sources[i]);
            GLES20.glCompileShader(shader);
            GLES20.glAttachShader(program, shader);
        }
        GLES20.glLinkProgram(program);
        return program;
    }

    @Override
    void input(boolean end) {
        // ended makes the end signal go out only once, though the drain loop keeps calling input
        // with end true.
        if (end && !ended) {
            ended = true;
            codec.signalEndOfInputStream();
            if (surface != null) {
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, context);
                surface = null;
            }
        }
    }
}
