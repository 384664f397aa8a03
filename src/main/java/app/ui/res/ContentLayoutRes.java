/*
 * Fixed resource id of the main content layout.
 */
package app.ui.res;

public final class ContentLayoutRes {
    public static final int mainLayout = 2131099695;
}
