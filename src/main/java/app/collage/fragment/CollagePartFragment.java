/*
 * Edits one clip of a collage from a panel of tool buttons and sub-panels (time, volume, range,
 * edit), each a ConstraintLayout Group that is shown or hidden. onCreate finds selectedOverlay in
 * the host activity's item list, using an index written by deliverOverlayResult, and takes the
 * shared PlaybackManager. onCreateView then wires every control and calls refreshPanels, which
 * picks the buttons and panel for the item's audio/video flags. Trim edits from the range bar, the
 * nudge buttons or the time dialog all go through setStartTime/setEndTime, which update the item,
 * seek the player and notify previewController. isAvailable closes the open panel on back.
 */
package app.collage.fragment;

import static app.util.FormatUtils.formatTime;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.collage.ui2.ButtonDrawables;
import app.video.collage.editor.LayoutIds;
import app.collage.ui2.ResourceIds;
import app.collage.ui2.ViewIds;
import app.collage.base.BaseCollageActivity;
import app.collage.base.ItemSelectListener;
import app.collage.base.PlaybackListener;
import app.editor.overlay.dialog.TimeRangeDialogFragment;
import app.editor.overlay2.widget.item.ClipItem;
import app.media.util3.CollageUtils;
import app.base2.ActivityRefs;
import app.log.AppLog;
import media.ffplayer.PlaybackManager;
import app.util2.CrashReporter;
import app.render.ui.TransformImageView;
import app.trim.Selectable;
import com.android.view.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

public class CollagePartFragment extends Fragment implements Selectable {
    /**
     * Every tool button id; setButtonsHidden hides all of these first, so any id missing here is
     * never hidden when a panel opens.
     */
    private final int[] prop = new int[]{
            ViewIds.timeButton,
            ViewIds.editButton,
            ViewIds.volumeButton,
            ViewIds.rangeButton,
            ViewIds.repeatCheckBox,
            ViewIds.overlayButton
    };
    /**
     * Subset of prop that refreshPanels picks for the current item; these are shown again whenever
     * panels close with setButtonsHidden(false).
     */
    private final List<Integer> visible = new ArrayList<>();
    private View v;
    private ClipItem selectedOverlay;
    private PlaybackManager player;
    private ItemSelectListener overlayListener;
    private Group timePanel;
    private Group speedPanel;
    private Group rangePanel;
    private Group defaultPanel;
    private PlaybackListener previewController;

    /**
     * Whether the repeat checkbox may be offered, from arguments in onCreate or from
     * selectOverlay; the item's own repeat flag only sets the checkbox state.
     */
    private boolean repeat;
    /**
     * Edit mode: refreshPanels shows the default panel while it is set, and selectOverlay then
     * moves the current item to the chosen index instead of selecting it.
     */
    private boolean prev_edit;
    private CheckBox cRepeat;
    /**
     * Starts as NaN so the first drag always passes the change check, since NaN != x is true for
     * every float; prev_after starts at 0, so a first max of 0 is not written.
     */
    private float prev_before = Float.NaN;
    private float prev_after;
    /**
     * Created in setupRangeControls and reused for every open; openTimeDialog dereferences it, so
     * views must exist first.
     */
    private TimeRangeDialogFragment dialog;

    private void onStartTimeClick(View v) {
        openTimeDialog(true);
    }

    private void onEndTimeClick(View v) {
        openTimeDialog(false);
    }

    /**
     * Moves start 100 ms earlier, floored at 0; example: start 50 gives max(-50, 0) = 0.
     */
    private void shiftStartBack(TextView label_start, TextView label_end, TextView label_duration, RangeSeekBar bar, View v) {
        if (selectedOverlay != null) {
            setStartTime(label_start, label_end, label_duration, Math.max(selectedOverlay.getStartTime() - 100, 0));
            previewController.onPlaybackChanged(false);
            bindRangeBar(bar);
        }
    }

