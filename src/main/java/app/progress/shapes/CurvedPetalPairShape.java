/*
 * Builds two curved pieces that mirror each other across the main diagonal, with one anchor per
 * path by index; isRotating always returns true.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class CurvedPetalPairShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        float[] xs = new float[]{0.5f, 1f, 1f, 0f};
        float[] ys = new float[]{0f, 0f, 1f, 0f};

        paths = new Path[2];
        paths[0] = buildCurve(xs, ys, new float[]{0.42f, 0.58f}, new float[]{0f, 1f});
        // Path 0's point lists with x and y swapped, so (0.5, 0) becomes (0, 0.5). This reflects
        // path 0 across the line x = y.
        paths[1] = buildCurve(new float[]{0f, 0f, 1f, 0f}, new float[]{0.5f, 1f, 1f, 0f}, new float[]{0.42f, 0.58f}, new float[]{0f, 1f});

        anchors = new PointF[2];

        anchors[0] = new PointF(0f, -0.25f);
        anchors[1] = new PointF(0f, 0.25f);
    }

    @Override
    public boolean isRotating() {
        return true;
    }
}
