package com.media.editor.core.gl.operation.aspect;

import app.collage.operation.Operation;

/**
 * Output frame shape, width over height, offered in the ratio list.
 */
public class AspectOperation implements Operation {

    private final String title;
    private final float ratio;

    public AspectOperation(String title, float ratio) {
        this.title = title;
        this.ratio = ratio;
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /** A frame of the ratio's shape, e.g. ratios/16_9.png for "16:9". */
    @Override
    public String getAssetPath() {
        return "ratios/" + title.replace(':', '_') + ".png";
    }
}
