/*
 * Splits the unit square into eight four-sided cells, two per quarter-height band. The cells are
 * built from shared x/y tables of 18 points that segmentPath reads by index.
 */
package app.progress.shapes;

import android.graphics.Path;

public class SpinnerSegments extends PathShape {

    /**
     * creates the paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        float[] x = {
                0.0f, 0.55f, 1.0f, 0.0f, 0.45f,
                0.475f, 1.0f, 0.0f, 0.55f, 0.575f,
                1.0f, 0.0f, 0.45f, 0.475f, 1.0f,
                0.0f, 0.575f, 1.0f
        };
        float[] y = {
                0.0f, 0.0f, 0.0f, 0.25f, 0.25f,
                0.25f, 0.25f, 0.5f, 0.5f, 0.5f,
                0.5f, 0.75f, 0.75f, 0.75f, 0.75f,
                1.0f, 1.0f, 1.0f
        };
        paths = new Path[8];
        // Indices go top-left, top-right, bottom-right, bottom-left: (0,0), (0.55,0), (0.45,0.25),
        // (0,0.25). Inner rows hold two divider points, e.g. at y = 0.25 band 0 ends at x 0.45
        // (index 4) while band 1 starts at 0.475 (index 5).
        paths[0] = segmentPath(x, y, 0, 1, 4, 3);
        paths[1] = segmentPath(x, y, 1, 2, 6, 4);
        paths[2] = segmentPath(x, y, 3, 5, 9, 7);
        paths[3] = segmentPath(x, y, 5, 6, 10, 9);
        paths[4] = segmentPath(x, y, 7, 8, 12, 11);
        paths[5] = segmentPath(x, y, 8, 10, 14, 12);
        paths[6] = segmentPath(x, y, 11, 13, 16, 15);
        paths[7] = segmentPath(x, y, 13, 14, 17, 16);
    }
}
