package app.main.playback.video;

/**
 * View ids of the overlay video player, taken from the R class.
 */
public final class ViewIds {
  public static final int back_btn = R.id.back_btn;
  public static final int play_btn = R.id.play_btn;
  public static final int progress_bar = R.id.progress_bar;
  public static final int video_container = R.id.video_container;
  public static final int video_info = R.id.video_info;
  public static final int video_view = R.id.video_view;
}
