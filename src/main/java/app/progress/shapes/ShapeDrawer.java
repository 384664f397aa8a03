/*
 * Declares sizing, whole-shape and per-index drawing, and a level setter on top of OverlayLayout.
 */
package app.progress.shapes;

import android.graphics.Canvas;
import com.app.media.camera.effects.motion.layout.OverlayLayout;

public interface ShapeDrawer extends OverlayLayout {
    void setSize(int w, int h);
    void draw(Canvas canvas);
    void drawShape(Canvas canvas, int index);
    void setLevel(int i);
}
