/*
 * Stacks an upright rectangle over a parallelogram that slants left; isRotating always returns
 * true.
 */
package app.progress.shapes;

import android.graphics.Path;

public class SlantedFanShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        paths = new Path[2];
        paths[0] = buildPolygon(new float[]{0.2f, 1f, 1f, 0.2f}, new float[]{0f, 0f, 0.6f, 0.6f});
        // Shares the edge y = 0.6, from x 0.2 to 1, with path 0.
        paths[1] = buildPolygon(new float[]{0.2f, 1f, 0.8f, 0f}, new float[]{0.6f, 0.6f, 1f, 1f});
    }

    @Override
    public boolean isRotating() {
        return true;
    }
}
