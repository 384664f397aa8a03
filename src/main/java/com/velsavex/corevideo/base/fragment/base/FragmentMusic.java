/*
 * Controls for background music on a video: add, change or remove a track, choose where in the
 * track playback starts, and set the audio and video volumes. The host activity must be a
 * BaseAudioActivity, which opens the music selector and supplies the track title. The owner calls
 * setAudioLength once a track is chosen; updateUI then shows the range bar with its maximum in
 * whole seconds. The shared seekBarListener turns bar movements into MusicListener calls, and
 * subclasses can swap the layout through inflateView, which is why the change button and the
 * volume row are optional.
 */
package com.velsavex.corevideo.base.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velsavex.corevideo.R;
import com.velsavex.corevideo.base.BaseAudioActivity;
import com.xcsz.module.base.log.Logger;

public class FragmentMusic extends Fragment {

    private static final String TAG = "FragmentMusic";
    public static final String BUNDLE_VIDEO_LENGTH = "BUNDLE_VIDEO_LENGTH";
    private float videoDurationMs;
    protected float audioDurationMs;
    private MusicListener listener;
    protected SeekBar rangeSb;
    private TextView nameTv;
    private TextView musicAddIv;
    private TextView musicChangeIv;
    private TextView musicRemoveIv;
    private LinearLayout volumeLl;

    /**
     * One listener serves all three bars and tells them apart by view id.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.range_music_sb) {
                // Only user drags are forwarded; setProgress calls made by seekTo or updateUI
                // report fromUser as false, so they do not re-enter seekTo.
                if (fromUser) {
                    seekTo(progress);
                }
            } else if (seekBar.getId() == R.id.audio_volumn_sb){
                if(listener != null){
                    // Progress is divided by 100 for both volume bars, so progress 50 becomes a
                    // ratio of 0.5.
                    listener.onAudioVolumeChange(progress * 1f / 100);
                }
            } else if (seekBar.getId() == R.id.video_volumn_sb){
                if(listener != null){
                    listener.onVideoVolumeChange(progress * 1f / 100);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    protected View inflateView(LayoutInflater inflater, ViewGroup container){
        return inflater.inflate(R.layout.frag_music, container, false);
    }

    protected void initUI(View result) {
        // The length arrives as int milliseconds and is held as a float for the range arithmetic
        // in seekTo.
        videoDurationMs = getArguments().getInt(BUNDLE_VIDEO_LENGTH);
        nameTv = (TextView) result.findViewById(R.id.music_name_tv);
        musicAddIv = (TextView) result.findViewById(R.id.music_add);
        musicAddIv.setOnClickListener(v -> ((BaseAudioActivity) getActivity()).goMusicSelector());
        if(result.findViewById(R.id.music_change) != null){
            musicChangeIv = (TextView) result.findViewById(R.id.music_change);
            musicChangeIv.setOnClickListener(v -> ((BaseAudioActivity) getActivity()).goMusicSelector());
        }
        musicRemoveIv = (TextView) result.findViewById(R.id.music_remove);
        // Clears the length first so updateUI hides the track controls, then tells the listener,
        // which must already be set.
        musicRemoveIv.setOnClickListener(v -> {
            audioDurationMs = 0;
            updateUI();
            listener.onMusicRemove();
        });
        rangeSb = (SeekBar) result.findViewById(R.id.range_music_sb);
        rangeSb.setOnSeekBarChangeListener(seekBarListener);

        View view = result.findViewById(R.id.music_volume_ll);
        if(view != null){
            volumeLl = (LinearLayout) view;
            SeekBar videoVolumnSb = (SeekBar) result.findViewById(R.id.video_volumn_sb);
            SeekBar audioVolumeSb = (SeekBar) result.findViewById(R.id.audio_volumn_sb);
            videoVolumnSb.setOnSeekBarChangeListener(seekBarListener);
            audioVolumeSb.setOnSeekBarChangeListener(seekBarListener);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflateView(inflater, container);
        initUI(result);
        updateUI();
        return result;
    }

    /**
     * Keeps the music window inside the track: the start offset plus the video length may not
     * reach the track end. With a 10000 ms video and a 30000 ms track, progress 25 gives 35000 >=
     * 30000, so p = 20, the bar jumps back to 20 and the listener gets 20000; progress 5 gives
     * 15000, below the limit, and the listener gets 5000.
     */
    protected void seekTo(int progress) {
        Logger.debug(TAG, "seekTo() max:" + progress + " videoDuration:" + videoDurationMs + " audioDuration:" + audioDurationMs);
        if (videoDurationMs + progress * 1000 >= audioDurationMs ) { // exceed the end
            int p = (int) ((audioDurationMs - videoDurationMs) / 1000);
            // A track shorter than the video makes p negative, so it is clamped and playback
            // starts at the beginning of the track.
            if (p < 0) {
                p = 0;
            }
            rangeSb.setProgress(p);
            listener.onMusicRangeChange(p * 1000);
        } else {
            listener.onMusicRangeChange(progress * 1000);
        }
    }

    public void setAudioLength(int audioDurationMs) {
        this.audioDurationMs = audioDurationMs;
        updateUI();
    }

    public void setListener(MusicListener listener) {
        this.listener = listener;
    }

    protected void updateUI() {
        // Returns quietly before the views exist, for example when setAudioLength runs before
        // onCreateView; the stored length is applied by the updateUI call in onCreateView.
        if (musicRemoveIv == null || rangeSb == null || musicAddIv == null || getActivity() == null) {
            return;
        }
        String name = ((BaseAudioActivity) getActivity()).getAudioTitle();
        if (name != null) {
            nameTv.setVisibility(View.VISIBLE);
            nameTv.setText(name);
        } else {
            nameTv.setVisibility(View.GONE);
        }
        if (audioDurationMs > 0) {
            musicRemoveIv.setVisibility(View.VISIBLE);
            rangeSb.setVisibility(View.VISIBLE);
            if(volumeLl != null){
                volumeLl.setVisibility(View.VISIBLE);
            }
            if(musicChangeIv != null){
                musicChangeIv.setVisibility(View.VISIBLE);
            }
            musicAddIv.setVisibility(View.GONE);
            // Every refresh with a track resets the start offset to 0; a 95500 ms track gives a
            // maximum of 95.
            rangeSb.setProgress(0);
            rangeSb.setMax((int) (audioDurationMs / 1000));
        } else {
            musicRemoveIv.setVisibility(View.GONE);
            nameTv.setVisibility(View.GONE);
            rangeSb.setVisibility(View.GONE);
            if(volumeLl != null){
                volumeLl.setVisibility(View.GONE);
            }
            if(musicChangeIv != null){
                musicChangeIv.setVisibility(View.GONE);
            }
            musicAddIv.setVisibility(View.VISIBLE);
        }
    }

    public interface MusicListener{
        void onMusicRangeChange(int time);
        void onMusicRemove();
        void onAudioVolumeChange(float ratio);
        void onVideoVolumeChange(float ratio);
    }
}
