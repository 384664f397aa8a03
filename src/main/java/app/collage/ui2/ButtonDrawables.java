package app.collage.ui2;

/**
 * Drawable id constants of the collage editor's buttons and list badges, taken from the R class.
 */
public final class ButtonDrawables {
  public static final int badge_disabled = R.drawable.editor_badge_disabled;
  public static final int badge_normal = R.drawable.editor_badge_normal;
  public static final int badge_selected = R.drawable.editor_badge_selected;
  public static final int normal = R.drawable.editor_cell_play;
  public static final int playIcon = R.drawable.editor_play;
  public static final int playingIcon = R.drawable.editor_stop;
  public static final int selected = R.drawable.editor_cell_playing;
  public static final int stopIcon = R.drawable.editor_stop;
  public static final int stoppedIcon = R.drawable.editor_play;
  public static final int thumbnail_placeholder = R.drawable.editor_thumbnail_placeholder;
}
