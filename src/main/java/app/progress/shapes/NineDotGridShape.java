/*
 * Places nine squares of size 0.2 along both diagonals of the square; isRotating always returns
 * true.
 */
package app.progress.shapes;

import android.graphics.Path;

public class NineDotGridShape extends PathShape {

    @Override
    public void buildPaths(int width, int height) {
        super.buildPaths(width, height);

        float size = 0.2f;

        paths = new Path[9];

        // Path order: the top-left corner and its inner neighbour, the same pair on the top right,
        // the centre at index 4, the two inner lower cells, then the two bottom corners.
        paths[0] = buildSquare(0f, 0f, size);
        paths[1] = buildSquare(0.2f, 0.2f, size);

        paths[2] = buildSquare(0.8f, 0f, size);
        paths[3] = buildSquare(0.6f, 0.2f, size);

        paths[4] = buildSquare(0.4f, 0.4f, size);

        paths[5] = buildSquare(0.2f, 0.6f, size);
        paths[6] = buildSquare(0.6f, 0.6f, size);

        paths[7] = buildSquare(0f, 0.8f, size);
        paths[8] = buildSquare(0.8f, 0.8f, size);
    }

    @Override
    public boolean isRotating() {
        return true;
    }
}
