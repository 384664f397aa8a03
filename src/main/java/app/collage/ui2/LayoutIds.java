package app.collage.ui2;

/**
 * Final holder of a single resource identifier constant for lookups.
 */
public final class LayoutIds {
  public static final int editLayout = 2130903089;
}
