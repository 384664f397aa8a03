/*
 * Builds four paths in the unit square: a top-left and a bottom-right pentagon from polygonPath,
 * then two arcPath pieces, replacing the paths array on each call.
 */
package app.progress.shapes;

import android.graphics.Path;

public class ArcQuadrants extends PathShape {

    /**
     * create the paths
     * @param w the path width
     * @param h the path height
     */
    @Override
    public void createPaths(int w, int h) {
        super.createPaths(w, h);
        paths = new Path[4];
        // The two pentagons share the edge from (0.64644, 0.35355) to (0.35355, 0.64644); each end
        // lies 0.5 from a corner, (1, 0) and (0, 1).
        paths[0] = polygonPath(
                new float[] {0.0f, 0.5f, 0.64644f, 0.35355f, 0.0f},
                new float[] {0.0f, 0.0f, 0.35355f, 0.64644f, 0.5f}
        );
        paths[1] = polygonPath(
                new float[] {0.64644f, 1, 1, 0.5f, 0.35355f},
                new float[] {0.35355f, 0.5f, 1, 1, 0.64644f}
        );
        paths[2] = arcPath(0.5f, 0.0f, 1.0f, 0.0f, 0.5f, 90.0f, 90.0f);
        paths[3] = arcPath(0.0f, 0.5f, 0.0f, 1.0f, 0.5f, 0.0f, -90.0f);
    }
}
