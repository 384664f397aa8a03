package app.progress.shapes;

import android.graphics.Path;

public class HalfLoopPath extends PathShape {

    /**
     * create the paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[1];
        // A single diamond whose corners touch the midpoints of the four sides.
        paths[0] = polygonPath(
                new float[] {0.5f, 1.0f, 0.5f, 0.0f},
                new float[] {0.0f, 0.5f, 1.0f, 0.5f}
        );
    }

    @Override
    public boolean isFilled() {
        return true;
    }
}
