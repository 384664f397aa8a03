/*
 * Builds four parallelograms, each .3 tall, in two chevron pairs: left and right pieces meet on
 * the line x = .5 and slope in opposite directions from it.
 */
package app.progress.shapes;

import android.graphics.Path;

public class QuadArcs extends PathShape {

    @Override
    public boolean isLooped() {
        return true;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[4];

        // Runs from (0, 0) down to (.5, .3) and shares its edge (.5, .3) to (.5, .6) with
        // paths[1].
        paths[0] = makePolygon(
                new float[]{0, .5f, .5f, 0},
                new float[]{0, .3f, .6f, .3f});

        paths[1] = makePolygon(
                new float[]{.5f, 1f, 1f, .5f},
                new float[]{.3f, 0f, .3f, .6f});

        // The lower pair shares the edge from (.5, .7) to (.5, 1).
        paths[2] = makePolygon(
                new float[]{.5f, 1f, 1f, .5f},
                new float[]{.7f, .4f, .7f, 1f});

        paths[3] = makePolygon(
                new float[]{0,  .5f, .5f, 0},
                new float[]{.4f, .7f, 1f, .7f});


    }
}
