package app.base;

/**
 * Resource id constants.
 */
public final class LayoutIds {
    /**
     * Hard-coded ids go stale if resources are regenerated with other values.
     */
    public static final int mainLayout = 2130903080;
    public static final int overlayLayout = 2130903081;
}
