/*
 * Builds one makeStar path centred on (.5, .5) with last argument 7, differing from
 * HeptagonStarSmall only in its fourth argument, .3 against .4.
 */
package app.progress.shapes;

import android.graphics.Path;

public class HeptagonStar extends PathShape {

    @Override
    public boolean isLooped() {
        return true;
    }
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[1];
        paths[0] = makeStar(.5f, .5f, .5f, .3f, 7);
    }
}
