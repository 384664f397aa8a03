package app.gallery;

/**
 * Dimensions of the gallery grid, taken from the R class.
 */
public final class GalleryDimens {
  public static final int grid_spacing = R.dimen.grid_spacing;
}
