/*
 * Splits the unit square into eight four-sided cells, two per band. The cells come from 15 shared
 * points laid out as five rows of left, divider and right points, which segmentPath reads by
 * index.
 */
package app.progress.shapes;

import android.graphics.Path;

public class WaveSegments extends PathShape {

    /**
     * creates the paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        float[] x = {
                0.0f, 0.437f, 1.0f, 0.0f, 0.427f,
                1.0f, 0.0f, 0.523f, 1.0f, 0.0f,
                0.569f, 1.0f, 0.0f, 0.609f, 1.0f
        };
        float[] y = {
                0.0f, 0.0f, 0.0f, 0.257f, 0.227f,
                0.191f, 0.451f, 0.496f, 0.537f, 0.79f,
                0.759f, 0.734f, 1.0f, 1.0f, 1.0f
        };
        paths = new Path[8];
        // Adjacent bands reuse the same row indices, so cells meet without gaps; inner rows are
        // not level, e.g. row 1 goes from y 0.257 at the left to 0.191 at the right, which bends
        // each band.
        paths[0] = segmentPath(x, y, 0, 1, 4, 3);
        paths[1] = segmentPath(x, y, 1, 2, 5, 4);
        paths[2] = segmentPath(x, y, 3, 4, 7, 6);
        paths[3] = segmentPath(x, y, 4, 5, 8, 7);
        paths[4] = segmentPath(x, y, 6, 7, 10, 9);
        paths[5] = segmentPath(x, y, 7, 8, 11, 10);
        paths[6] = segmentPath(x, y, 9, 10, 13, 12);
        paths[7] = segmentPath(x, y, 10, 11, 14, 13);
    }
}
