/*
 * Splits the square into three vertical bands whose borders bend right to a point at y = 0.5; the
 * class does not override isRotating.
 */
package app.progress.shapes;

import android.graphics.Path;

public class ZigzagShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        paths = new Path[3];
        paths[0] = buildPolygon(new float[]{0f, 0.3f, 0.4f, 0.3f, 0f}, new float[]{0f, 0f, 0.5f, 1f, 1f});
        // Traces both borders: right along the top, down through (0.7, 0.5), then back up through
        // (0.4, 0.5).
        paths[1] = buildPolygon(new float[]{0.3f, 0.6f, 0.7f, 0.6f, 0.3f, 0.4f}, new float[]{0f, 0f, 0.5f, 1f, 1f, 0.5f});
        paths[2] = buildPolygon(new float[]{0.6f, 1f, 1f, 0.6f, 0.7f}, new float[]{0f, 0f, 1f, 1f, 0.5f});
    }
}
