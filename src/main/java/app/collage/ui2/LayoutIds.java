package app.collage.ui2;

/**
 * Layout id constants of the collage screens. editLayout is a fixed id; the others are taken
 * from the R class.
 */
public final class LayoutIds {
  public static final int editLayout = 2130903089;
  public static final int activityCollage = R.layout.editor_activity_collage;
  public static final int dialog_time_input = R.layout.editor_time_input;
  public static final int fragment_border_settings = R.layout.editor_border_panel;
  public static final int fragment_preview = R.layout.editor_preview_panel;
  public static final int fragment_preview_mode = R.layout.editor_mode_panel;
  public static final int fragment_selection_panel = R.layout.editor_selection_panel;
  public static final int fragment_template = R.layout.fragment_template;
  public static final int item_edit = R.layout.editor_item_track;
  public static final int item_range = R.layout.editor_item_range;
  public static final int musicFragment = R.layout.editor_music_panel;
  public static final int trimFragment = R.layout.editor_background_panel;
}
