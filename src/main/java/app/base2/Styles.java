package app.base2;

/**
 * Style id constants, taken from the R class.
 */
public final class Styles {
  public static final int dialogTheme = R.style.AppDialogTheme;
}
