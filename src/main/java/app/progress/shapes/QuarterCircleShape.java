/*
 * Tiles the square with three quadrilaterals that all meet at (0.64644, 0.64644); the class does
 * not override isRotating.
 */
package app.progress.shapes;

import android.graphics.Path;

public class QuarterCircleShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        paths = new Path[3];

        paths[0] = buildPolygon(new float[]{0f, 1f, 1f, 0.64644f}, new float[]{0f, 0f, 0.5f, 0.64644f});
        // Shares the edge from (0, 0) to the meeting point with path 0.
        paths[1] = buildPolygon(new float[]{0f, 0.64644f, 0.5f, 0f}, new float[]{0f, 0.64644f, 1f, 1f});
        paths[2] = buildPolygon(new float[]{0.64644f, 1f, 1f, 0.5f}, new float[]{0.64644f, 0.5f, 1f, 1f});
    }
}
