/*
 * Music panel for a collage that inflates its own layout and adds play, stop and select buttons,
 * each calling the hosting BaseCollageActivity. updateUI switches between playback controls when
 * audio is loaded and the select button when it is not, and the isVideo flag from setVideo hides
 * the range bar. Play and stop swap visibility so that only one of them shows at a time.
 */
package com.velsavex.corevideo.base.fragment.collage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavex.corevideo.R;
import com.velsavex.corevideo.base.BaseCollageActivity;
import com.velsavex.corevideo.base.fragment.base.FragmentMusic;

public class FragmentCollageMusic extends FragmentMusic {
    private TextView playTv;
    private TextView stopTv;
    private TextView musicSelectTv;
    private boolean isVideo;


    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frag_collage_music, container, false);
    }

    @Override
    protected void initUI(View view) {
        super.initUI(view);

        playTv = view.findViewById(R.id.music_play);
        stopTv = view.findViewById(R.id.music_stop);
        musicSelectTv = view.findViewById(R.id.music_select);


        playTv.setOnClickListener(v -> {
            ((BaseCollageActivity) getActivity()).playMusic();
            playTv.setVisibility(View.GONE);
            stopTv.setVisibility(View.VISIBLE);
        });

        stopTv.setOnClickListener(v -> {
            ((BaseCollageActivity) getActivity()).stopMusic();
            playTv.setVisibility(View.VISIBLE);
            stopTv.setVisibility(View.GONE);
        });

        musicSelectTv.setOnClickListener(v -> {
            ((BaseCollageActivity) getActivity()).goAudioSelector();
        });
    }

    @Override
    protected void seekTo(int startSeek) {
        super.seekTo(startSeek);

        playTv.setVisibility(View.VISIBLE);
        stopTv.setVisibility(View.GONE);
    }

    @Override
    protected void updateUI() {
        super.updateUI();

        // playTv is null until initUI has run, so updates before the view exists are skipped.
        if (playTv != null) {
            // Loaded audio shows the range bar only for non-video collages, mirrors the activity's
            // isPlaying in play/stop, and hides select.
            if (audioDurationMs > 0) {
                if (isVideo) {
                    rangeSb.setVisibility(View.GONE);
                } else {
                    rangeSb.setVisibility(View.VISIBLE);
                }

                if (((BaseCollageActivity) getActivity()).isPlaying()) {
                    playTv.setVisibility(View.GONE);
                    stopTv.setVisibility(View.VISIBLE);
                } else {
                    playTv.setVisibility(View.VISIBLE);
                    stopTv.setVisibility(View.GONE);
                }
                musicSelectTv.setVisibility(View.GONE);
            } else {
                playTv.setVisibility(View.GONE);
                stopTv.setVisibility(View.GONE);
                // Without loaded audio, select is offered only when the activity reports at least
                // one audio path.
                String[] audioPaths = ((BaseCollageActivity) getActivity()).getAudioPaths();
                if (audioPaths != null && audioPaths.length > 0) {
                    musicSelectTv.setVisibility(View.VISIBLE);
                } else {
                    musicSelectTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only stores the flag; it takes effect on the next updateUI.
     */
    public void setVideo(boolean b) {
        isVideo = b;
    }
}
