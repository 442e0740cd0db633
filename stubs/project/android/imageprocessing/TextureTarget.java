// Stand-in for the image-processing library: a target that is handed each drawn texture.
package project.android.imageprocessing;

public interface TextureTarget {
    void newTextureReady(int texture);
}
