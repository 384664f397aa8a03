/*
 * Tiles the square with three quadrilaterals that meet at (0.35355, 0.35355); the class does not
 * override isRotating.
 */
package app.progress.shapes;

import android.graphics.Path;

public class TriangleArcShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        paths = new Path[3];
        paths[0] = buildPolygon(new float[]{0.5f, 1f, 1f, 0.35355f}, new float[]{0f, 0f, 1f, 0.35355f});
        // Shares the edge from the meeting point to (1, 1) with path 0.
        paths[1] = buildPolygon(new float[]{0f, 0.35355f, 1f, 0f}, new float[]{0.5f, 0.35355f, 1f, 1f});
        paths[2] = buildPolygon(new float[]{0.35355f, 0f, 0f, 0.5f}, new float[]{0.35355f, 0.5f, 0f, 0f});
    }
}
