/*
 * Maps short names to view and menu item ids from this package's R class, for code that looks
 * views up or tells taps apart. A class with the same simple name exists in app.camera, so a file
 * that uses both must write one of them with its package.
 */
package app.base;

/**
 * View and menu item id constants, taken from the R class.
 */
public final class ViewIds {
    public static final int actionButton = R.id.action_button;
    public static final int alwaysAskCheckBox = R.id.always_ask_check_box;
    public static final int busyProgress = R.id.busy_progress;
    public static final int cancelButton = R.id.cancel_button;
    public static final int endTime = R.id.end_time;
    public static final int expandButton = R.id.expand_button;
    public static final int grid = R.id.grid;
    /**
     * grid and gridView name two different ids, grid and grid_view, so they are not
     * interchangeable.
     */
    public static final int gridView = R.id.grid_view;
    public static final int itemList = R.id.item_list;
    public static final int menuCopy = R.id.menu_copy;
    public static final int menuDelete = R.id.menu_delete;
    public static final int menuHome = R.id.menu_home;
    public static final int menuInfo = R.id.menu_info;
    public static final int menuPath = R.id.menu_path;
    public static final int menuRename = R.id.menu_rename;
    public static final int menuShare = R.id.menu_share;
    public static final int moreButton = R.id.more_button;
    public static final int placeholder = R.id.placeholder;
    public static final int playButton = R.id.play_button;
    public static final int progressContainer = R.id.progress_container;
    public static final int progressWheel = R.id.progress_wheel;
    public static final int rangeSeekBar = R.id.range_seek_bar;
    public static final int ratingStub = R.id.rating_stub;
    public static final int resoRadioGroup = R.id.reso_radio_group;
    public static final int rootLayout = R.id.root_layout;
    public static final int startTime = R.id.start_time;
    public static final int subtitle = R.id.subtitle;
    public static final int thumbnail = R.id.thumbnail;
    /**
     * title here is a view id; AppStrings.title is a string id with the same name, and the two
     * must not be swapped.
     */
    public static final int title = R.id.title;
    public static final int toolbar = R.id.toolbar;
}
