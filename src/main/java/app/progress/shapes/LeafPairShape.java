/*
 * Builds left and right curved halves that are mirror images about x = 0.5, each with its own
 * anchor; isRotating always returns true.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class LeafPairShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        float[] xs = new float[]{0.5f, 0f, 0f, 0.5f, 0.5f};
        float[] ys = new float[]{0f, 0f, 1f, 1f, 0f};

        paths = new Path[2];
        paths[0] = buildCurve(xs, ys, new float[]{0.2f, 0.8f}, new float[]{0.5f, 0.5f});
        paths[1] = buildCurve(new float[]{0.5f, 1f, 1f, 0.5f, 0.5f}, new float[]{0f, 0f, 1f, 1f, 0f}, new float[]{0.2f, 0.8f}, new float[]{0.5f, 0.5f});

        anchors = new PointF[2];

        // Each anchor points toward its own half: negative x for the left piece and positive x for
        // the right piece.
        anchors[0] = new PointF(-0.15f, 0f);
        anchors[1] = new PointF(0.15f, 0f);
    }

    @Override
    public boolean isRotating() {
        return true;
    }
}
