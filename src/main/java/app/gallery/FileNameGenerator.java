package app.gallery;

/**
 * Menu of the photo and video screens, taken from the R class.
 */
public final class FileNameGenerator {
  public static final int menu_media = R.menu.menu_media;
}
