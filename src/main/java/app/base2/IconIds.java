package app.base2;

/**
 * Holds one view id constant taken from the R class.
 */
public final class IconIds {
  public static final int iconView = R.id.icon;
}
