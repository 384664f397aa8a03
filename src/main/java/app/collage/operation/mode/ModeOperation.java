package app.collage.operation.mode;

import android.content.res.Resources;

import app.collage.menu.camera.CameraOption;

/**
 * A countdown in the camera's timer list, titled by the string titleId.
 */
public class ModeOperation extends CameraOption {

    public ModeOperation(int titleId, int seconds, Resources resources) {
        super(resources.getString(titleId), seconds, null);
    }
}
