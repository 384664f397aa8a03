package app.progress.shapes;

import android.graphics.Path;

public class CirclePath extends PathShape {

    /**
     * create the paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[1];
        // Centred circle. Radius 0.45 leaves a 0.05 margin on every side.
        paths[0] = circlePath(0.5f, 0.5f, 0.45f);
    }

    @Override
    public boolean isFilled() {
        return true;
    }
}
