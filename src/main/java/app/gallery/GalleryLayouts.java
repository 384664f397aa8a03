package app.gallery;

/**
 * Layouts of the gallery, photo and video screens, taken from the R class.
 */
public final class GalleryLayouts {
  public static final int activity_gallery = R.layout.activity_gallery;
  public static final int activity_photo = R.layout.activity_photo;
  public static final int activity_video = R.layout.activity_video;
}
