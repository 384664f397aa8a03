/*
 * Builds four filled quarter-height parallelograms stacked down the unit square, the same bands as
 * BarsFourShape but with the lean alternation swapped; isFilled reports true.
 */
package app.progress.shapes;

import android.graphics.Path;

public class ChevronPaths extends PathShape {

    /**
     * create the paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[4];
        // Band 0 spans 0.2–1 on its top edge and 0–0.8 on its bottom edge, band 1 the reverse, so
        // the side edges zigzag at y = 0.25, 0.5 and 0.75.
        paths[0] = polygonPath(
                new float[] {0.2f, 1.0f, 0.8f, 0.0f},
                new float[] {0.0f, 0.0f, 0.25f, 0.25f}
        );
        paths[1] = polygonPath(
                new float[] {0.0f, 0.8f, 1.0f, 0.2f},
                new float[] {0.25f, 0.25f, 0.5f, 0.5f}
        );
        paths[2] = polygonPath(
                new float[] {0.2f, 1.0f, 0.8f, 0.0f},
                new float[] {0.5f, 0.5f, 0.75f, 0.75f}
        );
        paths[3] = polygonPath(
                new float[] {0.0f, 0.8f, 1.0f, 0.2f},
                new float[] {0.75f, 0.75f, 1.0f, 1.0f}
        );
    }

    @Override
    public boolean isFilled() {
        return true;
    }
}
