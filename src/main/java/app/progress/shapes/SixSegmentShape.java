/*
 * Cuts the square into a two-column, three-row grid of quadrilaterals taken from one shared
 * 12-point table.
 */
package app.progress.shapes;

import android.graphics.Path;

public class SixSegmentShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        // The table's rows are points 1–3, 4–6, 7–9, then 10, 11, 0, because index 0 holds the
        // corner (1, 1).
        float[] x = new float[]{1f, 0f, 0.6f, 1f, 0f, 0.414f, 1f, 0f, 0.594f, 1f, 0f, 0.422f};
        float[] y = new float[]{1f, 0f, 0f, 0f, 0.247f, 0.332f, 0.25f, 0.588f, 0.67f, 0.6f, 1f, 1f};

        paths = new Path[6];

        // Each cell lists two neighbours in one row, then their partners in the next row in
        // reverse order.
        paths[0] = buildIndexed(x, y, 1, 2, 5, 4);
        paths[1] = buildIndexed(x, y, 2, 3, 6, 5);

        paths[2] = buildIndexed(x, y, 4, 5, 8, 7);
        paths[3] = buildIndexed(x, y, 5, 6, 9, 8);

        paths[4] = buildIndexed(x, y, 7, 8, 11, 10);
        paths[5] = buildIndexed(x, y, 8, 9, 0, 11);
    }
}
