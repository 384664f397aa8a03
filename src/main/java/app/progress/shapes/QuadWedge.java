/*
 * Divides the square into four quadrilaterals that all meet at (.5, .5), each touching the border
 * at the points (.3, 0), (1, .3), (.7, 1) and (0, .7).
 */
package app.progress.shapes;

import android.graphics.Path;

public class QuadWedge extends PathShape {
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[4];

        // Corners (0, 0), (.3, 0), (.5, .5) and (0, .7); the edge from (.3, 0) to the centre is
        // shared with paths[1].
        paths[0] = makePolygon(
        new float[]{0, .3f, .5f, 0},
        new float[]{0, 0, .5f, .7f});

        paths[1] = makePolygon(
        new float[]{.3f, 1, 1, .5f},
        new float[]{0,0,  .3f, .5f});

        paths[2] = makePolygon(
        new float[]{0,.5f, .7f, 0},
        new float[]{.7f, .5f,1, 1});

        paths[3] = makePolygon(
        new float[]{.5f, 1, 1, .7f},
        new float[]{.5f, .3f,1, 1});
    }
}
