/*
 * Preview overlay that starts with its tint color set to -1.
 */
package app.collage.gl.overlay;

import app.collage.overlay.PreviewOverlay;

public class SimpleOverlayLayer extends PreviewOverlay {

    public SimpleOverlayLayer() {
        super();
        setTintColor(-1);
    }

}
