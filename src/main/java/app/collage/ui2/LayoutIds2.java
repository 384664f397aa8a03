package app.collage.ui2;

/**
 * Layout id constants of the collage screens, taken from the R class.
 */
public final class LayoutIds2 {
  public static final int fragment_template = R.layout.fragment_template;
}
