/*
 * Plays a video clip through a MediaPlayer into a GL external texture and passes that texture to
 * each added Filter on every drawn frame. Preparation runs on a background thread. play and stop
 * may be called before it ends, and the playing flag, guarded by the object's lock, lets the
 * preparing thread start playback once it is ready. The first drawFrame on the GL thread creates
 * the texture and SurfaceTexture and connects them to the player. From then on, each new frame
 * asks the view for a render, which leads back to drawFrame.
 */
package gr.evrimex.slow.input;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import gr.evrimex.slow.output.ImageProcessingView;
import project.android.imageprocessing.RootRenderer;
import project.android.imageprocessing.filter.Filter;

import java.util.ArrayList;
import java.util.List;

/** The pipeline's root: plays the clip into an external texture and hands it to its targets. */
public class Recorder implements RootRenderer {
    private final MediaPlayer player = new MediaPlayer();
    private final ImageProcessingView view;
    private final List<Filter> targets = new ArrayList<Filter>();
    /**
     * Volatile because isReady reads it without the lock while the preparing thread sets it.
     */
    private volatile boolean ready;
    /**
     * Holds the last request from play or stop, so a request made before preparation is applied
     * when preparation ends.
     */
    private boolean playing;
    private SurfaceTexture frames;
    private int texture;

    public Recorder(ImageProcessingView view, Context context, Uri clip) {
        this.view = view;
        try {
            player.setDataSource(context, clip);
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(e);
        }
        // Prepared on its own thread, so that the UI thread may wait for it.
        new Thread() {
            @Override
            public void run() {
                try {
                    player.prepare();
                } catch (java.io.IOException e) {
                    // A clip that fails to prepare leaves ready false, so play and stop never
                    // touch the player.
                    return;
                }
                // Uses the same lock as play and stop, so no request can slip between setting
                // ready and checking playing.
                synchronized (Recorder.this) {
                    ready = true;
                    if (playing) play();
                }
            }
        }.start();
    }

    public boolean isReady() {
        return ready;
    }

    /** Plays the clip from its start, once it is prepared. */
    public synchronized void play() {
        playing = true;
        if (!ready) return;
        player.seekTo(0);
        player.start();
    }

    public synchronized void stop() {
        playing = false;
        if (ready) player.pause();
    }

    public void release() {
        player.release();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void addTarget(Filter target) {
        targets.add(target);
    }

    /** On the GL thread: the first time makes the texture the player draws into. */
    @Override
    public void drawFrame() {
        // frames stays null only until the first call on the GL thread; the texture is made here
        // because GL calls need that thread's current context.
        if (frames == null) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            frames = new SurfaceTexture(texture);
            frames.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    view.requestRender();
                }
            });
            player.setSurface(new Surface(frames));
        }
        // Latches the player's newest frame into the texture before the targets read it.
        frames.updateTexImage();
        for (Filter target : targets) target.newTextureReady(texture);
    }
}
