package app.render;

import android.graphics.RectF;

/**
 * A preview that can tell where its content sits inside the view.
 */
public interface ViewPortProvider {
    RectF getViewPort();
}
