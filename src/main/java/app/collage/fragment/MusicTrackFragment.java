/*
 * Music panel that lists audio tracks, lets them be played, trimmed, muted and re-levelled, and
 * holds the fade-in and fade-out flags. The host must be a BaseCollageActivity; onCreate takes the
 * shared PlaybackManager and the music track from it, fills trackItems through ClipSourceBuilder
 * and builds the EditItemAdapter with this fragment as listener. Item widgets tag themselves with
 * their ClipItem or AudioModel, and the range, checkbox, seek-bar and click callbacks route each
 * change by that tag type. The player's state listener is set in onCreateView and cleared in
 * onDestroyView, so callbacks only reach a live view.
 */
package app.collage.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.collage.base.BaseCollageActivity;
import app.collage.base.PlaybackListener;
import app.collage.ui2.ButtonDrawables;
import app.collage.ui2.LayoutIds;
import app.collage.ui2.ViewIds;
import app.log.AppLog;
import app.media.util3.ClipSourceBuilder;
import app.template.list.EditItemAdapter;
import app.util.FormatUtils;
import com.android.view.OnRangeChangedListener;
import com.android.view.RangeSeekBar;
import c.h.a.d.media.AudioModel;
import app.editor.overlay2.widget.item.ClipItem;
import media.ffplayer.PlaybackManager;

import java.util.ArrayList;
import java.util.List;

public class MusicTrackFragment extends Fragment implements OnRangeChangedListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {

  private TextView titleView;
  private RecyclerView trackList;
  private TextView emptyView;
  private CheckBox fadeInBox;
  private CheckBox fadeOutBox;

  /**
   * From the "TYPE" argument, default 1; 0 hides the music icon.
   */
  private int sourceType;
  private boolean fadeIn;
  private boolean fadeOut;
  /**
   * Track from the activity; emptyView shows unless it is non-null and ready.
   */
  private AudioModel selectedClip;
  private EditItemAdapter trackAdapter;
  private List<Object> trackItems;
  private PlaybackListener playbackListener;

  private PlaybackManager playerManager;

  /**
   * Passes the whole list object, so the player's current item becomes trackItems itself, which
   * onItemChanged detects by identity to swap the title icon.
   */
  private void onPlayClick(View view) {
    playerManager.openMedia(trackItems, 2, true, fadeIn, fadeOut);
  }

  private void onAddClick(View view) {
    ((BaseCollageActivity) getActivity()).pickAudio();
  }

  private void onFadeInChanged(CompoundButton v, boolean b) {
    AppLog.debugWithTag("FragmentCollageMusic", " isFadeIn:" + b);
    fadeIn = b;
  }

  private void onFadeOutChanged(CompoundButton v, boolean b) {
    AppLog.debugWithTag("FragmentCollageMusic", " isFadeOut:" + b);
    fadeOut = b;
  }

  /**
   * Null and tags of other types are ignored; a ClipItem plays through playItem and an AudioModel
   * through playAudio.
   */
  private void onTrackSelected(Object item) {
    if (item == null) {
      return;
    }

    if (item instanceof ClipItem) {
      ClipItem clipItem = (ClipItem) item;
      playerManager.playItem(clipItem, false);
    } else if (item instanceof AudioModel) {
      playerManager.playAudio((AudioModel) item);
    }
  }

  /**
   * Only fills trackItems while attached to the activity.
   */
  private void refreshTracks() {
    if (getActivity() != null) {
      ClipSourceBuilder.loadClips((BaseCollageActivity) getActivity(), trackItems, true);
    }
  }

  private void stopPlayback() {
    playerManager.stopPlayback();
  }

  /**
   * Does nothing before the view exists or once detached from a context.
   */
  private void updatePlayIcon(boolean playing) {
    if (titleView == null) {
      return;
    }

    Context context = getContext();
    if (context == null) {
      return;
    }

    Resources resources = context.getResources();
    int drawable = playing ? ButtonDrawables.playingIcon : ButtonDrawables.stoppedIcon;
    Drawable icon = resources.getDrawable(drawable);
    // setCompoundDrawables draws with the drawable's bounds, so the intrinsic size must be set
    // first or the icon is not shown at its size.
    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
    titleView.setCompoundDrawables(icon, null, null, null);
  }

