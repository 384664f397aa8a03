/*
 * Tiles the unit square with six triangles: four corner triangles outside the diamond through the
 * side midpoints, and that diamond split along x = 0.5 into left and right halves. The order runs
 * down the left column, then the two halves, then down the right column.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class SixPieceShape extends PathShape {

    /**
     * creates the paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[6];
        paths[0] = polygonPath(
                new float[] {0, 0.5f, 0},
                new float[] {0, 0, 0.5f}
        );
        paths[1] = polygonPath(
                new float[] {0, 0.5f, 0},
                new float[] {0.5f, 1, 1}
        );
        paths[2] = polygonPath(
                new float[] {0, 0.5f, 0.5f},
                new float[] {0.5f, 0, 1}
        );
        paths[3] = polygonPath(
                new float[] {0.5f, 1, 0.5f},
                new float[] {0, 0.5f, 1}
        );
        paths[4] = polygonPath(
                new float[] {0.5f, 1, 1},
                new float[] {0, 0, 0.5f}
        );
        paths[5] = polygonPath(
                new float[] {0.5f, 1, 1},
                new float[] {1, 0.5f, 1}
        );
        // Corners move 0.1 outward on both axes, e.g. paths[1] at the bottom-left by (-0.1, 0.1);
        // the diamond halves, slots 2 and 3, get null.
        offsets = new PointF[] {
                new PointF(-0.1f, -0.1f),
                new PointF(-0.1f, 0.1f),
                null,
                null,
                new PointF(0.1f, -0.1f),
                new PointF(0.1f, 0.1f)
        };
    }
}
