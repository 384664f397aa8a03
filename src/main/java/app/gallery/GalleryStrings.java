package app.gallery;

/**
 * Strings of the photo and video screens, taken from the R class.
 */
public final class GalleryStrings {
  public static final int delete_dialog_message = R.string.delete_dialog_message;
  public static final int delete_dialog_title = R.string.delete_dialog_title;
  public static final int delete_prompt = R.string.delete_prompt;
}
