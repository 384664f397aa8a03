/*
 * Shows the video's width, height and extra info from a VideoModel passed in the arguments under
 * BUNDLE_VIDEO_INFO, and records the quality the user picks in a radio group. onCreate reads the
 * model, which onCreateView needs to build the text. The owner reads the result through
 * getVideoQuality.
 */
package com.velsavex.corevideo.base.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velsavex.corevideo.R;
import com.velsavex.corevideo.model.VideoModel;

public class FragmentQuality extends Fragment{
    public static final String BUNDLE_VIDEO_INFO = "BUNDLE_VIDEO_INFO";
    private VideoModel videoModel;
    /**
     * Starts at 3, the value the low-quality button maps to, until the radio group reports another
     * choice.
     */
    private int videoQuality = 3;

    /**
     * Low maps to 3, medium to 2 and high to 1; any other id leaves the value unchanged.
     */
    private void onCheckedClicked(int i){
        if(i == R.id.low_quality_rb){
            videoQuality = 3;
        }else if(i == R.id.medium_quality_rb){
            videoQuality = 2;
        }else if(i == R.id.high_quality_rb){
            videoQuality = 1;
        }
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoModel = (VideoModel) getArguments().getSerializable(BUNDLE_VIDEO_INFO);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.frag_quality, container, false);
        TextView tv = (TextView) result.findViewById(R.id.video_info_tv);
        tv.setText("Video Info: " + videoModel.width + "x" + videoModel.height + "   " + videoModel.extraInfo);
        RadioGroup rg = (RadioGroup) result.findViewById(R.id.quality_rg);
        rg.setOnCheckedChangeListener((group, checkedId) -> onCheckedClicked(checkedId));

        return result;
    }
}
