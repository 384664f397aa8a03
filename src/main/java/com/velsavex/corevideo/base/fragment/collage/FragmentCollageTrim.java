/*
 * Plays one collage clip in a VideoView so the user can preview its trim range and send the range
 * back. The fragment arguments give the clip's index and path. The inherited startTimeMs,
 * endTimeMs and durationMs fields drive the seeks and the duration label. Confirm passes index,
 * start and end to the TrimListener and then presses back, while cancel only presses back.
 * isBackCalled records that this fragment has already pressed back, so onPause does not press it a
 * second time. In any other case, leaving the screen closes the fragment by itself.
 */
package com.velsavex.corevideo.base.fragment.collage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsavex.corevideo.R;
import com.velsavex.corevideo.base.fragment.base.FragmentTrim;
import com.velsavex.corevideo.model.VideoModel;
import com.velsavex.corevideo.util.MediaInfoReader;
import com.xcsz.module.base.log.Logger;

public class FragmentCollageTrim extends FragmentTrim {
    public static final String BUNDLE_VIDEO_INDEX = "BUNDLE_VIDEO_INDEX";
    public static final String BUNDLE_VIDEO_PATH = "BUNDLE_VIDEO_PATH";

    private VideoView mVideoView;
    private ImageButton playIb;
    private ImageButton pauseIb;

    private String path;
    private TrimListener listener;
    /**
     * True until the first seek after preparation completes, so playback starts on its own only
     * once. Later seeks, from trim changes or the rewind on completion, do not restart it.
     */
    private boolean isFirstTime;

    /**
     * Set just before this fragment presses back itself and cleared in onResume. onPause reads it
     * to decide whether it must press back.
     */
    private boolean isBackCalled;

    private int index;

    /**
     * Passed to MediaInfoReader.getVideoInfo when the clip's size is read during layout.
     */
    private StringBuilder logInfo;

    /**
     * Acts only while the clip is playing, then shows the play button in place of pause. The null
     * check covers calls made before onCreateView has created the player.
     */
    private void pause() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            playIb.setVisibility(View.VISIBLE);
            pauseIb.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_trim_collage;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.log("FragmentTrim", "onCreate()");
        super.onCreate(savedInstanceState);
        logInfo = new StringBuilder("FragmentTrim");
        // Reads the index and path set by the host under the two BUNDLE_ keys. The index defaults
        // to 0 when the key is missing.
        index = getArguments().getInt(BUNDLE_VIDEO_INDEX, 0);
        path = getArguments().getString(BUNDLE_VIDEO_PATH);
        isFirstTime = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log("FragmentTrim", "onCreateView()");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TextView actionTv = view.findViewById(R.id.action_text);
        // The label shows whole seconds plus the tenths digit, truncated. For example, durationMs
        // 12345 gives 12 and 345/100 = 3, so the text is "12.3 s".
        int totalSec = durationMs / 1000;
        int ms = (durationMs % 1000) / 100;
        actionTv.setText(totalSec + "." + ms + " s");

        mVideoView = view.findViewById(R.id.video_vv);
        mVideoView.setVideoPath(path);
        // Once the clip is prepared it seeks to the trim start. Playback waits for that seek to
        // complete, so it begins at the start bound.
        mVideoView.setOnPreparedListener(mediaPlayer -> {
            Logger.log("FragmentTrim", "onPreparedListener()");
            mVideoView.seekTo(startTimeMs);
            mediaPlayer.setOnSeekCompleteListener(mp ->{
                Logger.log("FragmentTrim", "onSeekCompleteListener()");
                if (isFirstTime) {
                    mVideoView.start();
                    isFirstTime = false;
                }
            });
        });

        mVideoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the sizing runs on the first layout pass only.
                mVideoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Fit the video into 95% of the parent while keeping its aspect ratio
                ViewGroup parent = (ViewGroup) mVideoView.getParent();
                float width = parent.getWidth() * 0.95f;
                float height = parent.getHeight() * 0.95f;

