/*
 * Places four rounded pieces, one in each quadrant; isRotating always returns true.
 */
package app.progress.shapes;

import android.graphics.Path;

public class RoundedQuadShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        paths = new Path[4];

        // The order is by rows: top-left, top-right, then the bottom row. The star shapes use
        // column order instead.
        paths[0] = buildRounded(0.25f, 0.25f, 0.24f);
        paths[1] = buildRounded(0.75f, 0.25f, 0.24f);

        paths[2] = buildRounded(0.25f, 0.75f, 0.24f);
        paths[3] = buildRounded(0.75f, 0.75f, 0.24f);
    }

    @Override
    public boolean isRotating() {
        return true;
    }
}
