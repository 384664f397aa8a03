/*
 * Splits the unit square into six triangles that all share the centre vertex (.5, .5), with
 * indices 0 to 2 on the left half and 3 to 5 on the right, and gives four of them an offset in
 * points.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class HexagonCross extends PathShape {
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[6];
        paths[0] = makePolygon(
                new float[]{0, .5f, .5f},
                new float[]{0, 0, .5f});
        paths[1] = makePolygon(
                new float[]{0, .5f, 0},
                new float[]{0, .5f, 1});
        paths[2] = makePolygon(
                new float[]{0, .5f, .5f},
                new float[]{1,  .5f, 1});
        paths[3] = makePolygon(
                new float[]{.5f, 1,  .5f},
                new float[]{0, 0, .5f});
        paths[4] = makePolygon(
                new float[]{.5f, 1, 1},
                new float[]{.5f, 0, 1});
        paths[5] = makePolygon(
                new float[]{.5f, 1, .5f},
                new float[]{.5f, 1, 1});
        // Indices 1 and 4 are never assigned and stay null. Left pieces 0 and 2 get x = .1 and
        // right pieces 3 and 5 get x = -.1; top pieces 0 and 3 get y = -.1 and bottom pieces 2 and
        // 5 get y = .1.
        points = new PointF[6];
        points[0] = new PointF(.1f, -.1f);
        points[3] = new PointF(-.1f, -.1f);
        points[2] = new PointF(.1f, .1f);
        points[5] = new PointF(-.1f, .1f);
    }
}
