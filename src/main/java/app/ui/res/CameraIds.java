package app.ui.res;

/**
 * View ids of the video camera's controls, taken from the R class. The two ignored actions are
 * the timer and ratio buttons, which do nothing while recording video.
 */
public final class CameraIds {
    public static final int controlLayout = R.id.camera_control_layout;
    public static final int extraView = R.id.camera_extra_view;
    public static final int flashButton = R.id.camera_flash;
    public static final int iconsView = R.id.camera_icons_view;
    public static final int ignoredAction = R.id.camera_timer;
    public static final int ignoredAction2 = R.id.camera_ratio;
    public static final int importItem = R.id.camera_import;
    public static final int optionsView = R.id.camera_options_view;
    public static final int progressLayout = R.id.camera_progress;
    public static final int recordButton = R.id.camera_capture;
    public static final int switchCameraButton = R.id.camera_switch;
    public static final int timerText = R.id.camera_timer_text;
    public static final int undoItem = R.id.camera_undo;
    public static final int undoLayout = R.id.camera_undo_layout;
}
