/*
 * Holds the color resource id RoundedRadioGroup uses as its default tint.
 */
package app.resource.ids;

public final class ColorIds {

    public static final int defaultTintColor = 2131099881;

}
