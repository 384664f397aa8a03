package app.collage.model.menu;

import android.graphics.Bitmap;

import app.collage.operation.Operation;

/**
 * One entry of an editor menu: a label, a thumbnail under assets/ and the id the menu's click
 * handler switches on.
 */
public class MenuItem implements Operation {

    private final String title;
    private final String assetPath;
    private final int id;

    public MenuItem(String title, String assetPath, int id) {
        this.title = title;
        this.assetPath = assetPath;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getAssetPath() {
        return assetPath;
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
    public Bitmap getBitmap() {
        return null;
    }
}
