/*
 * Builds one makeStar path centred on (.5, .5) with last argument 5, differing from
 * PentagonStarInner only in its fourth argument, .25 against .35.
 */
package app.progress.shapes;

import android.graphics.Path;

public class PentagonStar extends PathShape {

    @Override
    public boolean isLooped() {
        return true;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        paths = new Path[1];
        paths[0] = makeStar(.5f, .5f, .5f, .25f, 5);
    }
}
