/*
 * Lets the user trim an overlay's visible time span with a two-thumb range bar, and reports each
 * moved thumb to an OverlayTrimListener as a fraction. Start and end reach the fragment in one of
 * two ways. Before it is added, updateFrag stores them in the arguments Bundle that onCreate
 * reads. Once it is added, updateFrag calls update, which stores them and moves the bar if the
 * view exists. onResume pushes the stored pair onto the bar, so values set before the view was
 * built still appear.
 */
package com.velsavex.corevideo.base.fragment.textstickers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.velsavex.corevideo.R;
import com.velsavex.corevideo.model.item.TimedOverlayItem;
import com.xcsz.module.base.log.Logger;

public class FragmentOverlayTrim extends Fragment {

    private static final String TAG = "FragmentOverlayTrim";
    private static final String BUNDLE_OVERLAY_START_TIME = "BUNDLE_OVERLAY_START_TIME";
    private static final String BUNDLE_OVERLAY_END_TIME = "BUNDLE_OVERLAY_END_TIME";
    private float startF;
    private float endF;

    private RangeSeekBar sb;
    private OverlayTrimListener listener;
    private float oldMin;
    private float oldMax;

    /**
     * Pass isNotAdded as true before the fragment is created, because onCreate reads
     * getArguments() without a null check. An existing arguments Bundle is reused, so its other
     * keys are kept.
     */
    public static void updateFrag(FragmentOverlayTrim fot, TimedOverlayItem toi, boolean isNotAdded) {
        Logger.log(TAG, "isNotAdded:" + isNotAdded + " startF:" + toi.getStartTime() + " endF:" + toi.getEndTime());
        if (isNotAdded) {
            Bundle b = fot.getArguments();
            if (b == null) {
                b = new Bundle();
                fot.setArguments(b);
            }
            b.putFloat(BUNDLE_OVERLAY_START_TIME, toi.getStartTime());
            b.putFloat(BUNDLE_OVERLAY_END_TIME, toi.getEndTime());
        } else {
            fot.update(toi.getStartTime(), toi.getEndTime());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(TAG, "onCreate()");
        // Missing keys fall back to 0 and 1, which is the whole span.
        startF = getArguments().getFloat(BUNDLE_OVERLAY_START_TIME, 0);
        endF = getArguments().getFloat(BUNDLE_OVERLAY_END_TIME, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.frag_trim_overlay, container, false);

        // The seek bar works in percent, the times are fractions of the duration.
        oldMin = startF * 100f;
        oldMax = endF * 100f;

        sb = view.findViewById(R.id.range_trim_sb);
        sb.b(0, 100);
        // oldMin and oldMax hold the last percent reported, so dragging one thumb fires only that
        // thumb's callback. With a start of 0.25 (oldMin 25), dragging the end thumb to 80 leaves
        // min equal to 25, so only onMaxChanged(0.8) is sent. Callbacks whose boolean flag is
        // false change nothing.
        sb.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar rangeSeekBar, float min, float max, boolean b) {
                Logger.log(TAG, "min:" + min + " max:" + max + " isFromUser:" + b);
                if (b) {
                    if (min != oldMin) {
                        // The listener stays null until setListener is called, so each call is
                        // guarded.
                        if (listener != null) listener.onMinChanged(min * 1f / 100f);
                        oldMin = min;
                    }
                    if (max != oldMax) {
                        if (listener != null) listener.onMaxChanged(max * 1f / 100f);
                        oldMax = max;
                    }
                }
            }

            @Override
            public void a(RangeSeekBar rangeSeekBar, boolean b) {

            }

            @Override
            public void b(RangeSeekBar rangeSeekBar, boolean b) {

            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.log(TAG, "onResume");
        update(startF, endF);
    }

    public void setListener(OverlayTrimListener l) {
        listener = l;
    }

    /**
     * If this runs before onCreateView, only the fields change and onResume applies them later.
     * Inputs are fractions, so 0.5 becomes 50 on the bar.
     */
    public void update(float startF, float endF) {
        Logger.log(TAG, "update() startF:" + startF + " endF:" + endF);
        this.startF = startF;
        this.endF = endF;
        if (sb != null) {
            sb.a(startF * 100, endF * 100);
        }
    }


    public interface OverlayTrimListener {
        void onMinChanged(float value);

        void onMaxChanged(float value);
    }
}
