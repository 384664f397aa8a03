package app.base;

/**
 * View id constants, taken from the R class.
 */
public final class ViewIds {
    public static final int endTime = R.id.end_time;
    public static final int rangeSeekBar = R.id.range_seek_bar;
    public static final int startTime = R.id.start_time;
    public static final int thumbnail = R.id.thumbnail;
}
