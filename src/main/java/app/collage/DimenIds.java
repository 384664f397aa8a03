/*
 * Holds dimension ids: one from R.dimen and two fixed integer literals.
 */
package app.collage;

public final class DimenIds {
    public static final int grid_item_padding = R.dimen.grid_item_padding;
    public static final int overlayPadding = 2131165600;
    public static final int toolbarHeight = 2131165601;
}
