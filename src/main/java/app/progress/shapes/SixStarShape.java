/*
 * Tiles the square with four 0.25 squares down the main diagonal and two staircase pieces above
 * and below them, all indexed into one 15-point table.
 */
package app.progress.shapes;

import android.graphics.Path;

public class SixStarShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        float[] x = new float[]{0f, 1f, 0f, 0.25f, 0.5f, 0.25f, 0.5f, 0.75f, 0.5f, 0.75f, 1f, 0f, 0.75f, 1f, 0.25f};
        float[] y = new float[]{0f, 0f, 0.25f, 0.25f, 0.25f, 0.5f, 0.5f, 0.5f, 0.75f, 0.75f, 0.75f, 1f, 1f, 1f, 0f};

        paths = new Path[6];

        paths[0] = buildIndexed(x, y, 0, 14, 3, 2);
        paths[1] = buildIndexed(x, y, 3, 4, 6, 5);

        paths[2] = buildIndexed(x, y, 6, 7, 9, 8);
        paths[3] = buildIndexed(x, y, 9, 10, 13, 12);

        // The upper staircase runs from (0.25, 0) along the diagonal squares' corners to (1,
        // 0.75), then closes through (1, 0).
        paths[4] = buildIndexed(x, y, 14, 3, 4, 6, 7, 9, 10, 1);
        paths[5] = buildIndexed(x, y, 2, 3, 5, 6, 8, 9, 12, 11);
    }
}
