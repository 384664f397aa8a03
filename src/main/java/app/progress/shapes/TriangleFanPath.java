/*
 * Tiles the unit square with four pieces that all touch the short centre segment from (0.4, 0.5)
 * to (0.6, 0.5). Top and bottom trapezoids reach the full top and bottom edges, and left and right
 * triangles reach the side edges.
 */
package app.progress.shapes;

import android.graphics.Path;

public class TriangleFanPath extends PathShape {

    /**
     * create the paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[4];
        paths[0] = polygonPath(
                new float[] {0.0f, 1.0f, 0.6f, 0.4f},
                new float[] {0.0f, 0.0f, 0.5f, 0.5f}
        );
        paths[1] = polygonPath(
                new float[] {0, 0.4f, 0},
                new float[] {0, 0.5f, 1}
        );
        paths[2] = polygonPath(
                new float[] {0, 0.4f, 0.6f, 1},
                new float[] {1, 0.5f, 0.5f, 1}
        );
        paths[3] = polygonPath(
                new float[] {0.6f, 1, 1},
                new float[] {0.5f, 0, 1}
        );
    }
}
