package app.ads;

/**
 * Holds one layout id constant taken from the R class.
 */
public final class ButtonIds {
  public static final int buttonView = R.layout.next_button;
}
