/*
 * Splits the square along the diagonal from (0, 0) to (1, 1) into two triangles and adds a third
 * piece from makeCircle.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class TriangleWedge extends PathShape {
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[3];
        paths[0] = makePolygon(
                new float[]{1,  1, 0},
                new float[]{0, 1, 0});
        paths[1] = makePolygon(
                new float[]{0,  1, 0},
                new float[]{1, 1, 0});
        // The arguments (.5, .5) are the midpoint of the shared diagonal.
        paths[2] = makeCircle(0.5f,0.5f,0.25f);
        // Index 2 stays null. The two offsets are equal and opposite and both perpendicular to the
        // diagonal, since (.25, -.25) has zero dot product with (1, 1).
        points = new PointF[3];
        points[0] = new PointF(.25f, -.25f);
        points[1] = new PointF(-.25f, .25f);
    }

}