    private void shiftStartForward(TextView label_start, TextView label_end, TextView label_duration, RangeSeekBar bar, View v) {
        if (selectedOverlay != null) {
            // Moves start 100 ms later, but no closer than 1000 ms to the end, then floors at 0;
            // example: start 3000, end 3500 gives min(3100, 2500) = 2500, and end 800 gives -200,
            // floored to 0.
            setStartTime(label_start, label_end, label_duration, Math.max(Math.min(selectedOverlay.getStartTime() + 100, selectedOverlay.getEndTime() - 1000), 0));
            previewController.onPlaybackChanged(false);
            bindRangeBar(bar);
        }
    }

    /**
     * End changes do not call previewController.onPlaybackChanged, unlike the start shifts.
     */
    private void shiftEndBack(TextView label_start, TextView label_end, TextView label_duration, RangeSeekBar bar, View v) {
        if (selectedOverlay != null) {
            // Moves end 100 ms earlier, kept at least 1000 ms after start and capped at
            // getMaxTime; example: start 2000, end 3050 gives max(2950, 3000) = 3000.
            setEndTime(label_start, label_end, label_duration, Math.min(Math.max(selectedOverlay.getEndTime() - 100, selectedOverlay.getStartTime() + 1000), selectedOverlay.getMaxTime()));
            bindRangeBar(bar);
        }
    }

    private void shiftEndForward(TextView label_start, TextView label_end, TextView label_duration, RangeSeekBar bar, View v) {
        if (selectedOverlay != null) {
            // Moves end 100 ms later, capped at getMaxTime; example: end 9950 with max 10000 gives
            // 10000.
            setEndTime(label_start, label_end, label_duration, Math.min(selectedOverlay.getEndTime() + 100, selectedOverlay.getMaxTime()));
            bindRangeBar(bar);
        }
    }

    /**
     * The button's tag holds the play state: null means idle, true (set by setPlayButtonState)
     * means this item is playing.
     */
    private void onRangePlayClick(View v) {
        if (selectedOverlay != null) {
            TextView btn = (TextView) v;
            if (btn.getTag() == null) {
                player.playItem(selectedOverlay, true);
                setPlayButtonState(btn, true);
            } else {
                player.stopPlayback();
                setPlayButtonState(btn, false);
            }
        }
    }

    /**
     * Hides every tool button, with no reshow, before the range panel opens; updateRangeUi then
     * fills it from the current item.
     */
    private void showRangePanel(View v) {
        setButtonsHidden(true);
        rangePanel.setVisibility(View.VISIBLE);
        updateRangeUi();
    }

    /**
     * Callback from the time dialog with the chosen time t in ms; the position label is passed as
     * the first label, so the setter clears it and writes t into the start or end label.
     */
    private void onTimeSelected(int t, boolean isStart, RangeSeekBar bar, TextView lValue, TextView lStart, TextView lEnd, TextView lDuration) {
        if (isStart) {
            setStartTime(lValue, lStart, lDuration, t);
            previewController.onPlaybackChanged(false);
        } else {
            setEndTime(lValue, lEnd, lDuration, t);
        }
        bindRangeBar(bar);
    }

    /**
     * Same tag-based play/stop toggle as the range panel, for the volume panel's play button.
     */
    private void onSpeedPlayClick(View v) {
        if (selectedOverlay != null) {
            TextView btn = (TextView) v;
            if (btn.getTag() == null) {
                player.playItem(selectedOverlay, true);
                setPlayButtonState(btn, true);
            } else {
                player.stopPlayback();
                setPlayButtonState(btn, false);
            }
        }
    }

    /**
     * Reads the checkbox directly rather than the checked argument; the result is the same because
     * the listener fires after the state changes.
     */
    private void onCheckboxChanged(CompoundButton checkBox, boolean checked) {
        boolean repeat = this.cRepeat.isChecked();
        if (selectedOverlay != null) {
            selectedOverlay.setRepeat(repeat);
        }
    }

