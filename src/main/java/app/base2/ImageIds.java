/*
 * Exposes one view id from the R class as a public constant.
 */
package app.base2;

public final class ImageIds {
  public static final int imageView = R.id.image_view;
}
