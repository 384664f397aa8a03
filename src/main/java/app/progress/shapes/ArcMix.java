/*
 * Rebuilds four pieces on each setSize call: makeArc pieces at indices 0 and 2 alternate with
 * makeHalfArc pieces at 1 and 3, and isLooped returns true.
 */
package app.progress.shapes;

import android.graphics.Path;

public class ArcMix extends PathShape {

    @Override
    public boolean isLooped() {
        return true;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[4];

        // Same arguments as QuarterArcs paths[0]; paths[2] likewise repeats QuarterArcs paths[3].
        paths[0] = makeArc(.5f, 0, 0, 0, 0.5f, 90, -90);
        paths[1] = makeHalfArc(.52f, 0, .48f);

        paths[2] = makeArc(1, .5f, 1,1, 0.5f, 180, 90);
        paths[3] = makeHalfArc(0, .52f, .48f);
    }

}
