package app.collage;

/**
 * String id constants of the app.collage screens, taken from the R class.
 */
public final class StringRes {
    public static final int a = R.string.text_preset_greeting;
    public static final int adjust = R.string.photo_adjust;
    public static final int color = R.string.photo_color;
    public static final int delete = R.string.photo_delete;
    public static final int eraser = R.string.photo_eraser;
    public static final int flipHorizontal = R.string.photo_flip_horizontal;
    public static final int max_num_sticker = R.string.photo_max_num_sticker;
    public static final int menu_sticker = R.string.photo_menu_sticker;
    public static final int menu_text = R.string.photo_menu_text;
    public static final int MODE_TEXTURE = R.string.photo_mode_texture;
    public static final int random_ops_summary = R.string.random_ops_summary;
    public static final int sticker = R.string.photo_sticker;
    public static final int sticker_select_limit = R.string.sticker_select_limit;
    public static final int tilt = R.string.photo_tilt;
}
