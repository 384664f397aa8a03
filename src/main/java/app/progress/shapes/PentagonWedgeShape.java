/*
 * Tiles the square with two 0.4-sided squares and two pentagons that meet along one diagonal cut;
 * the class does not override isRotating.
 */
package app.progress.shapes;

import android.graphics.Path;

public class PentagonWedgeShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        paths = new Path[4];

        paths[0] = buildPolygon(new float[]{0f, 0.6f, 0.6f, 0.4f, 0f}, new float[]{0f, 0f, 0.4f, 0.6f, 0.6f});

        paths[1] = buildPolygon(new float[]{0.6f, 1f, 1f, 0.6f}, new float[]{0f, 0f, 0.4f, 0.4f});
        paths[2] = buildPolygon(new float[]{0f, 0.4f, 0.4f, 0f}, new float[]{0.6f, 0.6f, 1f, 1f});

        // Shares the cut from (0.6, 0.4) to (0.4, 0.6) with path 0. The four areas add up to 0.34
        // + 0.16 + 0.16 + 0.34 = 1.
        paths[3] = buildPolygon(new float[]{0.6f, 1f, 1f, 0.4f, 0.4f}, new float[]{0.4f, 0.4f, 1f, 1f, 0.6f});
    }
}