  /**
   * The title, list and both fade boxes are shown only when at least one track exists. The empty
   * view is decided separately, by the selected clip alone.
   */
  private void updateVisibility() {
    if (titleView == null || emptyView == null || trackList == null) {
      return;
    }

    if (trackItems.size() > 0) {
      titleView.setVisibility(View.VISIBLE);
      trackList.setVisibility(View.VISIBLE);
      fadeInBox.setVisibility(View.VISIBLE);
      fadeOutBox.setVisibility(View.VISIBLE);
    } else {
      titleView.setVisibility(View.GONE);
      trackList.setVisibility(View.GONE);
      fadeInBox.setVisibility(View.GONE);
      fadeOutBox.setVisibility(View.GONE);
    }

    if (selectedClip == null || !selectedClip.ready) {
      emptyView.setVisibility(View.VISIBLE);
    } else {
      this.emptyView.setVisibility(View.GONE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(LayoutIds.musicFragment, container, false);
    View icon = root.findViewById(ViewIds.musicIcon);
    if (this.sourceType == 0) {
      icon.setVisibility(View.GONE);
    }
    this.titleView = root.findViewById(ViewIds.musicTitle);
    this.titleView.setOnClickListener(v -> onPlayClick(v));

    this.emptyView = root.findViewById(ViewIds.musicEmpty);
    this.emptyView.setOnClickListener(v -> onAddClick(v));

    this.fadeInBox = root.findViewById(ViewIds.checkFadeIn);
    this.fadeInBox.setOnCheckedChangeListener((buttonView, isChecked) -> onFadeInChanged(buttonView, isChecked));
    this.fadeInBox.setChecked(this.fadeIn);

    this.fadeOutBox = root.findViewById(ViewIds.checkFadeOut);
    this.fadeOutBox.setOnCheckedChangeListener((buttonView, isChecked) -> onFadeOutChanged(buttonView, isChecked));
    this.fadeOutBox.setChecked(this.fadeOut);

    this.trackList = root.findViewById(ViewIds.musicList);
    this.trackList.setLayoutManager(new LinearLayoutManager(getActivity()));
    this.trackList.setAdapter(this.trackAdapter);

    updateVisibility();

    playerManager.setListener(new PlaybackManager.PlaybackStateListener() {
      @Override
      public void onItemChanged(Object item, boolean playing) {
        // Identity with trackItems means the whole list started or stopped, which only changes the
        // title icon.
        if (item == trackItems) {
          updatePlayIcon(playing);
        } else {
          // A single item that stopped playing clears the selection instead of staying
          // highlighted.
          if (!playing) {
            item = null;
          }

          trackAdapter.setSelected(item);

          // Posted to the list's queue so the adapter is notified on the UI thread.
          trackList.post(() -> refreshAdapter());
        }
      }

      private void refreshAdapter() {
        trackAdapter.notifyDataSetChanged();
      }

      @Override
      public void onProgress(Object item, long currentPosition) {
        // ignore.
      }
    });

    return root;
  }

  /**
   * The manager belongs to the activity, so playback is stopped and the listener dropped here.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();

    playerManager.stopPlayback();
    playerManager.setListener(null);
  }

  public boolean isFadeIn() {
    return fadeIn;
  }

  public boolean isFadeOut() {
    return fadeOut;
  }

  @Override
  public void onStartTrackingTouch(RangeSeekBar slider, boolean value) {
    // Only ClipItem sliders report playback as in progress; AudioModel sliders do not.
    if (slider.getTag() instanceof ClipItem) {
      if (playbackListener != null) {
        playbackListener.onPlaybackChanged(true);
      }
    }
  }

  @Override
  public void onRangeChanged(RangeSeekBar slider, float min, float max, boolean value) {
    // Updates are applied only when the flag is true.
    if (!value) {
      return;
    }

    // Clamps the start at zero. Example: min=1500.7, max=4200 sets a ClipItem to 1500 to 4200, or
    // an AudioModel to startTimeUs=1500700, endTimeUs=4200000.
    min = Math.max(0.0f, min);

    if (slider.getTag() instanceof ClipItem) {
      ClipItem item = (ClipItem) slider.getTag();
      item.setStartTime((int) min);
      item.setEndTime((int) max);
    } else if (slider.getTag() instanceof AudioModel) {
      AudioModel item = (AudioModel) slider.getTag();
      item.startTimeUs = (long) (min * 1000.0f);
      item.endTimeUs = (long) (1000.0f * max);
    }

    // Expects the slider's parent to hold both time labels, which show the truncated int values.
    ViewGroup layout = (ViewGroup) slider.getParent();
    TextView startView = (TextView) layout.findViewById(ViewIds.textStartTime);
    TextView endView = (TextView) layout.findViewById(ViewIds.textEndTime);

    startView.setText(FormatUtils.formatTime((int) min));
    endView.setText(FormatUtils.formatTime((int) max));

    if (playbackListener != null) {
      playbackListener.onProgressUpdated();
    }

    // Any running playback is stopped after a trim change.
    if (playerManager.isPlaying()) {
      stopPlayback();
    }
  }

  @Override
  public void onStopTrackingTouch(RangeSeekBar slider, boolean value) {
  }

  public void setFadeIn(boolean fadeIn) {
    this.fadeIn = fadeIn;
  }

  public void setFadeOut(boolean fadeOut) {
    this.fadeOut = fadeOut;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (buttonView.getTag() != null && buttonView.getTag() instanceof ClipItem) {
      ((ClipItem) buttonView.getTag()).setMuted(!isChecked);

      // The volumes are reapplied only when the whole list is playing.
      if (playerManager.isPlaying() && playerManager.getCurrentItem() == trackItems) {
        playerManager.updateVolume();
      }
    }
  }

  @Override
  public void onClick(View v) {
    Object selected;
    int resId = v.getId();
    // Delete acts only on AudioModel tags while attached. The activity's music is reset before the
    // model leaves the list, and visibility is rechecked, since the list may now be empty.
    if (resId == ViewIds.buttonDelete) {
      if (v.getTag() instanceof AudioModel && getActivity() != null) {
        AudioModel model = (AudioModel) v.getTag();
        ((BaseCollageActivity) getActivity()).resetMusic();
        trackItems.remove(model);
        trackAdapter.notifyDataSetChanged();

        updateVisibility();
      }
    } else if ((resId == ViewIds.buttonPlay || resId == ViewIds.itemTrack) && v.getTag() != null) {
      selected = v.getTag();
      // Tapping the item that is already selected stops playback, so the play button works as a
      // toggle; any other tagged item starts playing.
      if (trackAdapter.getSelected() == selected) {
        stopPlayback();
      } else {
        onTrackSelected(selected);
      }

      trackAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (!fromUser) {
      return;
    }

    // Progress 0–100 maps to a volume of 0.0–1.0, e.g. 75 gives 0.75.
    float vol = (float) progress * 1.0f / 100;
    if (seekBar.getTag() == null) {
      return;
    }

    if (seekBar.getTag() instanceof ClipItem) {
      ((ClipItem) seekBar.getTag()).setVolume(vol);
    } else if (seekBar.getTag() instanceof AudioModel) {
      ((AudioModel) seekBar.getTag()).volume = vol;
    }

    // Reapplied for any non-null tag, even one that is neither a ClipItem nor an AudioModel.
    playerManager.updateVolume();
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }

  public void setPlaybackListener(PlaybackListener playbackListener) {
    this.playbackListener = playbackListener;
  }

  public void refreshUi() {
    // Does nothing until trackItems and trackAdapter exist; both are created in onCreate.
    if (trackItems == null || getActivity() == null || trackAdapter == null) {
      return;
    }

    refreshTracks();
    updateVisibility();
    trackAdapter.notifyDataSetChanged();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The current item is read before the adapter exists, so a track that is already playing shows
    // as selected when the panel opens.
    this.playerManager = ((BaseCollageActivity) getActivity()).getPlayerManager();
    Object item = playerManager.getCurrentItem();

    this.sourceType = getArguments() != null ? getArguments().getInt("TYPE", 1) : 1;

    // The list must exist before refreshTracks fills it and before the adapter wraps it; the
    // adapter keeps this same list.
    this.trackItems = new ArrayList<>();
    this.selectedClip = ((BaseCollageActivity) getActivity()).getMusicTrack();

    refreshTracks();

    this.trackAdapter = new EditItemAdapter(this, trackItems);
    this.trackAdapter.setSelected(item);
  }
}
