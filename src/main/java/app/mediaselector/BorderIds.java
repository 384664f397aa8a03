/*
 * Holds one fixed integer constant, borderWidth, as a public static field.
 */
package app.mediaselector;

public final class BorderIds {
  public static final int borderWidth = 2131165366;
}
