/*
 * Lists the attribute ids that readAttributes requests together. Each index constant is a position
 * in styleableAttrs, passed to the TypedArray getters.
 */
package app.resource.ids;

public final class StyleableIds {

    public static final int[] styleableAttrs = {
            2130969421,
            2130969422,
            2130969423,
            2130969424
    };

    public static final int strokeWidthIndex = 0;
    public static final int textColorIndex = 1;
    public static final int cornerRadiusIndex = 2;
    public static final int tintColorIndex = 3;
}
