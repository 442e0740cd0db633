// Stand-in for the image-processing library's filter: it hands each texture on to its targets
// unchanged.
package project.android.imageprocessing.c;

import project.android.imageprocessing.e;

import java.util.ArrayList;
import java.util.List;

public class a implements e {
    private final List<e> targets = new ArrayList<e>();

    public void a(e target) {
        targets.add(target);
    }

    @Override
    public void a(int texture) {
        for (e target : targets) target.a(texture);
    }
}
