package app.base;

/**
 * View and menu item id constants, taken from the R class.
 */
public final class ViewIds {
    public static final int alwaysAskCheckBox = R.id.always_ask_check_box;
    public static final int endTime = R.id.end_time;
    public static final int expandButton = R.id.expand_button;
    public static final int grid = R.id.grid;
    public static final int gridView = R.id.grid_view;
    public static final int itemList = R.id.item_list;
    public static final int menuCopy = R.id.menu_copy;
    public static final int menuDelete = R.id.menu_delete;
    public static final int menuRename = R.id.menu_rename;
    public static final int moreButton = R.id.more_button;
    public static final int rangeSeekBar = R.id.range_seek_bar;
    public static final int resoRadioGroup = R.id.reso_radio_group;
    public static final int startTime = R.id.start_time;
    public static final int subtitle = R.id.subtitle;
    public static final int thumbnail = R.id.thumbnail;
    public static final int title = R.id.title;
}
