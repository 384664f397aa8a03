/*
 * Holds the menu id that PhotoPreviewActivity2 inflates.
 */
package app.collage;

public final class MenuIds {
    public static final int menuMain = 2131623939;
}
