/*
 * Holds one fixed integer constant, stringRes, as a public static field.
 */
package app.base2;

public final class StringIds {
  public static final int stringRes = 2131951616;
}
