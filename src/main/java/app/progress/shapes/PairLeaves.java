/*
 * Builds two makeBlend pieces, the upper and lower halves of the unit square, over one shared pair
 * of points, and pushes them apart with vertical offsets.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class PairLeaves extends PathShape {

    @Override
    public boolean isLooped() {
        return true;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[2];

        // Both calls receive these same pairs, (.5, .2) and (.5, .8), so the two pieces differ
        // only in their outlines.
        float fcx[] = {.5f, .5f};
        float fcy[] = {.2f, .8f};

        // Outline of the upper half, five points with the last repeating the first, (0, .5).
        paths[0] = makeBlend(
                new float[]{0, 0, 1, 1, 0}, new float[]{.5f, 0, 0, .5f, .5f},
                fcx, fcy);

        // lower half, mirrored vertically
        paths[1] = makeBlend(
                new float[]{0, 0, 1, 1, 0}, new float[]{.5f, 1, 1, .5f, .5f},
                fcx, fcy);
        // Equal and opposite vertical offsets: piece 0 gets y = -.15 and piece 1 gets y = .15.
        points = new PointF[2];
        points[0] = new PointF(0, -.15f);
        points[1] = new PointF(0, .15f);
    }

}
