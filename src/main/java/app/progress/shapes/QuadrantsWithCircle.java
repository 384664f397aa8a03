/*
 * Divides the unit square into four equal quadrants, ordered top-left, top-right, bottom-left,
 * bottom-right, and adds a centred circle of radius 0.25 as a fifth path overlapping all four.
 */
package app.progress.shapes;

import android.graphics.Path;

public class QuadrantsWithCircle extends PathShape {

    /**
     * create the paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[5];
        paths[0] = polygonPath(
                new float[] {0.0f, 0.5f, 0.5f, 0.0f},
                new float[] {0.0f, 0.0f, 0.5f, 0.5f}
        );
        paths[1] = polygonPath(
                new float[] {0.5f, 1, 1, 0.5f},
                new float[] {0, 0, 0.5f, 0.5f}
        );
        paths[2] = polygonPath(
                new float[] {0, 0.5f, 0.5f, 0},
                new float[] {0.5f, 0.5f, 1, 1}
        );
        paths[3] = polygonPath(
                new float[] {0.5f, 1, 1, 0.5f},
                new float[] {0.5f, 0.5f, 1, 1}
        );
        // No offsets array is assigned here, unlike the split shapes that pair each piece with an
        // offset.
        paths[4] = circlePath(0.5f, 0.5f, 0.25f);
    }
}
