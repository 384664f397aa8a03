package app.progress.shapes;

import android.graphics.Path;

public class FourCirclePath extends PathShape {

    /**
     * create the paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[4];
        // A 2-by-2 grid with centres at the quarter points. Radius 0.24 leaves a 0.02 gap between
        // neighbours.
        paths[0] = circlePath(0.25f, 0.25f, 0.24f);
        paths[1] = circlePath(0.75f, 0.25f, 0.24f);
        paths[2] = circlePath(0.25f, 0.75f, 0.24f);
        paths[3] = circlePath(0.75f, 0.75f, 0.24f);
    }

    @Override
    public boolean isFilled() {
        return true;
    }
}
