/*
 * Resource ids for record and preview views, plus one drawable taken from R.
 */
package app.ui.res;

public final class ControlViewRes {
    public static final int recordButton = 2131230832;
    public static final int progressLayout = 2131230839;
    public static final int previewView = 2131231057;
    public static final int recordPlaceholder = R.drawable.camera_record_placeholder;
}
