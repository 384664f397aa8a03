/*
 * Uses WaveNine's three-by-three cell indexing on a 4x4 vertex table whose two inner rows slope,
 * so cells are skewed quads, not trapezoids.
 */
package app.progress.shapes;

import android.graphics.Path;

public class WaveNineSoft extends PathShape {

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // 4x4 vertex grid, listed row by row
        float[] px = {0, .251f, .597f, 1,
                0, .305f, .643f, 1,
                0, .355f, .693f, 1,
                0, .401f, .748f, 1};
        // The inner rows fall from left to right: row one runs from y = .4 at x = 0 to .252 at x =
        // 1.
        float[] py = {0, 0, 0, 0,
                .4f, .356f, .304f, .252f,
                .746f, .693f, .643f, .595f,
                1, 1, 1, 1};

        paths = new Path[9];

        // The cell in row r and column c uses vertices 4r+c, 4r+c+1, 4r+c+5 and 4r+c+4, as in
        // WaveNine.
        paths[0] = makePath(px, py, 0, 1, 5,  4);
        paths[1] = makePath(px, py, 1, 2, 6,  5);
        paths[2] = makePath(px, py, 2, 3, 7,  6);

        paths[3] = makePath(px, py, 4, 5, 9,  8);
        // Vertices 5, 6, 10 and 9 give (.305, .356), (.643, .304), (.693, .643) and (.355, .693).
        paths[4] = makePath(px, py, 5, 6, 10, 9);
        paths[5] = makePath(px, py, 6, 7, 11, 10);

        paths[6] = makePath(px, py, 8,  9, 13, 12);
        paths[7] = makePath(px, py, 9, 10, 14, 13);
        paths[8] = makePath(px, py, 10, 11, 15, 14);
    }
}
