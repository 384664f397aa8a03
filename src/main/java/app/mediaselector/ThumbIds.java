package app.mediaselector;

/**
 * Groups the start and end thumb drawables from R: the loading placeholder and the selected
 * background of a picker cell.
 */
public final class ThumbIds {
  public static final int thumbStart = R.drawable.thumb_time_start;

  public static final int thumbEnd = R.drawable.thumb_time_end;
}
