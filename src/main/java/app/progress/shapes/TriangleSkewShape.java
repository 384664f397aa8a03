/*
 * Tiles the square with three quadrilaterals that meet at (0.35355, 0.64644), which is
 * TriangleFanShape's shared point with x and y swapped, with anchors for two pieces.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class TriangleSkewShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        float[] xs = new float[]{0f, 1f, 0.35355f, 0f};
        float[] ys = new float[]{0f, 0f, 0.64644f, 0.5f};

        paths = new Path[3];
        paths[0] = buildPolygon(xs, ys);

        xs = new float[]{1f, 1f, 0.5f, 0.35355f};
        ys = new float[]{0f, 1f, 1f, 0.64644f};

        paths[1] = buildPolygon(xs, ys);

        xs = new float[]{0.35355f, 0.5f, 0f, 0f};
        ys = new float[]{0.64644f, 1f, 1f, 0.5f};

        paths[2] = buildPolygon(xs, ys);

        anchors = new PointF[3];

        // anchors[2], for the bottom-left piece, is never set and stays null.
        anchors[0] = new PointF(-0.1f, 0f);
        anchors[1] = new PointF(0f, 0.1f);
    }
}
