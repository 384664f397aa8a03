/*
 * Holds the two drawable resource ids that RoundedRadioGroup uses for its button backgrounds.
 */
package app.resource.ids;

public final class DrawableIds {

    public static final int normalDrawable = 2131231055;
    public static final int selectedDrawable = 2131231056;
}
