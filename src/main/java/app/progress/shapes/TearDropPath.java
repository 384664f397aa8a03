package app.progress.shapes;

import android.graphics.Path;

public class TearDropPath extends PathShape {

    /**
     * creates the path
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[1];
        // Apex at top centre. The base sits at y 0.9, leaving the bottom tenth empty.
        float[] px = {0.5f, 0.0f, 1.0f};
        float[] py = {0.0f, 0.9f, 0.9f};
        paths[0] = polygonPath(px, py);
    }

    @Override
    public boolean isFilled() {
        return true;
    }
}
