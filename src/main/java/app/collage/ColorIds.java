/*
 * Holds color resource ids as int constants. Four come from generated R.color fields and four are
 * fixed integer literals.
 */
package app.collage;

public final class ColorIds {
    public static final int END_COLOR = R.color.photo_panel_end;
    public static final int START_COLOR = R.color.photo_panel;
    public static final int colorAccent = 2131099697;
    public static final int colorOverlay = 2131099699;
    public static final int colorPrimary = 2131099695;
    public static final int colorWhite = 2131099698;
    public static final int sliderProgress = R.color.photo_slider_progress;
    public static final int sliderTrack = R.color.photo_slider_track;
}
