/*
 * Places four stars, one in each quadrant; isRotating always returns true.
 */
package app.progress.shapes;

import android.graphics.Path;

public class TwelveStarShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        paths = new Path[4];

        // Uses the same layout as StarPolygonShape except for the last argument, which is 12
        // instead of 5.
        paths[0] = buildStar(0.25f, 0.25f, 0.25f, 0.15f, 12);
        paths[1] = buildStar(0.25f, 0.75f, 0.25f, 0.15f, 12);

        paths[2] = buildStar(0.75f, 0.25f, 0.25f, 0.15f, 12);
        paths[3] = buildStar(0.75f, 0.75f, 0.25f, 0.15f, 12);
    }

    @Override
    public boolean isRotating() {
        return true;
    }
}
