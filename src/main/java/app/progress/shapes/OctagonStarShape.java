/*
 * Places four stars, one in each quadrant; isRotating always returns true.
 */
package app.progress.shapes;

import android.graphics.Path;

public class OctagonStarShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        paths = new Path[4];

        // Only the first two arguments change between calls. The order is the left column (top,
        // then bottom), then the right column.
        paths[0] = buildStar(0.25f, 0.25f, 0.25f, 0.18f, 8);
        paths[1] = buildStar(0.25f, 0.75f, 0.25f, 0.18f, 8);

        paths[2] = buildStar(0.75f, 0.25f, 0.25f, 0.18f, 8);
        paths[3] = buildStar(0.75f, 0.75f, 0.25f, 0.18f, 8);
    }

    @Override
    public boolean isRotating() {
        return true;
    }
}
