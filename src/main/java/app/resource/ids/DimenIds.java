/*
 * Holds the dimension resource ids for RoundedRadioGroup's default corner radius and stroke width.
 */
package app.resource.ids;

public final class DimenIds {

    public static final int cornerRadiusDimen = 2131165607;
    public static final int strokeWidthDimen = 2131165608;

}
