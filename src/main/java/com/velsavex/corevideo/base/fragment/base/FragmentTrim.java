/*
 * Lets the user pick a start and an end within a video on a two-thumb range bar and shows the
 * length of the selection. Times arrive in the arguments as int milliseconds and are kept that
 * way, while the bar works in float seconds, so every crossing between them divides or multiplies
 * by 1000. onStart configures the bar from durationMs, startTimeMs and endTimeMs. User drags
 * update those fields and notify the TrimListener, and updateTime lets the owner push new values
 * while the view exists.
 */
package com.velsavex.corevideo.base.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.velsavex.corevideo.R;
import com.xcsz.module.base.log.Logger;

public class FragmentTrim extends Fragment {
    protected static final String TAG = "FragmentTrim";
    private static final int MIN_RANGE = 2;
    public static final String BUNDLE_VIDEO_LENGTH = "BUNDLE_VIDEO_LENGTH";
    public static final String BUNDLE_VIDEO_START_TIME = "BUNDLE_VIDEO_START_TIME";
    public static final String BUNDLE_VIDEO_END_TIME = "BUNDLE_VIDEO_END_TIME";
    private RangeSeekBar seekBar;
    private TextView videoDurationTv;
    protected int startTimeMs;
    protected int endTimeMs;
    /**
     * Last thumb positions in seconds, so a drag reports only the thumb that actually moved.
     */
    private float oldMax;
    private float oldMin;
    private TrimListener listener;
    protected int durationMs;

    public void setListener(TrimListener listener) {
        this.listener = listener;
    }

    private void updateDuration(TextView videoStartTimeTV2, float f) {
        videoStartTimeTV2.setText(getString(R.string.total_time, f));
    }

    protected int getLayoutId(){
        return R.layout.frag_trim;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        durationMs = getArguments().getInt(BUNDLE_VIDEO_LENGTH);
        startTimeMs = getArguments().getInt(BUNDLE_VIDEO_START_TIME);
        endTimeMs = getArguments().getInt(BUNDLE_VIDEO_END_TIME);
        Logger.debug(TAG, String.format("durationInMs:%s, startTimeMs:%s, endTimeMs:%s", durationMs, startTimeMs, endTimeMs));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(getLayoutId(), container, false);
        seekBar = (RangeSeekBar) result.findViewById(R.id.range_trim_sb);
        videoDurationTv = (TextView) result.findViewById(R.id.video_duration_tv);
        // Seeded from the arguments so the first drag compares against the initial positions.
        oldMin = startTimeMs * 1f / 1000;
        oldMax = endTimeMs * 1f / 1000;
        seekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar rsb, float min, float max, boolean isFromUser) {
                Logger.debug(TAG, "min:"+min + " max:" + max + " isFromUser:" + isFromUser);
                if (isFromUser) {
                    if (min != oldMin) {
                        updateVideoStartTime(min);
                        oldMin = min;
                    }
                    if (max != oldMax) {
                        updateVideoEndTime(max);
                        oldMax = max;
                    }
                    // The label shows max minus min in seconds, formatted through the total_time
                    // string resource.
                    updateDuration(videoDurationTv, max - min);
                }
            }

            @Override
            public void a(RangeSeekBar rangeSeekBar, boolean b) {

            }

            @Override
            public void b(RangeSeekBar rangeSeekBar, boolean b) {

            }
        });
        // The first label comes from the arguments, so a start of 2000 ms and an end of 7500 ms
        // shows 5.5.
        float f = (endTimeMs - startTimeMs) * 1f / 1000;
        updateDuration(videoDurationTv, f);
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the reference cleared, updateTime does nothing until a new view is created.
        seekBar = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateSb();
    }

    private void updateSb() {
        float duration = durationMs * 1f / 1000;
        // the minimal selectable range must stay below the video length
        float min = MIN_RANGE;
        if (min >= duration) {
            min = duration - 0.1f;
        }
        Logger.debug(TAG, String.format("reverse:%s, durationUs:%s", min, duration));
        // Skips the setup when the duration is zero or negative; exceptions from the bar calls are
        // printed and reported to Crashlytics instead of crashing.
        if (min < duration && duration > 0) {
            try {
                seekBar.a(0f, duration, min);
                seekBar.a(startTimeMs * 1f / 1000, endTimeMs * 1f / 1000);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Refreshes the bar limits and the label together; the label uses end minus start, not the
     * full duration.
     */
    public void updateTime(int newStartMs, int newEndMs, int newDurationMs) {
        if (seekBar == null || videoDurationTv == null) {
            return;
        }
        this.startTimeMs = newStartMs;
        this.endTimeMs = newEndMs;
        this.durationMs = newDurationMs;
        float duration = (this.endTimeMs - this.startTimeMs) * 1f / 1000;
        updateSb();
        updateDuration(videoDurationTv, duration);
    }

    protected void updateVideoEndTime(float videoEndTime) {
        // The conversion from seconds to milliseconds truncates toward zero: 3.4567 s becomes 3456
        // ms.
        endTimeMs = (int) (videoEndTime * 1000);
        if(listener !=null){
            listener.onEndTimeChanged(endTimeMs);
        }
    }

    protected void updateVideoStartTime(float videoStartTime) {
        startTimeMs = (int) (videoStartTime * 1000);
        if(listener !=null){
            listener.onStartTimeChanged(startTimeMs);
        }
    }

    public interface TrimListener{
        void onStartTimeChanged(int startTimeMs);
        void onEndTimeChanged(int endTimeMs);
    }
}
