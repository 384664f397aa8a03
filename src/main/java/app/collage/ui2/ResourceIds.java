/*
 * String resource ids of the collage editor, copied from the generated R class into constants so
 * the editor code can name its messages, titles and labels here.
 */
package app.collage.ui2;

/**
 * String id constants of the collage editor, taken from the R class.
 */
public final class ResourceIds {
  /**
   * Each field is an int resource id, not text; resolve it with Context.getString before showing
   * it.
   */
  public static final int conversionFailedMessage = R.string.editor_conversion_failed;
  public static final int dialogTitle = R.string.editor_dialog_title;
  public static final int exitLabel = R.string.editor_exit;
  public static final int exitMessage = R.string.editor_exit_message;
  public static final int fillAllSlotsMessage = R.string.editor_fill_all_slots;
  public static final int noEmptySlotMessage = R.string.editor_no_empty_slot;
  public static final int play = R.string.editor_play_label;
  public static final int preview_dialog_title = R.string.editor_preview_title;
  public static final int saveLabel = R.string.editor_save;
  public static final int stop = R.string.editor_stop_label;
  public static final int time_range_hint = R.string.editor_time_range_hint;
  public static final int volume = R.string.editor_volume;
}
