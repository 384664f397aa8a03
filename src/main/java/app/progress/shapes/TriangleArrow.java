/*
 * Tiles the square with a left triangle, a middle parallelogram and a right triangle, and sets
 * offsets for the two triangles only.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class TriangleArrow extends PathShape {
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[3];
        paths[0] = makePolygon(
                new float[]{0,  .5f, 0},
                new float[]{0, 0, 1});
        // Corners (.5, 0), (1, 0), (.5, 1) and (0, 1); it shares one diagonal edge with each
        // triangle.
        paths[1] = makePolygon(
                new float[]{.5f,  1, .5f, 0 },
                new float[]{ 0, 0, 1, 1 });
        paths[2] = makePolygon(
                new float[]{1,  1, .5f},
                new float[]{0, 1, 1});
        // Index 1 stays null; the triangles get equal and opposite offsets, (-.1, -.25) and (.1,
        // .25).
        points = new PointF[3];
        points[0] = new PointF(-.1f, -.25f);
        points[2] = new PointF(.1f, .25f);
    }

}
