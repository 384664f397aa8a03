package app.collage;

/**
 * View id constants of the app.collage screens, taken from the R class.
 */
public final class IdRes {
    public static final int ad_container = R.id.ad_container;
    public static final int adContainer = R.id.ad_container;
    public static final int btn_back = R.id.btn_back;
    public static final int btn_menu = R.id.btn_menu;
    public static final int drawer_layout = R.id.drawer_layout;
    public static final int fragment_container = R.id.fragment_container;
    public static final int grid_templates = R.id.grid_templates;
    public static final int nav_view = R.id.nav_view;
    public static final int toolbar = R.id.toolbar;
    public static final int tv_version = R.id.tv_version;
}
