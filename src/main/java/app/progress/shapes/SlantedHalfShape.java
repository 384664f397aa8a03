/*
 * Two parallelograms reflected about y = 0.5 form a chevron that points right; isRotating always
 * returns true.
 */
package app.progress.shapes;

import android.graphics.Path;

public class SlantedHalfShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        paths = new Path[2];
        paths[0] = buildPolygon(new float[]{0f, 0.8f, 1f, 0.2f}, new float[]{0f, 0f, 0.5f, 0.5f});
        // Shares the edge y = 0.5, from x 0.2 to 1, with path 0.
        paths[1] = buildPolygon(new float[]{0.2f, 1f, 0.8f, 0f}, new float[]{0.5f, 0.5f, 1f, 1f});
    }

    @Override
    public boolean isRotating() {
        return true;
    }
}
