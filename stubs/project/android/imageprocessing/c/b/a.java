// Stand-in for the image-processing library: a filter that passes textures through.
package project.android.imageprocessing.c.b;

public class a extends project.android.imageprocessing.c.a {
}
