package app.base;

/**
 * Layout id constants, taken from the R class.
 */
public final class LayoutIds2 {
    public static final int trimOverlay = R.layout.trim_overlay;
    public static final int videoGenerator = R.layout.activity_video_generator;
}
