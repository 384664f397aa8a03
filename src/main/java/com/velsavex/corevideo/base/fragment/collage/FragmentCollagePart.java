/*
 * Per-cell action panel of a collage: adding media, changing, swapping, volume, trim and repeat.
 * State arrives through the arguments bundle read in onCreate, or through the static updateFrag,
 * which calls update on a live fragment, and updateUI turns it into the set of visible action
 * views and sub-panels. Tapping swap sets a pending flag, and the next update with another index
 * makes the activity swap the two overlays. Volume and repeat changes go to the OverlayListener;
 * everything else goes to the activity. Back steps out of an open sub-panel.
 */
package com.velsavex.corevideo.base.fragment.collage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.velsavex.corephoto.model.overlay.item.OverlayItem2;
import com.velsavex.corevideo.R;
import com.velsavex.corevideo.base.BaseCollageActivity;
import com.velsavex.corevideo.base.listener.BackPressHandler;
import com.velsavex.corevideo.render.layer.overlay.OverlayInfo;
import com.xcsz.module.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class FragmentCollagePart extends Fragment implements BackPressHandler {
    /**
     * Bundle keys written by updateFrag and read back in onCreate.
     */
    private static final String BUNDLE_OVERLAY_ATTACHED = "BUNDLE_OVERLAY_ATTACHED";
    private static final String BUNDLE_OVERLAY_VIDEO = "BUNDLE_OVERLAY_VIDEO";
    private static final String BUNDLE_OVERLAY_INDEX = "BUNDLE_OVERLAY_INDEX";
    private static final String BUNDLE_OVERLAY_VOLUME = "BUNDLE_OVERLAY_VOLUME";
    private static final String BUNDLE_OVERLAY_ENABLE_REPEAT = "BUNDLE_OVERLAY_ENABLE_REPEAT";
    private static final String BUNDLE_OVERLAY_REPEAT = "BUNDLE_OVERLAY_REPEAT";
    private Group partAddGroup;
    private Group partVolumeGroup;
    private Group partSwapGroup;

    /**
     * Every action view that can be toggled; updateCollageTvs hides all of them before reshowing
     * the current subset.
     */
    private int[] allTvIds = {R.id.collage_change,
            R.id.collage_swap,
            R.id.video_volume,
            R.id.video_trim,
            R.id.video_repeat};
    /**
     * Subset of allTvIds that updateUI chose for the current overlay, restored when a sub-panel
     * closes.
     */
    private List<Integer> visibleTvIds = new ArrayList<>();
    private boolean overlayAttached;
    /**
     * True from a swap tap until the next update call, a back press out of the swap prompt, or
     * onCreate.
     */
    private boolean isSwap;
    private boolean enableRepeat;
    private boolean isRepeat;
    private int overlayIndex;
    private boolean isVideo;
    private View rootView;
    private OverlayListener listener;
    /**
     * Volume in the 0 to 1 range; the seek bar shows it times 100.
     */
    private float volume;
    private CheckBox repeatCb;

    private void initAdd() {
        TextView change = rootView.findViewById(R.id.collage_change);
        // Change hides the action row and opens the add panel; back restores the row for attached
        // overlays.
        change.setOnClickListener(view -> {
            updateCollageTvs(true);
            partAddGroup.setVisibility(View.VISIBLE);
        });

        TextView video = rootView.findViewById(R.id.video_add);
        video.setOnClickListener(view -> {
            if (getActivity() != null) {
                ((BaseCollageActivity) getActivity()).pickVideo();
            }
        });

        // Not every layout has a record entry, so it is wired only when present.
        if (rootView.findViewById(R.id.record_add) != null) {
            TextView record = rootView.findViewById(R.id.record_add);
            record.setOnClickListener(view -> {
                if (getActivity() != null) {
                    ((BaseCollageActivity) getActivity()).pickRecord(overlayIndex);
                }
            });
        }

        TextView photo = rootView.findViewById(R.id.photo_add);
        photo.setOnClickListener(view -> {
            if (getActivity() != null) {
                ((BaseCollageActivity) getActivity()).pickPhoto();
            }
        });
    }

    private void initSwap() {
        TextView swap = rootView.findViewById(R.id.collage_swap);
        swap.setOnClickListener(view -> {
            // Only enters swap mode and shows the prompt; the swap happens when update next
            // receives an overlay index.
            isSwap = true;

            updateUI();
        });
    }

    private void initTrim() {
        TextView trim = rootView.findViewById(R.id.video_trim);
        trim.setOnClickListener(view -> {
            ((BaseCollageActivity) getActivity()).showVideoTrimFrag(overlayIndex);
        });
    }

    private void initVolume() {
        TextView volumeTv = rootView.findViewById(R.id.video_volume);
        volumeTv.setOnClickListener(view -> {
            updateCollageTvs(true);
            partVolumeGroup.setVisibility(View.VISIBLE);
        });

        SeekBar volumeSb = rootView.findViewById(R.id.volume_sb);
        // E.g. volume 0.75 shows as progress 75; user drags divide by 100 again.
        volumeSb.setProgress((int) (volume * 100));
        volumeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are reported, so setProgress calls from updateUI do not echo
                // back; listener must be set before the user drags.
                if (fromUser) {
                    listener.onVolumeChanged(overlayIndex, progress * 1.0f / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void update(boolean overlayAttached, boolean isVideo, boolean enableRepeat, boolean isRepeat, int overlayIndex, float volume) {

        // In swap mode the overlay at the old index is swapped with the new one and only the index
        // is adopted; the other stored flags stay. E.g. panel on overlay 1, swap tapped, overlay 3
        // chosen: swapOverlays(1, 3), index becomes 3.
        if (isSwap) {
            ((BaseCollageActivity) getActivity()).swapOverlays(this.overlayIndex, overlayIndex);

            this.overlayIndex = overlayIndex;
            isSwap = false;
        } else {
            this.overlayAttached = overlayAttached;
            this.isVideo = isVideo;
            this.overlayIndex = overlayIndex;
            this.volume = volume;
            this.enableRepeat = enableRepeat;
            this.isRepeat = isRepeat;
        }

        updateUI();
    }

    /**
     * removeAll true hides every action; false then reshows visibleTvIds.
     */
    private void updateCollageTvs(boolean removeAll) {
        for (int id : allTvIds) {
            rootView.findViewById(id).setVisibility(View.GONE);
        }

        if (!removeAll) {
            for (int id : visibleTvIds) {
                rootView.findViewById(id).setVisibility(View.VISIBLE);
            }
        }

    }

    private void updateUI() {
        // The groups are null before onCreateView and after onDestroyView, so nothing is updated
        // then.
        if (partSwapGroup != null && partAddGroup != null && partVolumeGroup != null) {
            boolean isVolumeVisible = partVolumeGroup.getVisibility() == View.VISIBLE;
            // With the volume panel open on an attached video, only the seek bar is refreshed and
            // the panel stays.
            if (isVolumeVisible && isVideo && overlayAttached) {
                SeekBar volumeSb = rootView.findViewById(R.id.volume_sb);
                volumeSb.setProgress((int) (volume * 100));
            } else if (isSwap) {
                partSwapGroup.setVisibility(View.VISIBLE);

                partAddGroup.setVisibility(View.GONE);
                partVolumeGroup.setVisibility(View.GONE);

                updateCollageTvs(true);
            } else {
                partAddGroup.setVisibility(View.GONE);
                partVolumeGroup.setVisibility(View.GONE);
                partSwapGroup.setVisibility(View.GONE);

                visibleTvIds.clear();

                // Attached overlays get change and swap; videos add volume and trim, and repeat
                // when enableRepeat. Unattached overlays get no actions and open the add panel
                // directly.
                if (overlayAttached) {
                    visibleTvIds.add(R.id.collage_change);
                    visibleTvIds.add(R.id.collage_swap);
                    if (isVideo) {
                        visibleTvIds.add(R.id.video_volume);
                        visibleTvIds.add(R.id.video_trim);

                        if (enableRepeat) {
                            visibleTvIds.add(R.id.video_repeat);
                            // Once the checked listener is registered in onCreateView, a state
                            // change here fires it and reports onRepeatChanged.
                            repeatCb.setChecked(isRepeat);
                        }
                    }

                    updateCollageTvs(false);
                } else {
                    updateCollageTvs(false);
                    partAddGroup.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean done = false;
        // On an unattached overlay the add panel is the whole view, so back is left to the caller.
        if (partAddGroup != null && partAddGroup.getVisibility() == View.VISIBLE) {
            if (overlayAttached) {
                updateCollageTvs(false);
                partAddGroup.setVisibility(View.GONE);

                done = true;
            } else {
                done = false;
            }
        } else if (partVolumeGroup != null && partVolumeGroup.getVisibility() == View.VISIBLE) {
            updateCollageTvs(false);
            partVolumeGroup.setVisibility(View.GONE);

            done = true;
        } else if (partSwapGroup != null && partSwapGroup.getVisibility() == View.VISIBLE) {
            updateCollageTvs(false);
            partSwapGroup.setVisibility(View.GONE);
            // Leaving the swap prompt cancels the pending swap.
            isSwap = false;
            done = true;
        }
        return done;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must already exist; updateFrag with justUpdateBundle true creates them when
        // missing.
        overlayAttached = getArguments().getBoolean(BUNDLE_OVERLAY_ATTACHED);
        overlayIndex = getArguments().getInt(BUNDLE_OVERLAY_INDEX);
        isVideo = getArguments().getBoolean(BUNDLE_OVERLAY_VIDEO);
        volume = getArguments().getFloat(BUNDLE_OVERLAY_VOLUME);
        enableRepeat = getArguments().getBoolean(BUNDLE_OVERLAY_ENABLE_REPEAT);
        isRepeat = getArguments().getBoolean(BUNDLE_OVERLAY_REPEAT);

        isSwap = false;

        // Cleared here and rebuilt by updateUI in onCreateView.
        visibleTvIds.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_collage_part, container,
                false);
        partSwapGroup = view.findViewById(R.id.swap_text_ll);
        partAddGroup = view.findViewById(R.id.collage_add_ll);
        partVolumeGroup = view.findViewById(R.id.part_volume_ll);
        rootView = view;
        // The repeat checkbox is the video_repeat action view, so it is shown and hidden with the
        // other actions.
        repeatCb = rootView.findViewById(R.id.video_repeat);

        initAdd();
        initSwap();
        initVolume();
        initTrim();
        // Runs before the checkbox listener is set, so the initial setChecked reports nothing.
        updateUI();


        repeatCb.setOnCheckedChangeListener((compoundButton, b) -> {
            boolean checked = repeatCb.isChecked();
            if (listener != null) {
                listener.onRepeatChanged(overlayIndex, checked);
            }
        });

        return view;
    }

    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        // Nulling the groups makes updateUI and onBackPressed skip their work while there is no
        // view.
        partSwapGroup = partAddGroup = partVolumeGroup = null;

        super.onDestroyView();
    }

    /**
     * Derives the panel state from one overlay; with justUpdateBundle the values go into the
     * arguments for a fragment not yet created, otherwise the live fragment is updated. Every
     * element of overlays must be an OverlayInfo because of the cast.
     */
    public static void updateFrag(FragmentCollagePart fragCollagePart, OverlayInfo overlay, List<OverlayItem2> overlays, boolean justUpdateBundle) {
        boolean overlayAttached = overlay.isAttached();
        boolean isVideo = overlay.isVideo();
        int index = overlay.getIndex();
        float volume = overlay.getVolume();
        boolean isRepeat = overlay.isRepeat();

        // repeat is only offered when another attached video is longer than this one
        boolean enableRepeat = false;
        // maxStart ends as the longest attached video duration; e.g. this clip 5000 ms, others
        // 8000 and 3000 ms gives 8000 > 5000, so repeat is enabled, while equal durations do not
        // enable it.
        if (overlayAttached && isVideo) {
            int maxStart = overlay.getDuration();
            for (OverlayItem2 curOverlay2 : overlays) {
                OverlayInfo curOverlay = (OverlayInfo) curOverlay2;
                if (curOverlay.isAttached() && curOverlay.isVideo()) {
                    maxStart = curOverlay.getDuration() > maxStart ? curOverlay.getDuration() : maxStart;
                }
            }
            if (maxStart > overlay.getDuration()) {
                enableRepeat = true;
            }
        }

        Logger.debug(TAG, "isRepeat:" + isRepeat);

        Logger.debug(TAG, "overlayIndex:" + index);
        if (justUpdateBundle) {
            Bundle bundle = fragCollagePart.getArguments();

            // A fragment without arguments gets a new bundle so that onCreate can read it.
            if (bundle == null) {
                bundle = new Bundle();
                fragCollagePart.setArguments(bundle);
            }

            bundle.putBoolean(BUNDLE_OVERLAY_ATTACHED, overlayAttached);
            bundle.putBoolean(BUNDLE_OVERLAY_VIDEO, isVideo);
            bundle.putInt(BUNDLE_OVERLAY_INDEX, index);
            bundle.putFloat(BUNDLE_OVERLAY_VOLUME, volume);
            bundle.putBoolean(BUNDLE_OVERLAY_ENABLE_REPEAT, enableRepeat);
            bundle.putBoolean(BUNDLE_OVERLAY_REPEAT, isRepeat);
        } else {
            fragCollagePart.update(overlayAttached, isVideo, enableRepeat, isRepeat, index, volume);
        }
    }

    public interface OverlayListener {
        void onVolumeChanged(int overlayIndex, float volume);

        void onRepeatChanged(int overlayIndex, boolean repeat);
    }

    private static final String TAG = "FragmentCollagePart";
}
