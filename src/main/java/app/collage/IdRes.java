package app.collage;

/**
 * View id constants of the app.collage screens, taken from the R class.
 */
public final class IdRes {
<<<<<<< HEAD
    public static final int E0 = R.id.text_shadow_x;
    public static final int F0 = R.id.text_shadow_y;
    public static final int G = R.id.text_controls;
    public static final int H = R.id.text_tab_color;
    public static final int I = R.id.text_stub_color;
    public static final int ID_BACK = R.id.editor_back;
    public static final int ID_NEXT = R.id.editor_next;
    public static final int J = R.id.text_tab_font;
    public static final int K = R.id.text_stub_font;
    public static final int K0 = R.id.text_bg_indicator;
    public static final int L = R.id.text_tab_keyboard;
    public static final int L0 = R.id.text_bg_bar;
    public static final int M = R.id.text_tab_preset;
    public static final int M0 = R.id.text_bg_alpha;
    public static final int N = R.id.text_stub_preset;
    public static final int N0 = R.id.text_color_indicator;
    public static final int O = R.id.text_tab_random;
    public static final int O0 = R.id.text_color_bar;
    public static final int P = R.id.text_tab_shadow;
    public static final int P0 = R.id.text_font_grid;
    public static final int Q = R.id.text_stub_shadow;
    public static final int Q0 = R.id.text_shadow_indicator;
    public static final int R0 = R.id.text_shadow_bar;
    public static final int S = R.id.text_sample;
||||||| 862ae8e
    public static final int ad_container = R.id.ad_container;
=======
    public static final int action_add_image = R.id.editor_add_photo;
    public static final int ad_container = R.id.ad_container;
>>>>>>> photo
    public static final int adContainer = R.id.ad_container;
    public static final int ad_container = R.id.ad_container;
    public static final int add_photo = R.id.editor_add_photo;
    public static final int adStub = R.id.ad_stub;
    public static final int b = R.id.text_close;
    public static final int bottom_bar = R.id.bottom_bar;
    public static final int btn_back = R.id.btn_back;
    public static final int btn_menu = R.id.btn_menu;
    public static final int cancelButton = R.id.sticker_cancel;
    public static final int canvas_view = R.id.canvas_view;
    public static final int container = R.id.container;
    public static final int countText = R.id.sticker_count;
    public static final int cropHandleBottom = R.id.crop_handle_bottom;
    public static final int cropHandleLeft = R.id.crop_handle_left;
    public static final int cropHandleRight = R.id.crop_handle_right;
    public static final int cropHandleTop = R.id.crop_handle_top;
    public static final int cropView = R.id.crop_view;
    public static final int d = R.id.text_done;
    public static final int done = R.id.editor_done;
    public static final int doneButton = R.id.sticker_done;
    public static final int doneMenuItem = R.id.preview_done;
    public static final int drawer_layout = R.id.drawer_layout;
    public static final int e = R.id.text_random;
    public static final int editingControls = R.id.editing_controls;
    public static final int editor_area = R.id.editor_area;
    public static final int editor_bottom = R.id.editor_bottom;
    public static final int editor_root = R.id.editor_root;
    public static final int editor_view = R.id.editor_root;
    public static final int effectSeekBar = R.id.effect_seek_bar;
    public static final int effectTitle = R.id.effect_title;
    public static final int extra = R.id.editor_extra;
    public static final int finishedControls = R.id.finished_controls;
    public static final int fragment_container = R.id.fragment_container;
    public static final int freeRatioButton = R.id.ratio_free;
    public static final int grid_templates = R.id.grid_templates;
<<<<<<< HEAD
||||||| 862ae8e
    public static final int H = R.id.text_tab_color;
=======
    public static final int H = R.id.text_tab_color;
    public static final int hideOverlayButton = R.id.hide_overlay;
>>>>>>> photo
    public static final int home = R.id.editor_home;
<<<<<<< HEAD
||||||| 862ae8e
    public static final int I = R.id.text_stub_color;
    public static final int ID_BACK = R.id.editor_back;
    public static final int ID_NEXT = R.id.editor_next;
=======
    public static final int I = R.id.text_stub_color;
    public static final int ID_BACK = R.id.editor_back;
    public static final int ID_CAMENE = R.id.editor_camera;
    public static final int ID_DRAW = R.id.editor_add_photo;
    public static final int ID_NEXT = R.id.editor_next;
>>>>>>> photo
    public static final int img_handle1 = R.id.img_handle1;
    public static final int img_handle2 = R.id.img_handle2;
    public static final int infoPanel = R.id.info_panel;
    public static final int item_icon = R.id.item_icon;
    public static final int item_title = R.id.item_title;
    public static final int j = R.id.text_add_font;
    public static final int menu_list = R.id.menu_list;
    public static final int more = R.id.editor_more;
    public static final int nav_view = R.id.nav_view;
    public static final int okButton = R.id.ok_button;
<<<<<<< HEAD
||||||| 862ae8e
    public static final int P = R.id.text_tab_shadow;
    public static final int P0 = R.id.text_font_grid;
=======
    public static final int openButton = R.id.preview_open;
    public static final int overlayContainer = R.id.overlay_container;
    public static final int P = R.id.text_tab_shadow;
    public static final int P0 = R.id.text_font_grid;
>>>>>>> photo
    public static final int panel_content = R.id.panel_content;
    public static final int panel_title = R.id.panel_title;
    public static final int pickPhotoButton = R.id.sticker_pick_photo;
    public static final int previewImageView = R.id.preview_image;
    public static final int progress = R.id.editor_progress;
<<<<<<< HEAD
||||||| 862ae8e
    public static final int Q = R.id.text_stub_shadow;
    public static final int Q0 = R.id.text_shadow_indicator;
    public static final int R0 = R.id.text_shadow_bar;
=======
    public static final int Q = R.id.text_stub_shadow;
    public static final int Q0 = R.id.text_shadow_indicator;
    public static final int R0 = R.id.text_shadow_bar;
    public static final int rateButton = R.id.preview_rate;
>>>>>>> photo
    public static final int ratio169Button = R.id.ratio_16_9;
    public static final int ratio34Button = R.id.ratio_3_4;
    public static final int ratio43Button = R.id.ratio_4_3;
    public static final int ratio916Button = R.id.ratio_9_16;
    public static final int ratioLayout = R.id.ratio_layout;
    public static final int resultImageView = R.id.result_image;
    public static final int rotateButton = R.id.rotate_button;
    public static final int select = R.id.editor_select;
    public static final int shareButton = R.id.preview_share;
    public static final int squareRatioButton = R.id.ratio_square;
    public static final int status_text = R.id.editor_status;
    public static final int stickerMenu = R.id.sticker_menu;
    public static final int stickerMenuScroll = R.id.sticker_menu_scroll;
    public static final int stickerPager = R.id.sticker_pager;
    public static final int subtitleView = R.id.preview_subtitle;
    public static final int textInput = R.id.text_input;
    public static final int titleView = R.id.preview_title;
    public static final int toolbar = R.id.toolbar;
    public static final int tv_version = R.id.tv_version;
    public static final int watermark = R.id.watermark;
}
