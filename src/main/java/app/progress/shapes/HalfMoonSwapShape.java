/*
 * Splits the square into two mirrored quadrilaterals; isRotating always returns true.
 */
package app.progress.shapes;

import android.graphics.Path;

public class HalfMoonSwapShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        paths = new Path[2];

        paths[0] = buildPolygon(new float[]{0f, 0.5f, 0.5f, 0f}, new float[]{0.2f, 0f, 0.8f, 1f});
        // This is path 0 reflected about x = 0.5. Here the shared edge runs from (0.5, 0) to (0.5,
        // 0.8).
        paths[1] = buildPolygon(new float[]{0.5f, 1f, 1f, 0.5f}, new float[]{0f, 0.2f, 1f, 0.8f});
    }

    @Override
    public boolean isRotating() {
        return true;
    }
}
