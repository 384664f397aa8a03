/*
 * TriangleArrow with x and y swapped: the same three pieces, in the same order, placed across the
 * square instead of down it.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class TriangleBar extends PathShape {
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[3];
        // The corners (0, .5), (1, 0) and (0, 0) are TriangleArrow paths[0]'s corners with each x
        // and y exchanged.
        paths[0] = makePolygon(
                new float[]{0,  1, 0},
                new float[]{.5f, 0, 0});
        paths[1] = makePolygon(
                new float[]{ 0,  1, 1, 0 },
                new float[]{ .5f, 0, .5f, 1 });
        paths[2] = makePolygon(
                new float[]{0,  1, 1},
                new float[]{1, .5f, 1});
        // Index 1 stays null; (-.25, -.1) is TriangleArrow's (-.1, -.25) with x and y swapped.
        points = new PointF[3];
        points[0] = new PointF(-.25f, -.1f);
        points[2] = new PointF(.25f, .1f);
    }

}
