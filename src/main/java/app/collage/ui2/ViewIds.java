package app.collage.ui2;

/**
 * View id constants of the collage screens, taken from the R class.
 */
public final class ViewIds {
  public static final int bottom_indicator = R.id.bottom_indicator;
  public static final int bottom_pager = R.id.bottom_pager;
  public static final int top_indicator = R.id.top_indicator;
  public static final int top_pager = R.id.top_pager;
}
