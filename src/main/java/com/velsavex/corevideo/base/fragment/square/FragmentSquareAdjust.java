/*
 * Builds a row of target buttons, "All" plus one for each layout cell. It routes the flip, rotate
 * and draw-mode buttons to the SquareAdjustListener with the selected target index: -1 for all
 * cells, otherwise a zero-based cell index. The row is hidden when there is a single cell. The
 * draw-mode icon is re-read from SquareMediaActivity after each toggle so it matches the state the
 * listener left.
 */
package com.velsavex.corevideo.base.fragment.square;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velsavex.corevideo.R;
import com.velsavex.corevideo.SquareMediaActivity;
import com.xcsz.module.base.log.Logger;

public class FragmentSquareAdjust extends Fragment {
    private static final String TAG = "FragmentSquareAdjust";

    protected SquareAdjustListener listener;

    // The first button is "All", so it maps to -1
    private int getVideoIndex(RadioGroup videoGroup) {
        RadioButton rb = videoGroup.findViewById(videoGroup.getCheckedRadioButtonId());
        // For example, when the third child, labelled "2", is checked, this gives 2 - 1 = 1.
        int videoIndex = videoGroup.indexOfChild(rb) - 1;
        Logger.log(TAG, "getVideoIndex() videoIndex:" + videoIndex);
        return videoIndex;
    }

    private void updateFlipBtn(ImageView flipIv, int drawMode) {
        // Draw mode 1 shows the full icon; any other mode shows the fit icon.
        if (drawMode == 1) {
            flipIv.setImageResource(R.drawable.photo_full_big);
        } else {
            flipIv.setImageResource(R.drawable.photo_fit_big);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_video_adjust, container, false);

        int layoutCount = ((SquareMediaActivity) getActivity()).getLayoutCount();
        RadioGroup videoGroup = rootView.findViewById(R.id.videos_sg);

        // Runs layoutCount + 1 times. With 4 cells the buttons are All, 1, 2, 3, 4, and All starts
        // checked.
        for (int i = 0; i <= layoutCount; i++) {
            RadioButton rb = new RadioButton(getActivity());
            if (i == 0) {
                rb.setChecked(true);
                rb.setText("All");
            } else {
                rb.setText(String.valueOf(i));
            }
            // A generated id lets the RadioGroup track the checked button and lets getVideoIndex
            // find it by id.
            rb.setId(View.generateViewId());
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels, not dp.
            lp.leftMargin = 8;
            lp.rightMargin = 8;
            rb.setLayoutParams(lp);
            videoGroup.addView(rb);
        }

        ImageView flipXIv = rootView.findViewById(R.id.flipx_iv);
        flipXIv.setOnClickListener(v -> {
            int videoIndex = getVideoIndex(videoGroup);
            // setListener must be called before any of these buttons is tapped.
            listener.flipHorizontal(videoIndex);
        });
        ImageView flipYIv = rootView.findViewById(R.id.flipy_iv);
        flipYIv.setOnClickListener(v -> {
            int videoIndex = getVideoIndex(videoGroup);
            listener.flipVertical(videoIndex);
        });
        ImageView rotationIv = rootView.findViewById(R.id.rotation_iv);
        rotationIv.setOnClickListener(v -> {
            int videoIndex = getVideoIndex(videoGroup);
            listener.rotate(videoIndex);
        });
        ImageView sizeIv = rootView.findViewById(R.id.size_iv);
        updateFlipBtn(sizeIv, ((SquareMediaActivity) getActivity()).getDrawMode());
        sizeIv.setOnClickListener(v -> {
            int videoIndex = getVideoIndex(videoGroup);
            listener.toggleDrawMode(videoIndex);
            updateFlipBtn(sizeIv, ((SquareMediaActivity) getActivity()).getDrawMode());
        });

        // With a single cell only "All" would be useful, so the row is hidden and every action
        // targets index -1.
        if (layoutCount == 1) {
            videoGroup.setVisibility(View.GONE);
        } else {
            videoGroup.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    public void setListener(SquareAdjustListener listener) {
        this.listener = listener;
    }

    public interface SquareAdjustListener {
        void flipHorizontal(int targetIndex);
        void flipVertical(int targetIndex);
        void rotate(int targetIndex);
        void toggleDrawMode(int targetIndex);
    }
}
