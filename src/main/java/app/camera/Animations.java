package app.camera;

/**
 * Animation ids of the camera screen, taken from the R class.
 */
public final class Animations {
    public static final int focus = R.anim.camera_focus;
}
