/*
 * Tiles the unit square with six triangles: four corner triangles cut off by the diamond through
 * the side midpoints, plus that diamond split along y = 0.5 into upper and lower halves. Offsets
 * line up with paths by index.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class HexSplitShapes extends PathShape {

    /**
     * create the paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[6];
        paths[0] = polygonPath(
                new float[] {0.0f, 0.5f, 0},
                new float[] {0.0f, 0.0f, 0.5f}
        );
        paths[1] = polygonPath(
                new float[] {0.5f, 1, 1},
                new float[] {0.0f, 0.0f, 0.5f}
        );
        paths[2] = polygonPath(
                new float[] {0, 0.5f, 1},
                new float[] {0.5f, 0, 0.5f}
        );
        paths[3] = polygonPath(
                new float[] {0.0f, 0.5f, 0},
                new float[] {0.5f, 1, 1}
        );
        paths[4] = polygonPath(
                new float[] {0, 1, 0.5f},
                new float[] {0.5f, 0.5f, 1}
        );
        paths[5] = polygonPath(
                new float[] {0.5f, 1, 1},
                new float[] {1, 0.5f, 1}
        );
        // Corner triangles shift 0.1 outward on both axes, e.g. paths[0] at the top-left gets
        // (-0.1, -0.1); the two diamond halves, slots 2 and 4, get null.
        offsets = new PointF[] {
                new PointF(-0.1f, -0.1f),
                new PointF(0.1f, -0.1f),
                null,
                new PointF(-0.1f, 0.1f),
                null,
                new PointF(0.1f, 0.1f)
        };
    }
}
