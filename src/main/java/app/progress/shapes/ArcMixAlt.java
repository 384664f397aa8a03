/*
 * Rebuilds four pieces on each setSize call: makeHalfArc pieces at indices 0 and 2 alternate with
 * makeArc pieces at 1 and 3, and isLooped returns true.
 */
package app.progress.shapes;

import android.graphics.Path;

public class ArcMixAlt extends PathShape {

    @Override
    public boolean isLooped() {
        return true;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[4];

        paths[0] = makeHalfArc(0, 0, .48f);
        // Same arguments as QuarterArcs paths[1], and paths[3] repeats QuarterArcs paths[2], the
        // two arcs ArcMix does not use.
        paths[1] = makeArc(.5f, 0, 1, 0, 0.5f, 90, 90);

        paths[2] = makeHalfArc(.52f,.52f, .48f);
        paths[3] = makeArc(0, .5f, 0,1, 0.5f, 0, -90);
    }


}
