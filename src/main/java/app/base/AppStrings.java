package app.base;

/**
 * String id constants, taken from the R class.
 */
public final class AppStrings {
    public static final int newItem = R.string.editor_new_draft;
    public static final int renameTitle = R.string.editor_rename_title;
    public static final int resoDialogTitle = R.string.editor_reso_title;
}
