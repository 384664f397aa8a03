/*
 * Gives the app.base screens short names for string resource ids; each field copies one id from R,
 * which resolves to this package's R since there is no import, once when the class is initialised,
 * and holds no text itself.
 */
package app.base;

/**
 * String id constants, taken from the R class.
 */
public final class AppStrings {
    public static final int abortConfirmMessage = R.string.abort_confirm_message;
    public static final int appName = R.string.app_name;
    public static final int dialogTitle = R.string.dialog_title;
    public static final int duration = R.string.info_duration;
    public static final int errorMessage = R.string.error_message;
    public static final int homeButton = R.string.home_button;
    public static final int homeMessage = R.string.home_message;
    /**
     * The name newItem points at the editor's new-draft string, not a generic new-item text.
     */
    public static final int newItem = R.string.editor_new_draft;
    public static final int outputPathFormat = R.string.output_path_format;
    public static final int path = R.string.info_path;
    public static final int preparingText = R.string.preparing_text;
    public static final int renameTitle = R.string.editor_rename_title;
    public static final int reportButton = R.string.report_button;
    public static final int resoDialogTitle = R.string.editor_reso_title;
    public static final int resolution = R.string.info_resolution;
    public static final int size = R.string.info_size;
    public static final int title = R.string.info_video_title;
}
