package app.progress.shapes;

import android.graphics.Path;

public class TriangleCirclePath extends PathShape {

    /**
     * create the paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[1];
        // One centred outline circle. Radius 0.45 leaves 0.05 clear on each side.
        paths[0] = circleOutlinePath(0.5f, 0.5f, 0.45f);
    }

    @Override
    public boolean isFilled() {
        return true;
    }
}
