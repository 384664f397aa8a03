package app.camera;

/**
 * Layout of the camera's top panel, taken from the R class.
 */
public final class ColorIds {
    public static final int cameraPanel = R.layout.camera_panel;
}
