package app.ads;

/**
 * Holds one view id constant taken from the R class.
 */
public final class ButtonIds {
  public static final int buttonView = R.id.next_button;
}
