// Stand-in for the image-processing library: a target that is handed each drawn texture.
package project.android.imageprocessing;

public interface e {
    void a(int texture);
}
