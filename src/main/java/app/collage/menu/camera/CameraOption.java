package app.collage.menu.camera;

import app.collage.operation.Operation;

/**
 * A choice in the camera's flash or timer list: its title and the flash mode or the countdown
 * seconds it stands for.
 */
public class CameraOption implements Operation {

    private final String title;
    private final int seconds;
    private final String flashMode;

    public CameraOption(String title, int seconds, String flashMode) {
        this.title = title;
        this.seconds = seconds;
        this.flashMode = flashMode;
    }

    /** The countdown before a capture; 0 takes it at once. */
    public int getSeconds() {
        return seconds;
    }

    /** A Camera.Parameters flash mode, or null for a timer choice. */
    public String getFlashMode() {
        return flashMode;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
