/*
 * Gives the app.collage screens' layout resource ids short names, each read once from this
 * package's R class.
 */
package app.collage;

/**
 * Layout id constants of the app.collage screens, taken from the R class.
 */
public final class LayoutRes {
    /**
     * Several names differ from their files: activity_editor, editor_header and editor_menu_item
     * inflate the photo editor layouts, and effectAdjustPanel and effectFilterPanel inflate the
     * photo effect ones.
     */
    public static final int activity_editor = R.layout.activity_photo_editor;
    public static final int activity_settings = R.layout.activity_settings;
    public static final int activityCollage = R.layout.activity_collage;
    public static final int activityLaunch = R.layout.activity_launch;
    public static final int activityPhotoCrop = R.layout.activity_photo_crop;
    public static final int activityPhotoPreview = R.layout.activity_photo_preview;
    public static final int activitySplash = R.layout.activity_splash;
    public static final int editor_header = R.layout.photo_editor_header;
    public static final int editor_menu_item = R.layout.photo_menu_item;
    public static final int effectAdjustPanel = R.layout.photo_effect_adjust;
    public static final int effectFilterPanel = R.layout.photo_effect_filter;
    /**
     * fragment_template_page keeps its resource's name, unlike most of the camel-case fields here.
     */
    public static final int fragment_template_page = R.layout.fragment_template_page;
    public static final int fragmentStickers = R.layout.fragment_stickers;
    public static final int h = R.layout.fragment_text_editor;
    public static final int stickerPageGrid = R.layout.sticker_page_grid;
}
