/*
 * Splits the square into six pieces of four to eight corners, each a run of indices into the
 * shared px and py tables.
 */
package app.progress.shapes;

import android.graphics.Path;

public class SixPetal extends PathShape {

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // vertex coordinates, referenced by index in the paths below
        float[] px = {0, .556f, 1, 0, .666f, 1, .556f, .556f,
                0, .666f, .894f, .894f, 1, 0, .558f, 1};
        float[] py = {0, 0, 0, .222f, .217f, .19f, .388f, .61f,
                .776f, .778f, .165f, .834f, .8f, 1, 1, 1};

        // Every index used below is under 16, the length of both px and py.
        paths = new Path[6];

        paths[0] = makePath(px, py, 0, 1, 4,  6,3);
        paths[1] = makePath(px, py, 1, 4, 10,  5,    2);

        // Vertices 3, 6, 7 and 8 give (0, .222), (.556, .388), (.556, .61) and (0, .776).
        paths[2] = makePath(px, py, 3,  6,7,  8 );

        // The largest piece, with eight vertices, shares vertices 4 and 6 with paths[0], 10 and 5
        // with paths[1], and 7 and 9 with paths[4].
        paths[3] = makePath(px, py, 5, 10,  4,6,   7, 9, 11, 12);
        paths[4] = makePath(px, py, 8, 7, 9,14, 13);
        paths[5] = makePath(px, py, 9,11, 12,15, 14);

    }
}
