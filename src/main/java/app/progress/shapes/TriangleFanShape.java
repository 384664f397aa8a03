/*
 * Tiles the square with three quadrilaterals, each starting at the shared point (0.64644,
 * 0.35355), with anchors for the first two.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class TriangleFanShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        float[] xs = new float[]{0.64644f, 0.5f, 0f, 0f};
        float[] ys = new float[]{0.35355f, 0f, 0f, 1f};

        paths = new Path[3];
        paths[0] = buildPolygon(xs, ys);

        xs = new float[]{0.64644f, 1f, 1f, 0f};
        ys = new float[]{0.35355f, 0.5f, 1f, 1f};

        paths[1] = buildPolygon(xs, ys);

        xs = new float[]{0.64644f, 0.5f, 1f, 1f};
        ys = new float[]{0.35355f, 0f, 0f, 0.5f};

        paths[2] = buildPolygon(xs, ys);

        anchors = new PointF[3];

        // Only two anchors are set, so anchors[2], for the top-right piece, stays null.
        anchors[0] = new PointF(0f, -0.1f);
        anchors[1] = new PointF(0.1f, 0f);
    }
}
