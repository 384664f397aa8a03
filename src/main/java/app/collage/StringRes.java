package app.collage;

/**
 * String id constants of the app.collage screens, taken from the R class.
 */
public final class StringRes {
    public static final int a = R.string.text_preset_greeting;
    public static final int random_ops_summary = R.string.random_ops_summary;
    public static final int sticker_select_limit = R.string.sticker_select_limit;
}
