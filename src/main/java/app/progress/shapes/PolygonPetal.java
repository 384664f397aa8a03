/*
 * Builds the same four curved pinwheel pieces as PetalShape, scaled by hand with w and h, but
 * covers the centre with a starPath piece instead of a diamond. Offsets pair with paths by index.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class PolygonPetal extends PathShape {

    /**
     * create the petals
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[5];
        Path path1 = new Path(); // top
        path1.moveTo(w * 0.5f, h * 0.5f);
        path1.quadTo(
                w * 0.9f, h * 0.4f,
                w * 1.0f, h * 0.0f
        );
        path1.lineTo(
                w * 0.0f, h * 0.0f
        );
        path1.quadTo(
                w * 0.4f, h * 0.1f,
                w * 0.5f, h * 0.5f
        );
        path1.close();
        paths[0] = path1;
        Path path2 = new Path(); // left
        path2.moveTo(w * 0.5f, h * 0.5f);
        // This curve ends at corner (0, 0) through control point (0.4, 0.1), the same curve that
        // closes the top piece, so the two pieces share an exact edge.
        path2.quadTo(
                w * 0.4f, h * 0.1f,
                w * 0.0f, h * 0.0f
        );
        path2.lineTo(
                w * 0.0f, h * 1.0f
        );
        path2.quadTo(
                w * 0.1f, h * 0.6f,
                w * 0.5f, h * 0.5f
        );
        path2.close();
        paths[1] = path2;
        Path path3 = new Path(); // bottom
        path3.moveTo(w * 0.5f, h * 0.5f);
        path3.quadTo(
                w * 0.1f, h * 0.6f,
                w * 0.0f, h * 1.0f
        );
        path3.lineTo(
                w * 1.0f, h * 1.0f
        );
        path3.quadTo(
                w * 0.6f, h * 0.9f,
                w * 0.5f, h * 0.5f
        );
        path3.close();
        paths[2] = path3;
        Path path4 = new Path(); // right
        path4.moveTo(w * 0.5f, h * 0.5f);
        path4.quadTo(
                w * 0.6f, h * 0.9f,
                w * 1.0f, h * 1.0f
        );
        path4.lineTo(
                w * 1.0f, h * 0.0f
        );
        path4.quadTo(
                w * 0.9f, h * 0.4f,
                w * 0.5f, h * 0.5f
        );
        path4.close();
        paths[3] = path4;
        // Its first two arguments repeat the (0.5, 0.5) point where all four pieces meet.
        paths[4] = starPath(0.5f, 0.5f, 0.28f, 0.23f, 8);
        // Top, left, bottom and right pieces shift 0.1 outward in that order, e.g. the left piece
        // by (-0.1, 0); the star's entry is null.
        offsets = new PointF[] {
                new PointF(0f, -0.1f),
                new PointF(-0.1f, 0f),
                new PointF(0f, 0.1f),
                new PointF(0.1f, 0f),
                null
        };
    }
}
