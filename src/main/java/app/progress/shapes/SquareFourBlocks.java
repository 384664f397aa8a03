/*
 * Builds four filled quarter-width vertical parallelograms whose slopes are the mirror image of
 * SquareBlocksAlt's strips; isFilled reports true.
 */
package app.progress.shapes;

import android.graphics.Path;

public class SquareFourBlocks extends PathShape {

    /**
     * create the block paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[4];
        float[] x = {0.0f, 0.25f, 0.25f, 0.0f};
        float[] y = {0.0f, 0.2f, 1.0f, 0.8f};
        // Strip 0 drops from y 0 to 0.2 along its top and from 0.8 to 1 along its bottom; the next
        // strip slopes the other way, so adjacent strips share the vertical edge between y = 0.2
        // and 1.
        paths[0] = polygonPath(x, y);
        float[] x2 = {0.25f, 0.5f, 0.5f, 0.25f};
        float[] y2 = {0.2f, 0.0f, 0.8f, 1.0f};
        paths[1] = polygonPath(x2, y2);
        float[] x3 = {0.5f, 0.75f, 0.75f, 0.5f};
        float[] y3 = {0.0f, 0.2f, 1.0f, 0.8f};
        paths[2] = polygonPath(x3, y3);
        float[] x4 = {0.75f, 1.0f, 1.0f, 0.75f};
        float[] y4 = {0.2f, 0.0f, 0.8f, 1.0f};
        paths[3] = polygonPath(x4, y4);
    }

    @Override
    public boolean isFilled() {
        return true;
    }

}
