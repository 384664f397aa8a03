package app.base;

/**
 * Layout id constants, taken from the R class.
 */
public final class LayoutIds2 {
    public static final int emptyState = R.layout.editor_panel_main;
    public static final int itemLayout = R.layout.editor_draft_item;
    public static final int listLayout = R.layout.editor_draft_list;
    public static final int popupMenu = R.layout.editor_draft_menu;
    public static final int thumbnailGrid = R.layout.editor_thumbnail_grid;
    public static final int trimOverlay = R.layout.trim_overlay;
    public static final int videoGenerator = R.layout.activity_video_generator;
    public static final int videoResoDialog = R.layout.editor_reso_dialog;
}
