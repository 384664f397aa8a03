/*
 * Names the string resource ids of the app.collage screens; every field copies one id from this
 * package's R when the class initialises, and most drop a photo_ prefix from the resource name.
 */
package app.collage;

/**
 * String id constants of the app.collage screens, taken from the R class.
 */
public final class StringRes {
    public static final int a = R.string.text_preset_greeting;
    public static final int adjust = R.string.photo_adjust;
    public static final int background = R.string.photo_background;
    public static final int blurTitle = R.string.photo_blur_title;
    public static final int camera = R.string.photo_camera;
    public static final int cascade = R.string.photo_cascade;
    /**
     * cascade and cascadeCount are separate resources, so changing one text leaves the other.
     */
    public static final int cascadeCount = R.string.photo_cascade_count;
    public static final int color = R.string.photo_color;
    public static final int crop = R.string.photo_crop;
    public static final int delete = R.string.photo_delete;
    public static final int draw = R.string.photo_draw;
    /**
     * effect and effects are separate resources, photo_effect and photo_effects.
     */
    public static final int effect = R.string.photo_effect;
    public static final int effects = R.string.photo_effects;
    public static final int eraser = R.string.photo_eraser;
    public static final int exit_message = R.string.photo_exit_message;
    public static final int exit_title = R.string.photo_exit_title;
    public static final int export = R.string.photo_export;
    public static final int flipHorizontal = R.string.photo_flip_horizontal;
    public static final int flipVertical = R.string.photo_flip_vertical;
    public static final int frame = R.string.photo_frame;
    public static final int gallery = R.string.photo_gallery;
    /**
     * gallery and galleryPhoto are two different ids.
     */
    public static final int galleryPhoto = R.string.photo_gallery_photo;
    public static final int max_num_sticker = R.string.photo_max_num_sticker;
    /**
     * The menu_ fields are separate from the plain ones: menu_effect and effect, menu_sticker and
     * sticker, and menu_text and text each point at two different resources.
     */
    public static final int menu_add = R.string.photo_menu_add;
    public static final int menu_adjust = R.string.photo_menu_adjust;
    /**
     * menu_background and menu_bg are two resources, photo_menu_background and photo_menu_bg, so
     * they may hold different texts.
     */
    public static final int menu_background = R.string.photo_menu_background;
    public static final int menu_bg = R.string.photo_menu_bg;
    public static final int menu_border = R.string.photo_menu_border;
    public static final int menu_draw = R.string.photo_menu_draw;
    public static final int menu_effect = R.string.photo_menu_effect;
    public static final int menu_frame = R.string.photo_menu_frame;
    public static final int menu_layout = R.string.photo_menu_layout;
    public static final int menu_random = R.string.photo_menu_random;
    public static final int menu_resolution = R.string.photo_menu_resolution;
    public static final int menu_sticker = R.string.photo_menu_sticker;
    public static final int menu_text = R.string.photo_menu_text;
    /**
     * MODE_TEXTURE is spelled like a constant but is only a string id, like the rest.
     */
    public static final int MODE_TEXTURE = R.string.photo_mode_texture;
    public static final int moreEdit = R.string.photo_more_edit;
    public static final int msg_fill_empty = R.string.photo_msg_fill_empty;
    public static final int no_empty_overlay = R.string.photo_no_empty_overlay;
    public static final int random = R.string.photo_random;
    /**
     * random_ops_summary and sticker_select_limit come from resources without the photo_ prefix.
     */
    public static final int random_ops_summary = R.string.random_ops_summary;
    public static final int resolution = R.string.photo_resolution;
    public static final int rotate = R.string.photo_rotate;
    public static final int sticker = R.string.photo_sticker;
    public static final int sticker_select_limit = R.string.sticker_select_limit;
    /**
     * swap and swapHint point at two resources, photo_swap and photo_swap_hint.
     */
    public static final int swap = R.string.photo_swap;
    public static final int swapHint = R.string.photo_swap_hint;
    public static final int text = R.string.photo_text;
    /**
     * tilt and tiltShift likewise map to photo_tilt and photo_tilt_shift.
     */
    public static final int tilt = R.string.photo_tilt;
    public static final int tiltShift = R.string.photo_tilt_shift;
}
