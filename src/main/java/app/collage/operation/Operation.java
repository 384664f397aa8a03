package app.collage.operation;

import android.graphics.Bitmap;

/**
 * One item the editors apply or list: an effect, a layout, a background, a template or a menu
 * entry. The GL side reads the shader parts; pickers and menus read the title and thumbnail.
 */
public interface Operation {

    /** GLSL lines spliced into the fragment shader's main body; null adds none. */
    String getShaderCode();

    /** GLSL declarations placed ahead of main; null adds none. */
    String getExtraCode();

    void setMode(int mode);

    String getTitle();

    String getDescription2();

    boolean isSplitMode();

    boolean isEnabled();

    /** Extension names the device must offer for this operation. */
    String[] getRequiredFeatures();

    int getTextureCount();

    Bitmap getThumbnail();

    /** Path under assets/ of the list thumbnail, or null when getThumbnail or getBitmap draws it. */
    String getAssetPath();

    Bitmap getBitmap();
}
