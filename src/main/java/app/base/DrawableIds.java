/*
 * Fixed drawable resource ids; ThumbnailGridFragment loads iconBack as its selected-cell
 * background.
 */
package app.base;

/**
 * Resource id constants.
 */
public final class DrawableIds {
    public static final int iconBack = 2131230832;
    public static final int iconPlay = 2131230888;
    public static final int iconCrop = 2131230900;
    public static final int iconRotate = 2131230952;
}