                // A parent not yet measured has zero size; in that case the view keeps its layout
                // size.
                if (width > 0 && height > 0) {
                    VideoModel vm = MediaInfoReader.getVideoInfo(getContext(), path, FragmentCollageTrim.this.logInfo);
                    float videoWidth = vm.width;
                    float videoHeight = vm.height;

                    if (videoWidth > 0 && videoHeight > 0) {
                        final int videoFrameWidth, videoFrameHeight;
                        // Whichever side is the tighter fit sets the size. For example, with a
                        // 950x950 box and a 1920x1080 clip, 1.78 > 1, so width = 950 and height =
                        // 950*1080/1920 = 534.
                        if (videoWidth / videoHeight > width / height) {
                            videoFrameWidth = (int)width;
                            videoFrameHeight = (int) (videoFrameWidth * videoHeight / videoWidth);
                        } else {
                            videoFrameHeight = (int) height;
                            videoFrameWidth = (int) (videoFrameHeight * videoWidth / videoHeight);
                        }

                        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
                        lp.width = videoFrameWidth;
                        lp.height = videoFrameHeight;
                        mVideoView.setLayoutParams(lp);
                    }
                }
            }
        });

        // At the end of the clip it rewinds to the trim start and shows play, so the next tap
        // replays from the start bound.
        mVideoView.setOnCompletionListener(mediaPlayer -> {
            Logger.log("FragmentTrim", "onCompletion()");
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }
            mVideoView.seekTo(startTimeMs);
            playIb.setVisibility(View.VISIBLE);
            pauseIb.setVisibility(View.GONE);
        });

        playIb = view.findViewById(R.id.video_play);
        pauseIb = view.findViewById(R.id.video_pause);
        playIb.setOnClickListener(v -> {
            if (!mVideoView.isPlaying()) {
                mVideoView.start();
                playIb.setVisibility(View.GONE);
                pauseIb.setVisibility(View.VISIBLE);
            }
        });
        pauseIb.setOnClickListener(v -> {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                playIb.setVisibility(View.VISIBLE);
                pauseIb.setVisibility(View.GONE);
            }
        });

        ImageButton backBtn = view.findViewById(R.id.action_cancel);
        ImageButton confirmBtn = view.findViewById(R.id.action_done);
        backBtn.setOnClickListener(v -> {
            isBackCalled = true;
            getActivity().onBackPressed();
        });
        confirmBtn.setOnClickListener(v -> {
            // setListener must have been called before confirm is tapped.
            listener.onTrimDone(index, startTimeMs, endTimeMs);
            isBackCalled = true;
            getActivity().onBackPressed();
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        Logger.log("FragmentTrim", "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("FragmentTrim", "onPause()");
        pause();
        // Any pause not started by these buttons, or by setBackCalled, also closes the fragment.
        if (!isBackCalled) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isBackCalled = false;
        Logger.log("FragmentTrim", "onResume()");
    }

    /**
     * Lets the host mark a back press it makes itself, so onPause does not press back again.
     */
    public void setBackCalled(boolean backCalled) {
        isBackCalled = backCalled;
    }

    public void setListener(TrimListener listener) {
        this.listener = listener;
    }

    @Override
    protected void updateVideoEndTime(float endTime) {
        // Converts seconds to whole milliseconds (2.55 gives 2550, with the fraction truncated).
        // It then pauses and seeks so the preview shows the new end frame.
        endTimeMs = (int)(endTime * 1000F);
        pause();
        if (mVideoView != null) {
            mVideoView.seekTo(endTimeMs);
        }
    }

    @Override
    protected void updateVideoStartTime(float startTime) {
        // Same conversion as the end bound; the preview then jumps to the new start frame.
        startTimeMs = (int) (startTime * 1000F);
        pause();
        if (mVideoView != null) {
            mVideoView.seekTo(startTimeMs);
        }
    }

    /**
     * Receives the clip index and the chosen bounds in milliseconds when confirm is tapped.
     */
    public interface TrimListener {
        void onTrimDone(int index, int startTimeMs, int endTimeMs);
    }
}
