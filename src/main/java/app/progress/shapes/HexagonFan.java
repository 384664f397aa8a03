/*
 * Splits the unit square into six triangles sharing the centre (.5, .5): pieces 1 and 4 span the
 * whole top and bottom edges, while 0, 2, 3 and 5 each take half of a side edge.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class HexagonFan extends PathShape {
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[6];
        paths[0] = makePolygon(
                new float[]{0, .5f,  0},
                new float[]{0, .5f, 0.5f});
        paths[1] = makePolygon(
                new float[]{ 0,  1, .5f},
                new float[]{ 0,  0, .5f});
        paths[2] = makePolygon(
                new float[]{1,  1, .5f},
                new float[]{0, .5f, .5f});
        paths[3] = makePolygon(
                new float[]{ 0, .5f,   0},
                new float[]{.5f, .5f,   1});
        paths[4] = makePolygon(
                new float[]{.5f,  1,  0},
                new float[]{.5f,  1,  1});
        paths[5] = makePolygon(
                new float[]{.5f, 1, 1},
                new float[]{.5f, .5f, 1});
        // Indices 1 and 4 stay null. Left-edge pieces 0 and 3 get x = -.1 and right-edge pieces 2
        // and 5 get x = .1; upper pieces 0 and 2 get y = .1 and lower pieces 3 and 5 get y = -.1.
        points = new PointF[6];
        points[0] = new PointF(-.1f, .1f);
        points[2] = new PointF(.1f, .1f);
        points[3] = new PointF(-.1f, -.1f);
        points[5] = new PointF(.1f, -.1f);
    }

}
