/*
 * Stacks three full-width bands that tile the square; the class does not override isRotating.
 */
package app.progress.shapes;

import android.graphics.Path;

public class PentagonArrowShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        paths = new Path[3];
        paths[0] = buildPolygon(new float[]{0f, 1f, 1f, 0.5f, 0f}, new float[]{0f, 0f, 0.3f, 0.4f, 0.3f});

        // The middle band's edges dip from 0.3 to 0.4 and from 0.6 to 0.7 at x = 0.5. These match
        // the edges of the bands above and below.
        float[] xs = new float[]{0f, 0.5f, 1f, 1f, 0.5f, 0f};
        float[] ys = new float[]{0.3f, 0.4f, 0.3f, 0.6f, 0.7f, 0.6f};

        paths[1] = buildPolygon(xs, ys);

        paths[2] = buildPolygon(new float[]{0f, 0.5f, 1f, 1f, 0f}, new float[]{0.6f, 0.7f, 0.6f, 1f, 1f});
    }
}
