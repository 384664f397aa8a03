/*
 * Splits the unit square into four pieces: two five-sided polygons from polygonPath and two
 * arcPath pieces. A fresh four-slot paths array is built on every createPaths call.
 */
package app.progress.shapes;

import android.graphics.Path;

public class ArcAndQuarters extends PathShape {

    /**
     * create the paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[4];
        // 0.35355 is 0.5·cos 45°, so (0.35355, 0.35355) lies 0.5 from corner (0, 0), and (0.64644,
        // 0.64644) lies 0.5 from corner (1, 1).
        paths[0] = polygonPath(
                new float[] {0.5f, 1, 1, 0.64644f, 0.35355f},
                new float[] {0, 0, 0.5f, 0.64644f, 0.35355f}
        );
        paths[1] = polygonPath(
                new float[] {0, 0.35355f, 0.64644f, 0.5f, 0},
                new float[] {0.5f, 0.35355f, 0.64644f, 1, 1}
        );
        paths[2] = arcPath(0.5f, 0.0f, 0.0f, 0.0f, 0.5f, 90.0f, -90.0f);
        paths[3] = arcPath(1.0f, 0.5f, 1.0f, 1.0f, 0.5f, 180.0f, 90.0f);
    }
}
