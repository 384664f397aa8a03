/*
 * Lists clips and audio items loaded from the hosting collage activity, lets the user play one,
 * and trims a clip's start and end by dragging a range slider or by tapping step buttons. It
 * shares the activity's player manager. onCreate takes the manager and its current item,
 * onCreateView registers a listener that keeps the adapter's selection in line with what the
 * player reports, and onDestroyView stops playback and detaches that listener before dropping the
 * list view. Each trim edit writes the new time into the clip, updates a time label, seeks the
 * player overlay for that clip and informs the controller set by setController.
 */
package app.collage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.h.a.d.media.AudioModel;
import app.collage.base.BaseCollageActivity;
import app.collage.base.PlaybackListener;
import app.collage.ui2.LayoutIds;
import app.collage.ui2.ViewIds;
import app.editor.overlay2.widget.item.ClipItem;
import app.log.AppLog;
import app.media.util3.ClipSourceBuilder;
import app.media.util3.CollageUtils;
import app.template.list.RangeItemAdapter;
import app.util.FormatUtils;
import com.android.view.OnRangeChangedListener;
import com.android.view.RangeSeekBar;
import media.ffplayer.PlaybackManager;

import java.util.ArrayList;
import java.util.List;

public class CollageMusicFragment extends Fragment implements View.OnClickListener, OnRangeChangedListener {
    private List<Object> items;
    private RangeItemAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private PlaybackListener controller;
    private PlaybackManager playerManager;

    /**
     * Last start and end values applied from a slider, so onRangeChanged only writes the edge that
     * moved; they are fragment fields and so are shared by every row's slider.
     */
    private float startPosition;
    private float endPosition;

    /**
     * Step-button tags must hold exactly a clip, its time label and its slider, in that order; any
     * other tag makes adjustPosition do nothing.
     */
    private boolean isValidTag(Object[] tag) {
        return tag != null && tag.length == 3 && tag[0] instanceof ClipItem && tag[1] instanceof TextView
                && tag[2] instanceof RangeSeekBar;
    }

    private void adjustPosition(View v, boolean posStart, boolean inc) {
        if (!(v.getTag() instanceof Object[])) {
            return;
        }

        Object[] tag = (Object[]) v.getTag();
        if (!isValidTag(tag)) {
            return;
        }

        ClipItem clipItem = (ClipItem)tag[0];
        TextView textView = (TextView) tag[1];
        RangeSeekBar slider = (RangeSeekBar)tag[2];
        int pos;
        // With start 500, end 3000 and max 5000: inc on start gives max(400, 0) = 400; the other
        // start step gives min(600, 3000 - 1000) = 600, never below 0; inc on end gives
        // min(max(2900, 1500), 5000) = 2900; the other end step gives min(3100, 5000) = 3100.
        if (posStart) {
            if (inc) {
                pos = Math.max(clipItem.getStartTime() - 100, 0);
            } else {
                pos = Math.max(Math.min(clipItem.getStartTime() + 100, clipItem.getEndTime() - 1000), 0);
            }

            clipItem.setStartTime(pos);
            // Only start-time steps notify the controller; end-time steps leave it alone.
            controller.onPlaybackChanged(false);

        } else {
            if (inc) {
                pos = Math.min(Math.max(clipItem.getEndTime() - 100, clipItem.getStartTime() + 1000), clipItem.getMaxTime());
            } else {
                pos = Math.min(clipItem.getEndTime() + 100, clipItem.getMaxTime());
            }

            clipItem.setEndTime(pos);
        }

        textView.setText(FormatUtils.formatTime(pos));
        CollageUtils.applyReverseEffectOf(slider, clipItem);

        // Seeks the player overlay for this clip to the edited position, whether it was the start
        // or the end.
        playerManager.seekOverlay(clipItem, pos);
    }

    /**
     * Dispatches on the item's type; null and any type other than a clip or an audio model are
     * ignored.
     */
    private void selectItem(Object item) {
        if (item == null) {
            return;
        }

        if (item instanceof ClipItem) {
            playerManager.playItem((ClipItem) item, true);
        } else if (item instanceof AudioModel) {
            playerManager.playAudio((AudioModel) item);
        }
    }

    /**
     * Fills the shared items list in place; onCreate builds the adapter on this same list
     * afterwards, and nothing is loaded while the fragment has no activity.
     */
    private void loadItems() {
        if (getActivity() != null) {
            ClipSourceBuilder.loadClips(((BaseCollageActivity)getActivity()), items, false);
        }
    }

    private void stopPlayback() {
        playerManager.stopPlayback();
    }

