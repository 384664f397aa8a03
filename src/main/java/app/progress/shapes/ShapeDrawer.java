package app.progress.shapes;

import android.graphics.Canvas;
import app.progress.OverlayLayout;

/**
 * Adds sizing, drawing and a level setter to OverlayLayout.
 */
public interface ShapeDrawer extends OverlayLayout {
    void setSize(int w, int h);
    void draw(Canvas canvas);
    void drawShape(Canvas canvas, int x, int y);
    void setLevel(int i);
}
