/*
 * Callback pair: a boolean in-progress flag change, and a bare progress-update notice.
 */
package app.collage.base;

public interface PlaybackListener {
  void onPlaybackChanged(boolean inProgress);

  void onProgressUpdated();
}
