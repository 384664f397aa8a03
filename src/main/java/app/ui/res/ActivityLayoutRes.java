/*
 * Fixed resource ids for the camera activity layout and theme.
 */
package app.ui.res;

public final class ActivityLayoutRes {
    public static final int cameraActivityLayout = 2131558429;
    public static final int cameraActivityTheme = 2131558628;
}
