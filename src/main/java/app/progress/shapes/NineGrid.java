/*
 * Cuts the unit square into nine four-sided pieces whose corners are picked by index from the
 * shared px and py tables, so neighbouring pieces reuse the same vertex values.
 */
package app.progress.shapes;

import android.graphics.Path;

public class NineGrid extends PathShape {

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);

        // vertex coordinates, referenced by index in the paths below
        float[] px = {0, .5f, 1, 1, .333f, .5f, .666f, 0,
                .333f, .666f, 1, .333f, .5f, .666f, 0, .5f};
        // Must keep the same length as px, 16 entries, since every index passed to makePath below
        // reads both arrays.
        float[] py = {0, 0, 0, 1, .333f, .333f, .333f, .5f,
                .5f, .5f, .5f, .666f, .666f, .666f, 1, 1};

        paths = new Path[9];

        // Vertices 0, 1, 5 and 4 give (0, 0), (.5, 0), (.5, .333) and (.333, .333).
        paths[0] = makePath(px, py, 0, 1, 5,  4);
        paths[1] = makePath(px, py, 1, 2, 6,  5 );
        paths[2] = makePath(px, py, 0, 4,  8,  7  );
        // The middle piece: vertices 4, 6, 13 and 11 give the square from (.333, .333) to (.666,
        // .666).
        paths[3] = makePath(px, py, 4, 6, 13, 11);
        paths[4] = makePath(px, py, 6, 2, 10,9);

        paths[5] = makePath(px, py, 7, 8, 11, 14);
        paths[6] = makePath(px, py, 9, 10,3, 13 );
        paths[7] = makePath(px, py, 11,12, 15,14);
        paths[8] = makePath(px, py, 12, 13,  3,15 );
    }
}
