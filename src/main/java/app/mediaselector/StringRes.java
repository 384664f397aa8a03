package app.mediaselector;

/**
 * Strings of the media picker screens, taken from the R class.
 */
public final class StringRes {
  public static final int gif = R.string.picker_gif;
  public static final int maxSelectMessage = R.string.picker_max_select;
  public static final int minSelectMessage = R.string.picker_min_select;
  public static final int photo = R.string.picker_photo;
  public static final int selectorTitle = R.string.picker_title;
  public static final int video = R.string.picker_video;
}
