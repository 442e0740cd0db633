// Stand-in for the image-processing library's pipeline (a GL renderer): once startRendering() is
// called it asks its root renderers to draw on each frame. It draws nothing to the screen itself.
package project.android.imageprocessing;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Pipeline implements GLSurfaceView.Renderer {
    private final List<RootRenderer> roots = new ArrayList<RootRenderer>();
    private volatile boolean started;

    public void addRootRenderer(RootRenderer root) {
        roots.add(root);
    }

    public void startRendering() {
        started = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (started) for (RootRenderer root : roots) root.drawFrame();
    }
}
