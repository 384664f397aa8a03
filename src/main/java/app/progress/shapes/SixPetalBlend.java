/*
 * Splits the square into six pieces from the shared px and py tables: five along the border and
 * one ten-vertex piece between them.
 */
package app.progress.shapes;

import android.graphics.Path;

public class SixPetalBlend extends PathShape {

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // vertex coordinates, referenced by index in the paths below
        float[] px = {0, .5f, 1, 0, .322f, .668f, 1, .282f, .72f, 0, .176f, .5f, .828f, 1};
        float[] py = {0, 0, 0, .369f, .31f, .31f, .369f, .574f, .574f, 1, 1, .765f, 1, 1};

        // Every index used below is under 14, the length of both px and py.
        paths = new Path[6];

        paths[0] = makePath(px, py, 0, 1, 4,  3);
        paths[1] = makePath(px, py, 1, 5,  6,     2);

        paths[2] = makePath(px, py, 3,  7,10, 9);

        paths[3] = makePath(px, py, 8, 6, 13,   12);
        // A triangle: vertices 11, 12 and 10 give (.5, .765), (.828, 1) and (.176, 1).
        paths[4] = makePath(px, py, 11, 12,    10);

        // Each vertex listed here also appears in at least one of paths[0] to paths[4].
        paths[5] = makePath(px, py, 1,5, 6,8,   12,11,    10,   7,3, 4);
    }
}
