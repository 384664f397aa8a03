/*
 * Builds a pinwheel of four curved pieces meeting at the centre, drawn directly in pixels by
 * scaling fractions by w and h, plus a diamond over the centre from polygonPath. Each piece runs
 * from the centre along a quadratic curve to a corner, straight along one side, then back by
 * another curve.
 */
package app.progress.shapes;

import android.graphics.Path;
import android.graphics.PointF;

public class PetalShape extends PathShape {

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
        // For w = 200 and h = 100 this starts at (100, 50), and the first curve ends at corner
        // (200, 0) with control point (180, 40).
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
        // This curve reuses control point (0.4, 0.1) from the top piece's closing curve, run the
        // other way, so neighbouring pieces share an exact boundary with no gap or overlap; the
        // same pairing holds all the way round.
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
        float[] x = {0.5f, 0.8f, 0.5f, 0.2f};
        float[] y = {0.2f, 0.5f, 0.8f, 0.5f};
        paths[4] = polygonPath(x, y);
        // Top, left, bottom and right pieces move 0.1 outward from the centre in that order; the
        // diamond's entry is null.
        offsets = new PointF[] {
                new PointF(0f, -0.1f),
                new PointF(-0.1f, 0f),
                new PointF(0f, 0.1f),
                new PointF(0.1f, 0f),
                null
        };
    }
}
