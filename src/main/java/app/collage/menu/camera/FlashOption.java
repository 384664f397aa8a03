package app.collage.menu.camera;

import android.content.res.Resources;

/**
 * A flash mode in the camera's flash list, titled by the string titleId.
 */
public class FlashOption extends CameraOption {

    public FlashOption(int titleId, String flashMode, Resources resources) {
        super(resources.getString(titleId), 0, flashMode);
    }
}
