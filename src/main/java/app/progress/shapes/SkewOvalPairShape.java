/*
 * Places two ovals along the anti-diagonal; their x values are OvalPairShape's mirrored as 1 − x
 * (0.32 becomes 0.68). isRotating always returns true.
 */
package app.progress.shapes;

import android.graphics.Path;

public class SkewOvalPairShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        paths = new Path[2];
        paths[0] = buildOval(0.68f, 0.32f, 0.3f);
        paths[1] = buildOval(0.27f, 0.73f, 0.25f);
    }

    @Override
    public boolean isRotating() {
        return true;
    }
}
