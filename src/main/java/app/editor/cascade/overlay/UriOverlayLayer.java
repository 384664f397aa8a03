/*
 * Overlay built from an image URI that settles at 80% zoom when its scale is near 1.
 */
package app.editor.cascade.overlay;

import android.net.Uri;

import app.collage.overlay.StaticOverlay;
import app.render.ui.EffectableOverlay;

public class UriOverlayLayer extends EffectableOverlay implements StaticOverlay {


    public UriOverlayLayer(Uri uri, int edite) {
        super(uri,  0, edite, 0);
    }


    @Override
    protected void updateScaleFactors() {
        super.updateScaleFactors();
        // Both scale factors within 0.1 of 1, such as 1.05 and 0.97, count as near 1, and the
        // check also clears resetPending.
        if (Math.abs(this.currentSx - 1.0f) < 0.1d && Math.abs(this.currentSy - 1.0f) < 0.1d) {
            this.zoomScale = 0.8f;
            this.resetPending = false;
        }
    }
}
