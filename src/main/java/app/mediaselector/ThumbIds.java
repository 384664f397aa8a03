package app.mediaselector;

/**
 * Groups the start and end thumb view ids from R.
 */
public final class ThumbIds {
  public static final int thumbStart = R.id.thumb_time_start;

  public static final int thumbEnd = R.id.thumb_time_end;
}
