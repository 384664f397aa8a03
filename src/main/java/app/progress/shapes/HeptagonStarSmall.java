/*
 * Builds one makeStar path centred on (.5, .5) with last argument 7, differing from HeptagonStar
 * only in its fourth argument, .4 against .3.
 */
package app.progress.shapes;

import android.graphics.Path;

public class HeptagonStarSmall extends PathShape {

    @Override
    public boolean isLooped() {
        return true;
    }
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[1];
        paths[0] = makeStar(.5f, .5f, .5f, .4f, 7);
    }
}
