/*
 * Splits the ellipse inscribed in the view's box into left and right closed halves; isRotating
 * always returns true.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.RectF;

public class ArcPairShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        paths = new Path[2];

        RectF rect = new RectF(0f, 0f, width, height);

        Path path0 = new Path();
        // The arc starts at 90 degrees (6 o'clock) and sweeps 180 degrees clockwise through 9
        // o'clock, which gives the left half. A start of 270 gives the right half.
        path0.addArc(rect, 90f, 180f);
        path0.close();

        paths[0] = path0;

        Path path1 = new Path();
        path1.addArc(rect, 270f, 180f);
        path1.close();

        paths[1] = path1;
    }

    @Override
    public boolean isRotating() {
        return true;
    }
}
