package app.collage;

/**
 * String id constants of the app.collage screens, taken from the R class.
 */
public final class StringRes {
    public static final int random_ops_summary = R.string.random_ops_summary;
}
