package app.camera;

/**
 * Titles of the timer choices (none, 3, 6 and 10 seconds), taken from the R class.
 */
public final class CameraTypes {
    public static final int PHOTO = R.string.camera_timer_off;
    public static final int PORTRAIT = R.string.camera_timer_6;
    public static final int SQUARE = R.string.camera_timer_3;
    public static final int VIDEO = R.string.camera_timer_10;
}
