/*
 * Builds four makeArc pieces and reports isLooped as true. ArcMix and ArcMixAlt each reuse two of
 * these arcs with the same arguments.
 */
package app.progress.shapes;

import android.graphics.Path;

public class QuarterArcs extends PathShape {

    @Override
    public boolean isLooped() {
        return true;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[4];

        // In each call the third and fourth arguments are a corner of the square, (0, 0), (1, 0),
        // (0, 1) or (1, 1).
        paths[0] = makeArc(.5f, 0, 0, 0, 0.5f, 90, -90);
        paths[1] = makeArc(.5f, 0, 1, 0, 0.5f, 90, 90);

        paths[2] = makeArc(0, .5f, 0, 1, 0.5f, 0, -90);
        paths[3] = makeArc(1, .5f, 1, 1, 0.5f, 180, 90);
    }
}
