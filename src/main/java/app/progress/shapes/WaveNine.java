/*
 * Splits the square into a three-by-three grid of quads over a 4x4 vertex table whose inner
 * columns narrow from top to bottom, giving trapezoid cells.
 */
package app.progress.shapes;

import android.graphics.Path;

public class WaveNine extends PathShape {

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // 4x4 vertex grid, listed row by row
        float[] px = {0, .165f, .835f, 1,
                0, .25f, .75f, 1,
                0, .333f, .666f, 1,
                0, .417f, .583f, 1};
        // Rows sit at y = 0, .333, .666 and 1; each row keeps its x values from px.
        float[] py = {0, 0, 0, 0,
                .333f, .333f, .333f, .333f,
                .666f, .666f, .666f, .666f,
                1, 1, 1, 1};

        paths = new Path[9];

        // The cell in row r and column c uses vertices 4r+c, 4r+c+1, 4r+c+5 and 4r+c+4, in that
        // order around the cell.
        paths[0] = makePath(px, py, 0, 1, 5,  4);
        paths[1] = makePath(px, py, 1, 2, 6,  5);
        paths[2] = makePath(px, py, 2, 3, 7,  6);

        paths[3] = makePath(px, py, 4, 5, 9,  8);
        // With r = 1 and c = 1 this gives 5, 6, 10 and 9: (.25, .333), (.75, .333), (.666, .666)
        // and (.333, .666).
        paths[4] = makePath(px, py, 5, 6, 10, 9);
        paths[5] = makePath(px, py, 6, 7, 11, 10);

        paths[6] = makePath(px, py, 8,  9, 13, 12);
        paths[7] = makePath(px, py, 9, 10, 14, 13);
        paths[8] = makePath(px, py, 10, 11, 15, 14);
    }
}
