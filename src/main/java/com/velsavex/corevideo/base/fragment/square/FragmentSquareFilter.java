/*
 * Effect grid for square videos. It reuses FragmentGrid's view but refills its ops_rg group with
 * "All" plus one button per layout cell. A tap passes the target index (-1 for all), the grid
 * position and the effect from BaseMediaActivity.getEffects to the EffectListener.
 */
package com.velsavex.corevideo.base.fragment.square;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.velsavex.corephoto.ops.core.BgOperation;
import com.velsavex.corevideo.R;
import com.velsavex.corevideo.SquareMediaActivity;
import com.velsavex.corevideo.base.BaseMediaActivity;
import com.velsavex.corevideo.base.fragment.base.FragmentGrid;

public class FragmentSquareFilter extends FragmentGrid {

    private EffectListener listener;

    private RadioGroup radioGroup;

    // The first button is "All", so it maps to -1
    private int getVideoIndex(RadioGroup videoGroup) {
        RadioButton rb = videoGroup.findViewById(videoGroup.getCheckedRadioButtonId());
        int videoIndex = videoGroup.indexOfChild(rb) - 1;
        return videoIndex;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        int layoutCount = ((SquareMediaActivity) getActivity()).getLayoutCount();
        radioGroup = rootView.findViewById(R.id.ops_rg);

        // Clears whatever buttons the layout inflated before adding the generated ones.
        radioGroup.removeAllViews();

        for (int i = 0; i <= layoutCount; i++) {
            RadioButton rb = new RadioButton(getActivity());
            if (i == 0) {
                rb.setText("All");
            } else {
                if (i == 1) {
                    // Cell 1 starts checked instead of "All", so effects target the first cell
                    // (index 0) by default. This still holds when the row is hidden for a single
                    // cell.
                    rb.setChecked(true);
                }
                rb.setText(String.valueOf(i));
            }
            rb.setId(View.generateViewId());
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 8;
            lp.rightMargin = 8;
            rb.setLayoutParams(lp);
            radioGroup.addView(rb);
        }

        if (layoutCount == 1) {
            radioGroup.setVisibility(View.GONE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    protected void onOpClick(int position) {
        // The tapped position is recorded even with no listener, so the grid highlight still
        // moves.
        curIndex = position;
        if (listener != null) {
            int videoIndex = getVideoIndex(radioGroup);
            listener.onEffectSelected(videoIndex, position, ops.get(position));
        }
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void populateOps() {
        ops = ((BaseMediaActivity)getActivity()).getEffects();
    }

    public void setListener(EffectListener listener) {
        this.listener = listener;
    }

    public interface EffectListener {
        void onEffectSelected(int videoIndex, int opIndex, BgOperation op);
    }
}
