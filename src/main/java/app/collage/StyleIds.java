/*
 * Holds one style id as a fixed integer literal.
 */
package app.collage;

public final class StyleIds {
    public static final int appTheme = 2131951617;
}
