package app.base;

/**
 * Resource id constants. mainLayout and overlayLayout are fixed ids; the layout ids after them
 * are taken from the R class.
 */
public final class LayoutIds {
    /**
     * Hard-coded ids go stale if resources are regenerated with other values.
     */
    public static final int mainLayout = 2130903080;
    public static final int overlayLayout = 2130903081;
    public static final int emptyState = R.layout.editor_panel_main;
    public static final int itemLayout = R.layout.editor_draft_item;
    public static final int listLayout = R.layout.editor_draft_list;
    public static final int popupMenu = R.layout.editor_draft_menu;
    public static final int thumbnailGrid = R.layout.editor_thumbnail_grid;
    public static final int trimOverlay = R.layout.trim_overlay;
    public static final int videoGenerator = R.layout.activity_video_generator;
    public static final int videoResoDialog = R.layout.editor_reso_dialog;
}
