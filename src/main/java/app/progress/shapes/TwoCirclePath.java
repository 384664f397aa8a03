package app.progress.shapes;

import android.graphics.Path;

public class TwoCirclePath extends PathShape {

    /**
     * create the paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[2];
        // Centres sit 0.3 in from opposite corners with radius 0.3, so each circle touches two
        // edges and the pair overlap.
        paths[0] = circleOutlinePath(0.3f, 0.3f, 0.3f);
        paths[1] = circleOutlinePath(0.7f, 0.7f, 0.3f);
    }

    @Override
    public boolean isFilled() {
        return true;
    }
}
