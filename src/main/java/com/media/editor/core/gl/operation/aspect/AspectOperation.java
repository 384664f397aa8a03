package com.media.editor.core.gl.operation.aspect;

import android.graphics.Bitmap;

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
    public String getShaderCode() {
        return null;
    }

    @Override
    public String getExtraCode() {
        return null;
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription2() {
        return null;
    }

    @Override
    public boolean isSplitMode() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String[] getRequiredFeatures() {
        return new String[0];
    }

    @Override
    public int getTextureCount() {
        return 0;
    }

    @Override
    public Bitmap getThumbnail() {
        return null;
    }

    @Override
    public String getAssetPath() {
        return null;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }
}
