/*
 * Tiles the square with four quadrilaterals that meet at the centre in a pinwheel; the class does
 * not override isRotating.
 */
package app.progress.shapes;

import android.graphics.Path;

public class QuadCornerShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        float[] xs = new float[]{0f, 0.7f, 0.5f, 0f};
        float[] ys = new float[]{0f, 0f, 0.5f, 0.3f};

        paths = new Path[4];
        paths[0] = buildPolygon(xs, ys);

        // This is path 0 turned 90 degrees clockwise about (0.5, 0.5) by the mapping (x, y) → (1 −
        // y, x), so (0, 0.3) lands on (0.7, 0). Paths 2 and 3 continue the same turn.
        xs = new float[]{0.7f, 1f, 1f, 0.5f};
        ys = new float[]{0f, 0f, 0.7f, 0.5f};

        paths[1] = buildPolygon(xs, ys);

        xs = new float[]{0.5f, 1f, 1f, 0.3f};
        ys = new float[]{0.5f, 0.7f, 1f, 1f};

        paths[2] = buildPolygon(xs, ys);

        xs = new float[]{0f, 0.5f, 0.3f, 0f};
        ys = new float[]{0.3f, 0.5f, 1f, 1f};

        paths[3] = buildPolygon(xs, ys);
    }
}
