// Stand-in for the image-processing library: a filter that passes textures through.
package project.android.imageprocessing.filter;

public class PassThroughFilter extends Filter {
}
