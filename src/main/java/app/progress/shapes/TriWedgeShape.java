/*
 * Tiles the square with a top triangle, a middle parallelogram and a bottom triangle (areas 0.25,
 * 0.5 and 0.25), with anchors for the two outer pieces.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class TriWedgeShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        paths = new Path[3];
        float[] xs = new float[]{0f, 1f, 1f};
        float[] ys = new float[]{0f, 0f, 0.5f};

        paths[0] = buildPolygon(xs, ys);

        xs = new float[]{0f, 1f, 1f, 0f};
        ys = new float[]{0f, 0.5f, 1f, 0.5f};

        paths[1] = buildPolygon(xs, ys);

        xs = new float[]{0f, 1f, 0f};
        ys = new float[]{0.5f, 1f, 1f};

        paths[2] = buildPolygon(xs, ys);

        anchors = new PointF[3];

        // Anchor 2 is anchor 0 negated. Index 1 is never set, so it stays null.
        anchors[0] = new PointF(0.25f, -0.1f);
        anchors[2] = new PointF(-0.25f, 0.1f);
    }
}
