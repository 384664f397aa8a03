/*
 * Builds four parallelograms, each .2 tall, starting with a right-hand piece and alternating
 * sides, the reverse of QuadArcsOffset's left-first order.
 */
package app.progress.shapes;

import android.graphics.Path;

public class QuadArcsSkew extends PathShape {

    @Override
    public boolean isLooped() {
        return true;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[4];

        // The right piece touches the top edge at (1, 0) and meets paths[1] at the point (.5, .3).
        paths[0] = makePolygon(
                new float[]{.5f, 1f,  1f, .5f},
                new float[]{.1f, 0f, .2f, .3f});

        paths[1] = makePolygon(
                new float[]{0,   .5f, .5f, 0},
                new float[]{.2f, .3f, .5f, .4f});

        // Every y value here is paths[0]'s plus .4: .1, 0, .2 and .3 become .5, .4, .6 and .7;
        // paths[3] repeats paths[1] the same way.
        paths[2] = makePolygon(
                new float[]{.5f,  1f,  1f, .5f},
                new float[]{.5f, .4f, .6f, .7f});

        paths[3] = makePolygon(
                new float[]{0,   .5f, .5f, 0},
                new float[]{.6f, .7f,  .9f, .8f});


    }
}
