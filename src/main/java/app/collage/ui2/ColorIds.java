/*
 * Holds one fixed integer constant, accentColor, as a public static field.
 */
package app.collage.ui2;

public final class ColorIds {
  public static final int accentColor = 2131099697;
}
