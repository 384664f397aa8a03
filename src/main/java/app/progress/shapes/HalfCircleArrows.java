/*
 * Splits the unit square into left and right halves with polygonPath and adds a centred circle of
 * radius 0.25, giving each path an offsets entry at the same index.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class HalfCircleArrows extends PathShape {

    /**
     * create the paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[3];
        paths[0] = polygonPath(
                new float[] {0.0f, 0.5f, 0.5f, 0.0f},
                new float[] {0.0f, 0.0f, 1.0f, 1.0f}
        );
        paths[1] = polygonPath(
                new float[] {1, 1, 0.5f, 0.5f},
                new float[] {0, 1, 1, 0}
        );
        paths[2] = circlePath(0.5f, 0.5f, 0.25f);
        // The halves get ±0.1 horizontal offsets away from the centre line; the circle gets null.
        offsets = new PointF[] {
                new PointF(-0.1f, 0f),
                new PointF(0.1f, 0f),
                null
        };
    }
}
