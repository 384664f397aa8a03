package app.collage.operation;

import android.graphics.Bitmap;

/**
 * One item the editors apply or list: an effect, a layout, a background, a template or a menu
 * entry. The GL side reads the shader parts; pickers and menus read the title and thumbnail.
 * Every member has a neutral answer (no shader, no title, enabled, no textures, no picture);
 * an item overrides only what it has.
 */
public interface Operation {

    /** GLSL lines spliced into the fragment shader's main body; null adds none. */
    default String getShaderCode() {
        return null;
    }

    /** GLSL declarations placed ahead of main; null adds none. */
    default String getExtraCode() {
        return null;
    }

    default void setMode(int mode) {
    }

    default String getTitle() {
        return null;
    }

    default String getDescription2() {
        return null;
    }

    default boolean isSplitMode() {
        return false;
    }

    default boolean isEnabled() {
        return true;
    }

    /** Extension names the device must offer for this operation. */
    default String[] getRequiredFeatures() {
        return new String[0];
    }

    default int getTextureCount() {
        return 0;
    }

    /** The list thumbnail: the bitmap unless the item draws another. */
    default Bitmap getThumbnail() {
        return getBitmap();
    }

    /** Path under assets/ of the list thumbnail, or null when getThumbnail or getBitmap draws it. */
    default String getAssetPath() {
        return null;
    }

    default Bitmap getBitmap() {
        return null;
    }
}
