package app.collage.ui2;

/**
 * Holds one view id constant taken from the R class.
 */
public final class TextIds {
  public static final int textView = R.id.icon;
}
