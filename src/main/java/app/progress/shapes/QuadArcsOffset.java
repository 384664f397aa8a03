/*
 * Builds four parallelograms, each .2 tall, that step down across the square: left pieces rise
 * toward x = .5 and right pieces fall away from it.
 */
package app.progress.shapes;

import android.graphics.Path;

public class QuadArcsOffset extends PathShape {

    @Override
    public boolean isLooped() {
        return true;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[4];

        // Its right edge ends at (.5, .3), the same point where paths[1]'s left edge begins.
        paths[0] = makePolygon(
                new float[]{0,   .5f, .5f, 0},
                new float[]{.2f, .1f, .3f, .4f});

        paths[1] = makePolygon(
                new float[]{ .5f, 1f, 1f, .5f},
                new float[]{.3f, .4f, .6f, .5f});

        // Every y value here is paths[0]'s plus .4: .2, .1, .3 and .4 become .6, .5, .7 and .8;
        // paths[3] repeats paths[1] the same way.
        paths[2] = makePolygon(
                new float[]{ 0,   .5f,  .5f, 0},
                new float[]{.6f, .5f, .7f, .8f});

        paths[3] = makePolygon(
                new float[]{ .5f, 1f, 1f, .5f},
                new float[]{.7f, .8f, 1f, .9f});

    }
}
