package app.collage;

/**
 * String id constants of the app.collage screens, taken from the R class.
 */
public final class StringRes {
    public static final int a = R.string.text_preset_greeting;
    public static final int adjust = R.string.photo_adjust;
    public static final int background = R.string.photo_background;
    public static final int blurTitle = R.string.photo_blur_title;
    public static final int cascade = R.string.photo_cascade;
    public static final int cascadeCount = R.string.photo_cascade_count;
    public static final int color = R.string.photo_color;
    public static final int crop = R.string.photo_crop;
    public static final int delete = R.string.photo_delete;
    public static final int draw = R.string.photo_draw;
    public static final int effect = R.string.photo_effect;
    public static final int eraser = R.string.photo_eraser;
    public static final int flipHorizontal = R.string.photo_flip_horizontal;
    public static final int frame = R.string.photo_frame;
    public static final int max_num_sticker = R.string.photo_max_num_sticker;
    public static final int menu_sticker = R.string.photo_menu_sticker;
    public static final int menu_text = R.string.photo_menu_text;
    public static final int MODE_TEXTURE = R.string.photo_mode_texture;
    public static final int moreEdit = R.string.photo_more_edit;
    public static final int random = R.string.photo_random;
    public static final int random_ops_summary = R.string.random_ops_summary;
    public static final int resolution = R.string.photo_resolution;
    public static final int sticker = R.string.photo_sticker;
    public static final int sticker_select_limit = R.string.sticker_select_limit;
    public static final int text = R.string.photo_text;
    public static final int tilt = R.string.photo_tilt;
    public static final int tiltShift = R.string.photo_tilt_shift;
}
