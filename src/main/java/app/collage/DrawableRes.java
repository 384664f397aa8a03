package app.collage;

/**
 * Drawable id constants of the app.collage screens, taken from the R class.
 */
public final class DrawableRes {
    public static final int default_empty_photo = R.drawable.default_empty_photo;
    public static final int e = R.drawable.text_color_picker;
    public static final int g = R.drawable.text_tab_selected;
    public static final int placeholderImage = R.drawable.default_empty_photo;
    public static final int sticker_item_background = R.drawable.sticker_item_background;
    public static final int stickerMenuBackground = R.drawable.sticker_menu_background;
}
