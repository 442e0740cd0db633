// Stand-in for the image-processing library's filter: it hands each texture on to its targets
// unchanged.
package project.android.imageprocessing.filter;

import project.android.imageprocessing.TextureTarget;

import java.util.ArrayList;
import java.util.List;

public class Filter implements TextureTarget {
    private final List<TextureTarget> targets = new ArrayList<TextureTarget>();

    public void addTarget(TextureTarget target) {
        targets.add(target);
    }

    @Override
    public void newTextureReady(int texture) {
        for (TextureTarget target : targets) target.newTextureReady(texture);
    }
}
