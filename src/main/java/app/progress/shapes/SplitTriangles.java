/*
 * Splits the unit square into top and bottom halves along y = 0.5 and adds a centred circle of
 * radius 0.25, with an offsets entry per path in the same order.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class SplitTriangles extends PathShape {

    /**
     * creates the paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[3];
        paths[0] = polygonPath(
                new float[] {0.0f, 1.0f, 1.0f, 0.0f},
                new float[] {0.0f, 0.0f, 0.5f, 0.5f}
        );
        paths[1] = polygonPath(
                new float[] {0.0f, 1.0f, 1.0f, 0.0f},
                new float[] {1.0f, 1.0f, 0.5f, 0.5f}
        );
        paths[2] = circlePath(0.5f, 0.5f, 0.25f);
        // The halves move 0.1 up and down, away from the split; the circle's entry is null.
        offsets = new PointF[] {
                new PointF(0f, -0.1f),
                new PointF(0f, 0.1f),
                null
        };
    }
}
