package app.render.ui;

import c.h.a.d.r.shader.TimeShaderFilter;

/**
 * Camera preview layer: the camera's external texture, bound by the view, drawn through a centred
 * window so the preview covers the surface. The frame size is the preview size and the image size
 * the surface size.
 */
public class RenderOverlay extends TimeShaderFilter {

    public RenderOverlay() {
        super();
        scaleInverted = true;
    }
}
