/*
 * Holds one fixed integer constant, dividerView, as a public static field.
 */
package app.collage.ui2;

public final class DividerIds {
  public static final int dividerView = 2131165601;
}