    private void onOverlayClick(View v) {
        if (selectedOverlay != null) {
            if (overlayListener != null) {
                overlayListener.onItemSelected(selectedOverlay);
            }
        }
    }

    /**
     * The isAdded check keeps a second tap from showing the same dialog instance twice.
     */
    private void openTimeDialog(boolean isStartTime) {
        if (!dialog.isAdded()) {
            try {
                Bundle bundle = dialog.getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                    dialog.setArguments(bundle);
                }
                // The dialog gets the item's index in the activity list; List.indexOf yields -1 if
                // the item is no longer there.
                bundle.putInt("BUNDLE_OVERLAY_INDEX", ((BaseCollageActivity) getActivity()).getOverlayItems().indexOf(selectedOverlay));
                bundle.putBoolean("BUNDLE_IS_START_TIME", isStartTime);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                dialog.show(fragmentManager, "timeSelectDialog");
                // Runs the show transaction at once so isAdded is already true on the next tap.
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                // Failures are logged and reported but not rethrown, so a failed open leaves the
                // fragment usable.
                e.printStackTrace();
                CrashReporter.reportException(e);
            }
        }
    }

    /**
     * Does nothing until onCreate has set selectedOverlay; index must be a valid position in the
     * activity's list, since get is called on it.
     */
    private void selectOverlay(int index, boolean repeat) {
        if (getActivity() != null) {
            if (selectedOverlay != null) {
                // Items with both audio and video signal previewController with true before the
                // switch.
                if (selectedOverlay.hasAudio() && selectedOverlay.hasVideo()) {
                    previewController.onPlaybackChanged(true);
                }
                List<ClipItem> overlayItems = ((BaseCollageActivity) getActivity()).getOverlayItems();
                if (overlayItems.size() > 0) {
                    ClipItem cp = overlayItems.get(index);
                    // In edit mode the current item is moved to index and edit mode ends;
                    // selectedOverlay and repeat stay as they were.
                    if (prev_edit) {
                        ((BaseCollageActivity) getActivity()).moveItem(selectedOverlay.getPosition(), index);
                        prev_edit = false;
                    } else {
                        selectedOverlay = cp;
                        this.repeat = repeat;
                    }
                    refreshPanels();
                }
            }
        }
    }

    /**
     * Always hides all of prop first; with hide false it then reshows only the ids in visible, so
     * an empty visible list leaves every button hidden.
     */
    private void setButtonsHidden(boolean hide) {
        for (int id : prop) {
            v.findViewById(id).setVisibility(View.GONE);
        }
        if (!hide) {
            for (int id : visible) {
                v.findViewById(id).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * apply2Bundle true stores the index and repeat flag in the fragment's arguments for onCreate
     * to read; false applies them at once through selectOverlay. Every entry of items must be a
     * ClipItem, because each is cast.
     */
    public static void deliverOverlayResult(CollagePartFragment fragment, ClipItem overlayItem, List<TransformImageView> items, boolean apply2Bundle) {
        boolean isRepeat = false;
        // Repeat is offered only when another overlay with audio and video runs longer.
        if (overlayItem.hasVideo() && overlayItem.hasAudio()) {
            // Example: selected item 5000 ms, another audio+video item 8000 ms, so maxValue
            // becomes 8000 > 5000 and isRepeat is true; if no item is longer, maxValue stays 5000
            // and isRepeat stays false.
            int maxValue = overlayItem.getDuration();
            for (TransformImageView item : items) {
                ClipItem overlay = (ClipItem) item;
                if (overlay.hasVideo() && overlay.hasAudio() && overlay.getDuration() > maxValue) {
                    maxValue = overlay.getDuration();
                }
            }
            if (maxValue > overlayItem.getDuration()) {
                isRepeat = true;
            }
        }
        AppLog.debugWithTag("FragmentCollagePart", "isRepeat:" + overlayItem.isRepeat());
        AppLog.debugWithTag("FragmentCollagePart", "overlayIndex:" + overlayItem.getPosition());
        // Arguments are created if absent, so the same bundle gathers keys across calls.
        if (apply2Bundle) {
            Bundle bundle = fragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
                fragment.setArguments(bundle);
            }
            bundle.putInt("BUNDLE_OVERLAY_INDEX", overlayItem.getPosition());
            bundle.putBoolean("BUNDLE_OVERLAY_ENABLE_REPEAT", isRepeat);
        } else {
            fragment.selectOverlay(overlayItem.getPosition(), isRepeat);
        }
    }

    /**
     * Sets the new end, seeks the player to it so the preview shows that frame, and tells
     * previewController progress changed; the labels then get blank, the new time and the item's
     * recomputed duration.
     */
    private void setEndTime(TextView label_start, TextView label_end, TextView label_duration, int max) {
        selectedOverlay.setEndTime(max);
        player.seekOverlay(selectedOverlay, max);
        previewController.onProgressUpdated();
        label_start.setText("");
        label_end.setText(formatTime(max));
        label_duration.setText(formatTime(selectedOverlay.getDuration()));
    }

    /**
     * Mirror of setEndTime for the start; selectedOverlay must be non-null, since callers check it
     * before calling.
     */
    private void setStartTime(TextView label_start, TextView label_end, TextView label_duration, int min) {
        selectedOverlay.setStartTime(min);
        player.seekOverlay(selectedOverlay, min);
        previewController.onProgressUpdated();
        label_start.setText("");
        label_end.setText(formatTime(min));
        label_duration.setText(formatTime(selectedOverlay.getDuration()));
    }

    /**
     * Needs a context to load the icon, so it does nothing once the fragment is detached.
     */
    private void setPlayButtonState(TextView btn, boolean playing) {
        if (btn != null && getContext() != null) {
            int icon;
            if (playing) {
                icon = ButtonDrawables.stopIcon;
                btn.setText(ResourceIds.stop);
                // The tag is the state the play click handlers read: true means stop on the next
                // tap.
                btn.setTag(true);
            } else {
                btn.setText(ResourceIds.play);
                btn.setTag(null);
                icon = ButtonDrawables.playIcon;
            }
            Drawable d = getContext().getResources().getDrawable(icon);
            // setCompoundDrawables needs bounds already set, so the icon's own size is used.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            btn.setCompoundDrawables(d, null, null, null);
        }
    }

    /**
     * Skipped before the view exists or with no item; CollageUtils.applyReverseEffectOf fills the
     * bar from the item.
     */
    private void bindRangeBar(RangeSeekBar bar) {
        if (v != null) {
            if (selectedOverlay != null) {
                CollageUtils.applyReverseEffectOf(bar, selectedOverlay);
            }
        }
    }

    /**
     * The duplicate, move and filter buttons only call pickVideo, pickPhoto and pickGif on the
     * host activity; the time button opens the time panel.
     */
    private void setupTopClicks() {
        TextView t5 = v.findViewById(ViewIds.filterButton);
        ((TextView) v.findViewById(ViewIds.timeButton)).setOnClickListener(v -> showTimePanel(v));
        ((TextView) v.findViewById(ViewIds.duplicateButton)).setOnClickListener(v -> onDuplicateClick(v));
        // The split button is wired only when the layout has it and ActivityRefs.captureActivity is
        // set.
        if (v.findViewById(ViewIds.splitButton) != null &&
                ActivityRefs.captureActivity != null) {
            TextView split = v.findViewById(ViewIds.splitButton);
            split.setOnClickListener(v -> onSplitClick(v));
        }
        ((TextView) v.findViewById(ViewIds.moveButton)).setOnClickListener(v -> onMoveClick(v));
        t5.setOnClickListener(v -> onFilterClick(v));
    }

    /**
     * The play button shows stop if the player's current item is this clip; the position label is
     * cleared here and later filled by the player's onProgress callback.
     */
    private void updateRangeUi() {
        if (selectedOverlay != null) {
            RangeSeekBar bar = v.findViewById(ViewIds.rangeSeekBar);
            bindRangeBar(bar);
            setPlayButtonState((TextView) v.findViewById(ViewIds.rangePlayButton), player.getCurrentItem() == selectedOverlay);
            ((TextView) v.findViewById(ViewIds.durationText)).setText(formatTime(selectedOverlay.getDuration()));
            TextView label_start = v.findViewById(ViewIds.startTimeText);
            TextView label_end = v.findViewById(ViewIds.endTimeText);
            TextView label_duration = v.findViewById(ViewIds.positionText);
            label_start.setText(formatTime(selectedOverlay.getStartTime()));
            label_end.setText(formatTime(selectedOverlay.getEndTime()));
            label_duration.setText("");
        }
    }

    /**
     * The edit button turns on edit mode, and refreshPanels then shows the default panel.
     */
    private void setupEditClicks() {
        TextView t2 = v.findViewById(ViewIds.editButton);
        t2.setOnClickListener(v -> onEditClick(v));
    }

    /**
     * Needs all four panels and an item; after onDestroyView nulls the panels, calls do nothing.
     */
    private void refreshPanels() {
        if (defaultPanel != null &&
                timePanel != null &&
                speedPanel != null &&
                rangePanel != null &&
                selectedOverlay != null) {
            boolean showSpeedPanel = speedPanel.getVisibility() == View.VISIBLE;
            boolean showRangePanel = rangePanel.getVisibility() == View.VISIBLE;
            boolean hasAudioOverlay = selectedOverlay.hasAudio();
            boolean hasVideoOverlay = selectedOverlay.hasVideo();
            boolean repeated = selectedOverlay.isRepeat();
            // An open volume or range panel is kept and refreshed only for items with both audio
            // and video; otherwise edit mode or the tool-button layout takes over.
            if (showSpeedPanel && hasAudioOverlay && hasVideoOverlay) {
                updateSpeedUi();
            } else if (showRangePanel && hasAudioOverlay && hasVideoOverlay) {
                updateRangeUi();
            } else if (prev_edit) {
                defaultPanel.setVisibility(View.VISIBLE);
                timePanel.setVisibility(View.GONE);
                speedPanel.setVisibility(View.GONE);
                rangePanel.setVisibility(View.GONE);
                setButtonsHidden(true);
            } else {
                timePanel.setVisibility(View.GONE);
                speedPanel.setVisibility(View.GONE);
                defaultPanel.setVisibility(View.GONE);
                rangePanel.setVisibility(View.GONE);
                // Rebuilds the button set from scratch so buttons from a previously selected item
                // do not carry over.
                visible.clear();
                if (hasVideoOverlay) {
                    visible.add(ViewIds.timeButton);
                    visible.add(ViewIds.editButton);
                    visible.add(ViewIds.overlayButton);
                    if (hasAudioOverlay) {
                        visible.add(ViewIds.volumeButton);
                        visible.add(ViewIds.rangeButton);
                        // The checkbox is offered only when repeat was allowed on selection, and
                        // it starts in the item's own repeat state.
                        if (this.repeat) {
                            visible.add(ViewIds.repeatCheckBox);
                            // onCreateView attaches the checkbox listener after its first
                            // refreshPanels, so this first setChecked does not call
                            // onCheckboxChanged; later calls write the same value back to the
                            // item.
                            cRepeat.setChecked(repeated);
                        }
                    }
                    setButtonsHidden(false);
                } else {
                    setButtonsHidden(false);
                    timePanel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The start/end labels open the time dialog, the four arrows nudge start or end by 100 ms, and
     * the bar drags both ends; each path ends in setStartTime/setEndTime.
     */
    private void setupRangeControls() {
        RangeSeekBar seek = v.findViewById(ViewIds.rangeSeekBar);
        TextView play = v.findViewById(ViewIds.rangePlayButton);
        TextView duration = v.findViewById(ViewIds.durationText);
        TextView start = v.findViewById(ViewIds.startTimeText);
        TextView end = v.findViewById(ViewIds.endTimeText);
        TextView value = v.findViewById(ViewIds.positionText);
        ImageView bStart = v.findViewById(ViewIds.startBackButton);
        ImageView fStart = v.findViewById(ViewIds.startForwardButton);
        ImageView bEnd = v.findViewById(ViewIds.endBackButton);
        ImageView fEnd = v.findViewById(ViewIds.endForwardButton);
        start.setOnClickListener(v -> onStartTimeClick(v));
        end.setOnClickListener(v -> onEndTimeClick(v));
        bStart.setOnClickListener(v -> shiftStartBackFromBar(value, start, duration, seek, v));
        fStart.setOnClickListener(v -> shiftStartForward(value, start, duration, seek, v));
        bEnd.setOnClickListener(v -> shiftEndBack(value, end, duration, seek, v));
        fEnd.setOnClickListener(v -> shiftEndForward(value, end, duration, seek, v));
        seek.setOnRangeChangedListener(new com.android.view.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean fromUser) {
                AppLog.debugWithTag("FragmentCollagePart", "min:" + min + " max:" + max + " isFromUser:" + fromUser);
                // Negative minimums from the bar are clamped to 0, and both ends are cut to whole
                // ms by the int casts; example: min 1234.7 gives start 1234.
                float newStart = Math.max(0.0f, min);
                // Only user drags apply, so bars set by bindRangeBar do not feed back into the
                // item.
                if (fromUser && previewController != null && selectedOverlay != null) {
                    // Each side is written only when it moved, so dragging one thumb does not
                    // reseek the player for the other.
                    if (newStart != prev_before) {
                        setStartTime(value, start, duration, (int) newStart);
                        prev_before = newStart;
                        previewController.onPlaybackChanged(false);
                    }
                    if (max != prev_after) {
                        setEndTime(value, end, duration, (int) max);
                        prev_after = max;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean flag) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean flag) {

            }
        });
        play.setOnClickListener(v -> onRangePlayClick(v));
        TextView t3 = v.findViewById(ViewIds.rangeButton);
        t3.setOnClickListener(v -> showRangePanel(v));
        // A fresh dialog per view creation; its callback captures this view's widgets.
        dialog = new TimeRangeDialogFragment();
        dialog.setCallback((t, isStartTime) -> onTimeSelected(t, isStartTime, seek, value, start, end, duration));
    }

    /**
     * Volume is a 0..1 float shown as a whole percent; example: 0.75 gives 75, and 0.559 gives 55
     * after the int cast.
     */
    private void updateSpeedUi() {
        if (selectedOverlay != null) {
            int var = (int) (selectedOverlay.getVolume() * 100);
            SeekBar vol = v.findViewById(ViewIds.volumeSeekBar);
            vol.setProgress(var);
            TextView b = v.findViewById(ViewIds.volumePlayButton);
            setPlayButtonState(b, player.getCurrentItem() == selectedOverlay);
            ((TextView) v.findViewById(ViewIds.volumeText)).setText(getString(ResourceIds.volume) + " : " + var);
        }
    }

    /**
     * Seek progress maps back to volume as value/100; example: 40 gives 0.4.
     */
    private void setupSpeedControls() {
        TextView label = v.findViewById(ViewIds.volumeText);
        SeekBar seek = v.findViewById(ViewIds.volumeSeekBar);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    if (selectedOverlay != null) {
                        selectedOverlay.setVolume((value * 1.0f / 100));
                        label.setText(getString(ResourceIds.volume) + " : " + value);
                        Object obj = player.getCurrentItem();
                        // The live volume is pushed to the player only while this clip is the one
                        // playing; otherwise the new value is only stored on the item.
                        if (player.isPlaying() &&
                                obj == selectedOverlay) {
                            player.updateVolume();
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        TextView play_button = v.findViewById(ViewIds.volumePlayButton);
        play_button.setOnClickListener(v -> onSpeedPlayClick(v));
        TextView t1 = v.findViewById(ViewIds.volumeButton);
        t1.setOnClickListener(v ->

                showSpeedPanel(v));
    }

    /**
     * Hides all tool buttons, opens the volume panel and syncs its bar, label and play button from
     * the item.
     */
    private void showSpeedPanel(View v) {
        setButtonsHidden(true);
        speedPanel.setVisibility(View.VISIBLE);
        updateSpeedUi();
    }

    /**
     * Unlike the other panels, nothing is refreshed when the time panel opens.
     */
    private void showTimePanel(View v) {
        setButtonsHidden(true);
        timePanel.setVisibility(View.VISIBLE);
    }

    private void onDuplicateClick(View v) {
        if (getActivity() != null) {
            ((BaseCollageActivity) getActivity()).pickVideo();
        }
    }

    /**
     * Passes the item's position to the activity's exportVideo.
     */
    private void onSplitClick(View v) {
        if (getActivity() != null) {
            if (selectedOverlay != null) {
                int overlayIndex = selectedOverlay.getPosition();
                ((BaseCollageActivity) getActivity()).exportVideo(overlayIndex);
            }
        }
    }

    private void onMoveClick(View v) {
        if (getActivity() != null) {
            ((BaseCollageActivity) getActivity()).pickPhoto();
        }
    }

    private void onFilterClick(View v) {
        if (getActivity() != null) {
            ((BaseCollageActivity) getActivity()).pickGif();
        }
    }

    /**
     * refreshPanels then takes its edit-mode branch and shows the default panel.
     */
    private void onEditClick(View v) {
        prev_edit = true;
        refreshPanels();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Panels and the checkbox are looked up before any setup or refreshPanels call, because
        // those read them.
        v = inflater.inflate(LayoutIds.fragmentCollagePart, container, false);
        defaultPanel = v.findViewById(ViewIds.defaultGroup);
        timePanel = v.findViewById(ViewIds.timeGroup);
        speedPanel = v.findViewById(ViewIds.volumeGroup);
        rangePanel = v.findViewById(ViewIds.rangeGroup);
        cRepeat = v.findViewById(ViewIds.repeatCheckBox);
        TextView t4 = v.findViewById(ViewIds.overlayButton);
        setupTopClicks();
        setupEditClicks();
        setupSpeedControls();
        setupRangeControls();
        // Runs before the checkbox listener is attached; the repeat comment in refreshPanels
        // explains why that order matters.
        refreshPanels();
        cRepeat.setOnCheckedChangeListener((buttonView, isChecked) ->

                onCheckboxChanged(buttonView, isChecked));
        t4.setOnClickListener(v -> onOverlayClick(v));
        // player comes from onCreate and must be set here. The listener keeps the visible panel's
        // play button and position label in step with what the shared player is doing.
        player.setListener(new PlaybackManager.PlaybackStateListener() {
            @Override
            public void onItemChanged(Object item, boolean playing) {
                // Only one play button is updated: the volume panel's if it is open, else the
                // range panel's; if neither is open, nothing changes.
                if (speedPanel != null && speedPanel.getVisibility() == View.VISIBLE) {
                    TextView b = v.findViewById(ViewIds.volumePlayButton);
                    setPlayButtonState(b, playing && selectedOverlay == item);
                } else if (rangePanel != null && rangePanel.getVisibility() == View.VISIBLE) {
                    TextView b = v.findViewById(ViewIds.rangePlayButton);
                    setPlayButtonState(b, playing && selectedOverlay == item);
                }
            }

            @Override
            public void onProgress(Object item, long progress) {
                if (rangePanel != null) {
                    if (rangePanel.getVisibility() == View.VISIBLE) {
                        // Progress is shown only while this clip is the player's current item, so
                        // another clip's playback does not overwrite the label.
                        if (selectedOverlay == player.getCurrentItem()) {
                            TextView value = v.findViewById(ViewIds.positionText);
                            value.setText(formatTime((int) progress));
                        }
                    }
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroy() {
        // Runs after onDestroyView, which still needs player to detach its listener.
        player = null;
        super.onDestroy();
    }

    /**
     * Drops the panel references so the null checks in refreshPanels and isAvailable skip them,
     * then detaches the player listener. player must still be set here, because onDestroy clears
     * it.
     */
    @Override
    public void onDestroyView() {
        defaultPanel = null;
        timePanel = null;
        speedPanel = null;
        rangePanel = null;
        player.setListener(null);
        super.onDestroyView();
    }

    public void setOverlayListener(ItemSelectListener overlayListener) {
        this.overlayListener = overlayListener;
    }

    /**
     * Must be set before any trim edit, since setStartTime and setEndTime call it without a null
     * check.
     */
    public void setPreviewController(PlaybackListener previewController) {
        this.previewController = previewController;
    }

    /**
     * Back handling: closes the open panel, reshows the tool buttons and returns true; false lets
     * the caller go on. The checks run in order, so only the first open panel found is closed.
     */
    @Override
    public boolean isAvailable() {
        if (timePanel != null && timePanel.getVisibility() == View.VISIBLE) {
            // For items without video the time panel is the main view, so back is not consumed and
            // false is returned.
            if (selectedOverlay != null && selectedOverlay.hasVideo()) {
                setButtonsHidden(false);
                timePanel.setVisibility(View.GONE);
                return true;
            }
        } else if (speedPanel != null && speedPanel.getVisibility() == View.VISIBLE) {
            // Closing the volume or range panel also stops playback started from that panel.
            player.stopPlayback();
            setButtonsHidden(false);
            speedPanel.setVisibility(View.GONE);
            return true;
        } else if (defaultPanel != null && defaultPanel.getVisibility() == View.VISIBLE) {
            setButtonsHidden(false);
            defaultPanel.setVisibility(View.GONE);
            // Leaving the default panel also ends edit mode, so the next selection selects again
            // instead of moving the item.
            prev_edit = false;
            return true;
        } else if (rangePanel != null && rangePanel.getVisibility() == View.VISIBLE) {
            player.stopPlayback();
            setButtonsHidden(false);
            rangePanel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created, for example by
        // deliverOverlayResult with apply2Bundle true; missing keys read as false and 0.
        repeat = getArguments().getBoolean("BUNDLE_OVERLAY_ENABLE_REPEAT");
        int index = getArguments().getInt("BUNDLE_OVERLAY_INDEX");
        List<ClipItem> overlays = ((BaseCollageActivity) getActivity()).getOverlayItems();
        // An index past the end leaves selectedOverlay null; this blocks trim actions and
        // selectOverlay, and refreshPanels does nothing.
        if (index < overlays.size()) {
            selectedOverlay = overlays.get(index);
        }
        // The host must be a BaseCollageActivity; the player it returns is shared, and this
        // fragment sets its listener.
        player = ((BaseCollageActivity) getActivity()).getPlayerManager();
        prev_edit = false;
        visible.clear();
    }

    /**
     * Moves the start time back by 100 ms and refreshes the range bar.
     */
    public void shiftStartBackFromBar(TextView offset, TextView t1, TextView t2, RangeSeekBar rangeSeekBar, View view) {
        shiftStartBack(offset, t1, t2, rangeSeekBar, view);
    }
}
