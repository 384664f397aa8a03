package com.bramerel.app.collage.render.op.split;

import app.collage.menu.panel.PanelItem;

/**
 * How the picture is laid out on its layer: as it is (single), or split into mirrored or repeated
 * parts. The shader code resamples texel at coordX, coordY as the layer's shader names them.
 */
public class SplitPattern extends PanelItem {

    private final String title;
    private final String shaderCode;
    private final boolean single;

    public SplitPattern(String title, String shaderCode, boolean single) {
        this.title = title;
        this.shaderCode = shaderCode;
        this.single = single;
    }

    /** True for the picture shown once, as it is. */
    public boolean isSingle() {
        return single;
    }

    @Override
    public String getShaderCode() {
        return shaderCode;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
