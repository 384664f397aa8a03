package app.base2;

/**
 * Holds one style constant taken from the R class: the theme of the app's dialogs.
 */
public final class IconIds {
  public static final int iconView = R.style.AppDialogTheme;
}
