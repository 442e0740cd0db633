// Stand-in for the image-processing library's pipeline (a GL renderer): once d() is called it asks
// its root renderers to draw on each frame. It draws nothing to the screen itself.
package project.android.imageprocessing;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class a implements GLSurfaceView.Renderer {
    private final List<b> roots = new ArrayList<b>();
    private volatile boolean started;

    public void b(b root) {
        roots.add(root);
    }

    public void d() {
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
        if (started) for (b root : roots) root.a();
    }
}
