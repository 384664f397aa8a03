package app.camera;

/**
 * Modes the camera controls start with: -1 is no open list.
 */
public final class CameraConstants {
    public static final int defaultMode = -1;
    public static final int fallbackMode = -1;
}
