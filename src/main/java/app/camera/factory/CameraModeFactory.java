package app.camera.factory;

import android.content.res.Resources;

import app.camera.CameraTypes;
import app.collage.operation.Operation;
import app.collage.operation.mode.ModeOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for creating camera modes.
 */
public class CameraModeFactory {

    /**
     * Creates a list of camera modes.
     * @param resources Resources passed to each mode.
     * @return The list of operations representing photo modes.
     */
    public static List<Operation> createTimerOptions(Resources resources) {
        List<Operation> list = new ArrayList<>();
        // The list keeps insertion order: photo, square, portrait, video. Each call returns a new
        // list, so callers may modify it.
        list.add(new ModeOperation(CameraTypes.PHOTO, 0, resources));
        list.add(new ModeOperation(CameraTypes.SQUARE, 3, resources));
        list.add(new ModeOperation(CameraTypes.PORTRAIT, 6, resources));
        list.add(new ModeOperation(CameraTypes.VIDEO, 10, resources));
        return list;
    }
}
