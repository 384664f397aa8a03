/*
 * Mirrors QuadArcs vertically: each piece keeps its x values and index, and every y becomes 1 - y.
 */
package app.progress.shapes;

import android.graphics.Path;

public class QuadArcsAlt extends PathShape {
    @Override
    public boolean isLooped() {
        return true;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[4];

        // QuadArcs paths[0] has y values 0, .3, .6 and .3, which become 1, .7, .4 and .7 here.
        paths[0] = makePolygon(
                new float[]{0, .5f, .5f, 0},
                new float[]{1, .7f, .4f, .7f});

        paths[1] = makePolygon(
                new float[]{.5f, 1f, 1f, .5f},
                new float[]{.7f, 1f, .7f, .4f});
        // Shares the edge from (.5, 0) to (.5, .3) with paths[3], as the upper pair.
        paths[2] = makePolygon(
                new float[]{.5f, 1f, 1f, .5f},
                new float[]{.3f, .6f, .3f, 0});

        paths[3] = makePolygon(
                new float[]{0,  .5f, .5f, 0},
                new float[]{.6f, .3f, 0, .3f});
    }
}
