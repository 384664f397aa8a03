package app.collage;

/**
 * Layout id constants of the app.collage screens, taken from the R class.
 */
public final class LayoutRes {
    public static final int activityCollage = R.layout.activity_collage;
    public static final int activityLaunch = R.layout.activity_launch;
    public static final int activitySplash = R.layout.activity_splash;
    public static final int activity_settings = R.layout.activity_settings;
    public static final int fragment_template_page = R.layout.fragment_template_page;
}
