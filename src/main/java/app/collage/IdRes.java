package app.collage;

/**
 * View id constants of the app.collage screens, taken from the R class.
 */
public final class IdRes {
    public static final int ad_container = R.id.ad_container;
    public static final int adContainer = R.id.ad_container;
    public static final int b = R.id.text_close;
    public static final int btn_back = R.id.btn_back;
    public static final int btn_menu = R.id.btn_menu;
    public static final int cancelButton = R.id.sticker_cancel;
    public static final int countText = R.id.sticker_count;
    public static final int d = R.id.text_done;
    public static final int doneButton = R.id.sticker_done;
    public static final int drawer_layout = R.id.drawer_layout;
    public static final int e = R.id.text_random;
    public static final int E0 = R.id.text_shadow_x;
    public static final int F0 = R.id.text_shadow_y;
    public static final int fragment_container = R.id.fragment_container;
    public static final int G = R.id.text_controls;
    public static final int grid_templates = R.id.grid_templates;
    public static final int H = R.id.text_tab_color;
    public static final int I = R.id.text_stub_color;
    public static final int J = R.id.text_tab_font;
    public static final int j = R.id.text_add_font;
    public static final int K = R.id.text_stub_font;
    public static final int K0 = R.id.text_bg_indicator;
    public static final int L = R.id.text_tab_keyboard;
    public static final int L0 = R.id.text_bg_bar;
    public static final int M = R.id.text_tab_preset;
    public static final int M0 = R.id.text_bg_alpha;
    public static final int N = R.id.text_stub_preset;
    public static final int N0 = R.id.text_color_indicator;
    public static final int nav_view = R.id.nav_view;
    public static final int O = R.id.text_tab_random;
    public static final int O0 = R.id.text_color_bar;
    public static final int P = R.id.text_tab_shadow;
    public static final int P0 = R.id.text_font_grid;
    public static final int pickPhotoButton = R.id.sticker_pick_photo;
    public static final int Q = R.id.text_stub_shadow;
    public static final int Q0 = R.id.text_shadow_indicator;
    public static final int R0 = R.id.text_shadow_bar;
    public static final int S = R.id.text_sample;
    public static final int stickerMenu = R.id.sticker_menu;
    public static final int stickerMenuScroll = R.id.sticker_menu_scroll;
    public static final int stickerPager = R.id.sticker_pager;
    public static final int textInput = R.id.text_input;
    public static final int toolbar = R.id.toolbar;
    public static final int tv_version = R.id.tv_version;
}
