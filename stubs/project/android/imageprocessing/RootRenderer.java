// Stand-in for the image-processing library: a root renderer that the pipeline asks to draw.
package project.android.imageprocessing;

public interface RootRenderer {
    void drawFrame();
}
