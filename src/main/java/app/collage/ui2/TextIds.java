package app.collage.ui2;

/**
 * Holds one style constant taken from the R class: the theme of the editor's dialogs.
 */
public final class TextIds {
  public static final int textView = R.style.AppDialogTheme;
}
