package app.base2;

/**
 * Color id constants, taken from the R class.
 */
public final class Colors {
  public static final int status_bar = R.color.colorPrimaryDark;
}
