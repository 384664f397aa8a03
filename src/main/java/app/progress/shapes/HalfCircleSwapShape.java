/*
 * Splits the square into two mirrored quadrilaterals; isRotating always returns true.
 */
package app.progress.shapes;

import android.graphics.Path;

public class HalfCircleSwapShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        paths = new Path[2];

        paths[0] = buildPolygon(new float[]{0f, 0.5f, 0.5f, 0f}, new float[]{0f, 0.2f, 1f, 0.8f});
        // This is path 0 reflected about x = 0.5. Both paths share the edge from (0.5, 0.2) to
        // (0.5, 1).
        paths[1] = buildPolygon(new float[]{0.5f, 1f, 1f, 0.5f}, new float[]{0.2f, 0f, 0.8f, 1f});
    }

    @Override
    public boolean isRotating() {
        return true;
    }
}
