/*
 * Gives the camera screen's view ids short names taken from this package's R.
 */
package app.camera;

/**
 * View ids of the camera screen, taken from the R class.
 */
public final class ViewIds {
    public static final int closeSettingsButton = R.id.camera_close_settings;
    public static final int countdownText = R.id.camera_countdown;
    public static final int flashButton = R.id.camera_flash;
    public static final int focusIndicator = R.id.camera_focus_indicator;
    /**
     * optionsButton holds the editor_next id and stickerButton holds the camera_ratio id, so their
     * names do not match their resources.
     */
    public static final int optionsButton = R.id.editor_next;
    public static final int panel = R.id.camera_top_panel;
    public static final int settingsPanel = R.id.camera_settings_panel;
    public static final int stickerButton = R.id.camera_ratio;
    public static final int switchCameraButton = R.id.camera_switch;
    public static final int timerButton = R.id.camera_timer;
    public static final int zoomBar = R.id.camera_zoom_bar;
}
