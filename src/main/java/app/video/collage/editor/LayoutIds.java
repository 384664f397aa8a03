package app.video.collage.editor;

import com.media.editor.video.R;

/**
 * Layout id constants of the video collage editor, taken from the R class.
 */
public final class LayoutIds {
  public static final int fragmentCollagePart = R.layout.editor_part_panel;
}
