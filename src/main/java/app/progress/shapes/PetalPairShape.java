/*
 * Builds two curved pieces that mirror each other across the anti-diagonal, each with its own
 * anchor; isRotating always returns true.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class PetalPairShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        float[] xs = new float[]{0.5f, 0f, 0f, 1f};
        float[] ys = new float[]{0f, 0f, 1f, 0f};

        paths = new Path[2];
        paths[0] = buildCurve(xs, ys, new float[]{0.42f, 0.58f}, new float[]{0f, 1f});
        // Each point (x, y) of path 0 maps to (1 − y, 1 − x) here, so (0.5, 0) becomes (1, 0.5).
        paths[1] = buildCurve(new float[]{1f, 1f, 0f, 1f}, new float[]{0.5f, 1f, 1f, 0f}, new float[]{0.42f, 0.58f}, new float[]{0f, 1f});

        anchors = new PointF[2];

        anchors[0] = new PointF(0f, -0.25f);
        anchors[1] = new PointF(0f, 0.25f);
    }

    @Override
    public boolean isRotating() {
        return true;
    }
}
