/*
 * Splits the unit square along its anti-diagonal into two triangles and adds a centred circle,
 * giving each path an offsets entry at the same index.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class DiagonalSplitShape extends PathShape {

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
                new float[] {0, 1, 0},
                new float[] {0, 0, 1}
        );
        paths[1] = polygonPath(
                new float[] {1, 1, 0},
                new float[] {1, 0, 1}
        );
        paths[2] = circlePath(0.5f, 0.5f, 0.25f);
        // Each triangle's offset points outward along the diagonal by 0.25 in x and y; the
        // circle's entry is null.
        offsets = new PointF[] {
                new PointF(-0.25f, -0.25f),
                new PointF(0.25f, 0.25f),
                null
        };
    }
}