    /**
     * The views are null before onCreateView and after onDestroyView, so the toggle is skipped
     * then.
     */
    private void updateEmptyView() {
        if (recyclerView == null || emptyView == null) {
            return;
        }

        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.fragment_selection_panel, container, false);
        recyclerView = view.findViewById(ViewIds.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        emptyView = view.findViewById(ViewIds.empty_selection_message);
        updateEmptyView();

        playerManager.setListener(new PlaybackManager.PlaybackStateListener() {

            @Override
            public void onItemChanged(Object current, boolean hasCurrent) {
                // A report whose object is this fragment's own list is ignored.
                if (current == items) {
                    return;
                }

                // stop notifying UI if not playing
                if (!hasCurrent && adapter.getSelected() == null) {
                    return;
                }

                // playing the same item
                if (hasCurrent && adapter.getSelected() == current) {
                    return;
                }

                // When nothing is current the selection is cleared to null.
                Object selected = hasCurrent ? current : null;

                adapter.setSelected(selected);
                // View.post runs the full refresh on the UI thread through the list's message
                // queue rather than inline.
                recyclerView.post(this::refreshAdapter);
            }

            @Override
            public void onProgress(Object current, long progress) {

            }

            private void refreshAdapter() {
                adapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Released only after onDestroyView, which still needs playerManager to stop playback and
        // remove the listener.
        playerManager = null;
        items = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        stopPlayback();
        // The listener posts through recyclerView, so it is detached before recyclerView is
        // nulled.
        playerManager.setListener(null);
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar slider, boolean pressed) {
        if (controller == null)
            return;

        // The controller gets true while a slider is being dragged and false when the drag ends;
        // with no controller set, both are skipped.
        controller.onPlaybackChanged(true);
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar slider, boolean pressed) {
        if (controller == null)
            return;

        controller.onPlaybackChanged(false);
    }

    public void setController(PlaybackListener controller) {
        this.controller = controller;
    }

    @Override
    public void onRangeChanged(RangeSeekBar rangeSlider, float startValue, float endValue, boolean fromUser) {
        // Slider tags differ from step-button tags: they hold the clip, then the start label, then
        // the end label; programmatic changes are ignored.
        if (!(rangeSlider.getTag() instanceof Object[])) {
            return;
        }

        if (!fromUser) {
            return;
        }

        Object[] tag = (Object[]) rangeSlider.getTag();
        if (tag.length != 3) {
            return;
        }

        ClipItem clipItem = (ClipItem)tag[0];
        TextView startView = (TextView) tag[1];
        TextView endView = (TextView) tag[2];

        // Playing state is sampled once before any edit; overlay seeks happen only when stopped,
        // and a playing item is stopped after the edits.
        boolean playing = playerManager.isPlaying();
        AppLog.debugWithTag("FragmentCollageMusic", "onRangeChanged() isPlaying:"+ playing);

        float pos;

        // The start is clamped at 0 but the end is not; both are truncated to whole units, so
        // 1234.9 becomes 1234.
        pos = Math.max(0.0f, startValue);

        if (pos != startPosition) {
            int seek = (int) pos;

            clipItem.setStartTime(seek);

            if (!playing) {
                playerManager.seekOverlay(clipItem, seek);
            }

            startView.setText(FormatUtils.formatTime(seek));

            controller.onProgressUpdated();

            startPosition = pos;
        }

        pos = endValue;

        if (pos != endPosition) {
            int seek = (int) endValue;

            clipItem.setEndTime(seek);

            if (!playing) {
                playerManager.seekOverlay(clipItem, seek);
            }

            endView.setText(FormatUtils.formatTime(seek));

            controller.onProgressUpdated();

            endPosition = pos;
        }

        if (playing) {
            stopPlayback();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // These views carry the item itself as their tag: tapping the selected item stops
        // playback, tapping another starts it, and the list is redrawn either way.
        if (id == ViewIds.select_audio_item || id == ViewIds.start_of_item) {
            if (view.getTag() != null) {
                Object item = view.getTag();
                if (adapter.getSelected() == item) {
                    // stop when item selected
                    stopPlayback();
                } else {
                    selectItem(item);
                }

                adapter.notifyDataSetChanged();
            }

        } else if (id == ViewIds.inc_start_cut) {
            adjustPosition(view, true, true);

        } else if (id == ViewIds.dec_start_cut) {
            adjustPosition(view, true, false);

        } else if (id == ViewIds.inc_end_cut) {
            adjustPosition(view, false, true);

        } else if (id == ViewIds.dec_end_cut) {
            adjustPosition(view, false, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the host to be a BaseCollageActivity; the current item is read before loading
        // so the adapter starts with the playing item highlighted.
        playerManager = ((BaseCollageActivity) getActivity()).getPlayerManager();
        final Object selected = playerManager.getCurrentItem();
        items = new ArrayList<>();

        loadItems();

        adapter = new RangeItemAdapter(this, items);
        adapter.setSelected(selected);
    }
}
