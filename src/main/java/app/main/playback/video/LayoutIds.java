package app.main.playback.video;

/**
 * Layout of the overlay video player, taken from the R class.
 */
public final class LayoutIds {
  public static final int view_video_player = R.layout.view_video_player;
}
