/*
 * Collects the layouts the media picker inflates, each copied from the generated R class, so
 * picker code reaches its screens, list items, bottom bars and previews through one class.
 * Renaming a layout file means changing its line here.
 */
package app.mediaselector;

/**
 * Layouts of the media picker screens, taken from the R class.
 */
public final class LayoutRes {
  public static final int activitySelector = R.layout.activity_media_selector;
  public static final int collageBottomBar = R.layout.picker_bottom_bar_collage;
  public static final int item_folder = R.layout.picker_item_folder;
  public static final int item_media = R.layout.picker_item_media;
  public static final int item_video = R.layout.picker_item_video;
  public static final int previewLayout = R.layout.picker_photo_preview;
  public static final int selectBottomBar = R.layout.picker_bottom_bar_select;
  public static final int selectedFooterItem = R.layout.picker_selected_item;
  public static final int videoPreview = R.layout.picker_video_preview;
}
