/*
 * Places two ovals along the main diagonal; the lower-right one gets a smaller third argument.
 * isRotating always returns true.
 */
package app.progress.shapes;

import android.graphics.Path;

public class OvalPairShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        paths = new Path[2];
        paths[0] = buildOval(0.32f, 0.32f, 0.3f);
        paths[1] = buildOval(0.73f, 0.73f, 0.25f);
    }

    @Override
    public boolean isRotating() {
        return true;
    }
}
