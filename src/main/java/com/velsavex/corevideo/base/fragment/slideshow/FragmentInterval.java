/*
 * Lets the user pick a per-photo slideshow interval from five fixed values and shows the total
 * running time. The checked radio button sets intervalIndex, and getInterval reads the value at
 * that index. The total is the interval times the photo count from SlideshowMediaActivity; under
 * any other host activity the count is zero.
 */
package com.velsavex.corevideo.base.fragment.slideshow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velsavex.corevideo.R;
import com.velsavex.corevideo.SlideshowMediaActivity;

public class FragmentInterval extends Fragment {
    private static float[] intervals = {
            1.0F, 2.0F, 3.0F, 4.0F, 5.0F
    };

    /**
     * Defaults to index 1, which is 2 seconds. setIntervalIndex can change it before onCreateView
     * so a different button starts checked.
     */
    private int intervalIndex = 1;
    private TextView totalTv;

    /**
     * An id that matches none of the five buttons leaves the index unchanged but still refreshes
     * the total.
     */
    private void onCheckedClicked(int checkedId) {
        if (checkedId == R.id.s1_rb) {
            intervalIndex = 0;
        } else if (checkedId == R.id.s2_rb) {
            intervalIndex = 1;
        } else if (checkedId == R.id.s3_rb) {
            intervalIndex = 2;
        } else if (checkedId == R.id.s4_rb) {
            intervalIndex = 3;
        } else if (checkedId == R.id.s5_rb) {
            intervalIndex = 4;
        }
        updateTv();
    }

    private void updateTv() {
        if (totalTv != null) {
            int num = (getActivity() instanceof SlideshowMediaActivity)? ((SlideshowMediaActivity)getActivity()).getNumOfPhotos() : 0;
            // For example, 3 seconds times 10 photos shows 30.
            float total = intervals[intervalIndex] * num;
            totalTv.setText(getString(R.string.total_time, total));
        }
    }

    public float getInterval() {
        return intervals[intervalIndex];
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_interval_slideshow, container, false);
        totalTv = view.findViewById(R.id.total_tv);
        updateTv();
        RadioGroup intervalRg = view.findViewById(R.id.interval_rg);
        intervalRg.setOnCheckedChangeListener((radioGroup, i) -> onCheckedClicked(i));
        // Assumes the group's children are the five buttons in the same order as intervals.
        RadioButton defBtn = (RadioButton)intervalRg.getChildAt(intervalIndex);
        defBtn.setChecked(true);
        onCheckedClicked(intervalRg.getCheckedRadioButtonId());
        return view;
    }

    public void setIntervalIndex(int intervalIndex) {
        this.intervalIndex = intervalIndex;
    }
}
