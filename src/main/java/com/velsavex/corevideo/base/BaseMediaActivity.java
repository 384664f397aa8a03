/*
 * Plays the chosen video clips one after another in a single preview, keeping each clip inside its
 * trimmed start and end times, and drives a seek bar and a total-time label. initParams builds
 * mVideoModels from the intent, onSurfaceReady builds the player on the preview surface with one
 * source per clip, and onFrameAvailable checks every frame against the current clip's trim window.
 * Seeks from the bar or the trim fragment all pass through updateVideoTime. It allows one seek at
 * a time and stores a later request for onSeekDone to deliver on the next frame. SeekHandler
 * clears the seeking flag two seconds after it was last armed, and onSurfaceDestroyed releases the
 * player and its surface.
 */
package com.velsavex.corevideo.base;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.b0;
import com.google.android.exoplayer2.c0;
import com.google.android.exoplayer2.h;
import com.google.android.exoplayer2.j0.l;
import com.google.android.exoplayer2.k0.w;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.f;
import com.google.android.exoplayer2.source.j;
import com.google.android.exoplayer2.source.m;
import com.google.android.exoplayer2.t;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.u;
import com.velsavex.corephoto.view.multiphotoselector.model.ImageModel;
import com.velsavex.corevideo.R;
import com.velsavex.corevideo.base.fragment.base.FragmentTrim;
import com.velsavex.corevideo.model.VideoModel;
import com.velsavex.corevideo.util.MediaInfoReader;
import com.velsavex.corevideo.widget.surface.PreviewSurfaceView;
import com.velsavex.corevideo.widget.listener.MediaControlListener;
import com.velsavex.corevideo.widget.overlay.StickerOverlay;
import com.velsavex.corevideo.widget.overlay.TextOverlay;
import com.xcsz.module.base.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseMediaActivity extends BaseAudioActivity implements MediaControlListener {

    protected static final String TAG = "BaseMediaActivity";
    /**
     * Message code SeekHandler reacts to; it is removed before each resend, so only one two-second
     * timeout is ever pending.
     */
    private static final int MSG_SEEK_RESET = 123;
    /**
     * Sized to the clip count in initParams and filled by computeTotalDuration in
     * updateTotalDuration; seekBar and seekVideo read it per clip index.
     */
    private int[] durationsMs;// ms unit in each video
    protected PreviewSurfaceView mSurfaceView;
    private b0 exoPlayer;
    /**
     * Set on the first ready state so the initial seek to the first clip's start runs once per
     * player; cleared again when the player is released.
     */
    private boolean isVideoInit;
    private SeekBar videoSb;
    /**
     * Clip index last reported in the timeline callback; both trim callbacks edit this clip.
     */
    private int curVideoIndex;
    /**
     * Set by an end-time edit and cleared by the next frame that reaches onSeekDone with no
     * pending target; while set, onFrameAvailable skips the trim check, so the seek to the new end
     * time does not trigger a jump or a reset.
     */
    private boolean isUpdatingEndTime;
    /**
     * Zero until the first ready state, so before then seekVideo maps every progress value to 0
     * ms.
     */
    private int totalTimeMs;
    /**
     * While true, updateVideoTime stores new requests in seekTargetIndex and seekTargetMs instead
     * of passing them to the player.
     */
    private boolean isSeeking = false;
    /**
     * -1 means no seek is waiting.
     */
    private long seekTargetMs = -1;
    private int seekTargetIndex = -1;
    private SeekHandler seekHandler;
    private FragmentTrim trimFrag;
    private VideoModel[] mVideoModels;
    private Surface mSurface;

    /**
     * A pending target is stored only while a seek is in flight, so the next frame hands it to
     * the player once, clears it and re-arms the seek window. Otherwise the frame is taken as the end of an
     * end-time edit, which re-enables the end-of-clip check in onFrameAvailable.
     */
    private void onSeekDone() {
        Logger.debug(TAG, "onSeekDone() seekTargetMs:" + seekTargetMs + " isSeeking:" + isSeeking);
        if (seekTargetMs != -1) {
            exoPlayer.a(seekTargetIndex, seekTargetMs);
            seekTargetMs = -1;
            updateSeeking(false);
        } else if (isUpdatingEndTime)
            isUpdatingEndTime = false;
    }

    /**
     * Applies the clip's volume and filter to the surface and, if the trim fragment is showing,
     * refreshes it with the current clip's start, end and length.
     */
    private void onVideoChange(float volume, float filter) {
        mSurfaceView.setVideoParams(volume, filter);

        if (curFrag == trimFrag && trimFrag.isAdded()) {
            VideoModel videoModel = mVideoModels[curVideoIndex];
            trimFrag.updateTime(videoModel.startTimeMs, videoModel.endTimeMs, videoModel.durationMs);
        }
    }

    @Override
    public void addSticker(String[] drawablePath) {
        mSurfaceView.addSticker(drawablePath);
    }

    @Override
    public void addText(String text) {
        mSurfaceView.addText(text);
    }

    @Override
    public List<StickerOverlay> getStickers() {
        return mSurfaceView.getStickerOverlays();
    }

    @Override
    public List<TextOverlay> getTexts() {
        return mSurfaceView.getTextOverlays();
    }

    @Override
    protected int getVideoTimeMs() {
        return totalTimeMs;
    }

    @Override
    public void goVideoGenerator(Intent data) {
        // The clip models, including any edited trim times, are put into the intent before the
        // parent handles it.
        data.putExtra("INTENT_VIDEO_MODELS", mVideoModels);
        super.goVideoGenerator(data);
    }

    @Override
    protected void initFrags() {
        // The callbacks read curVideoIndex when they fire, so a clip change during an edit moves
        // the edit to the new clip. seekHandler is created only here, so updateSeeking needs
        // initFrags to have run first.
        super.initFrags();
        trimFrag = new FragmentTrim();
        trimFrag.setListener(new FragmentTrim.TrimListener() {
            @Override
            public void onStartTimeChanged(int msTime) {
                updateVideoStartTime(curVideoIndex, msTime);
            }

            @Override
            public void onEndTimeChanged(int msTime) {
                updateVideoEndTime(curVideoIndex, msTime);
            }
        });

        seekHandler = new SeekHandler(this);
    }

    @Override
    protected void initParams(Intent intent) {
        super.initParams(intent);

        List<ImageModel> imageModels;
        // A non-empty INTENT_PATHS replaces the model list, and only its first path is used: paths
        // {"a.mp4", "b.mp4"} give one model for "a.mp4".
        String[] videoPaths = intent.getStringArrayExtra("INTENT_PATHS");
        if (videoPaths != null && videoPaths.length > 0) {
            imageModels = new ArrayList<>();
            ImageModel imageModel = new ImageModel();
            // type 1 is a video
            imageModel.type = 1;
            imageModel.path = videoPaths[0];

            imageModels.add(imageModel);
        } else
            imageModels = intent.getParcelableArrayListExtra("INTENT_IMAGE_MODELS");
        // Only videos are played here, so other entries, such as photos, are left out.
        for (Iterator<ImageModel> it = imageModels.iterator(); it.hasNext(); ) {
            if (it.next().type != 1) it.remove();
        }

        // Each remaining entry is read by MediaInfoReader into the model at the same index.
        mVideoModels = new VideoModel[imageModels.size()];
        durationsMs = new int[mVideoModels.length];
        for (int i = 0; i < mVideoModels.length; i++) {
            if (imageModels.get(i).type == 1)
                mVideoModels[i] = MediaInfoReader.readVideoModel(this, imageModels.get(i).path, logInfo);
        }
    }

    @Override
    protected void initSurface() {
        // Copies this class's view into the parent's field before the parent sets it up in
        // super.initSurface.
        super.mSurfaceView = mSurfaceView;
        // A tap on the preview is given the preview id, so it takes the same onBtnClick path as
        // that button.
        mSurfaceView.setOnClickListener(v -> {
            v.setId(R.id.preview_tv);
            BaseMediaActivity.this.onBtnClick(v);
        });

        super.initSurface();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_editor_video);
        super.initViews();

        videoSb = rootRl.findViewById(R.id.video_sb);
        videoSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, so the setProgress calls from seekBar and reset do not
                // feed back into a seek; progress is read as a percent, so 50 becomes half of the
                // total time.
                if (fromUser) seekVideo(progress * 1.0f / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    @Override
    protected boolean isInParamsValid() {
        // A model passes if it is already verified or if MediaInfoReader accepts it; a single
        // failure rejects the whole set.
        for (VideoModel videoModel : mVideoModels)
            if (!videoModel.verified && !MediaInfoReader.isVideoValid(videoModel))
                return false;

        return true;
    }

    @Override
    public void onBtnClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_editor_trim) {
            // The index check keeps a position past the clip list from being read. The trim
            // fragment's bundle is reused or created, filled with the current clip's length and
            // trim times, and then shown.
            if (curFrag != trimFrag && curVideoIndex < mVideoModels.length) {
                Bundle bundle = trimFrag.getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                    // setArguments can throw once the fragment's state is saved. The error is
                    // printed, and the unattached bundle is still filled.
                    try {
                        trimFrag.setArguments(bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                VideoModel videoModel = mVideoModels[curVideoIndex];
                bundle.putInt("BUNDLE_VIDEO_LENGTH", videoModel.durationMs);
                bundle.putInt("BUNDLE_VIDEO_START_TIME", videoModel.startTimeMs);
                bundle.putInt("BUNDLE_VIDEO_END_TIME", videoModel.endTimeMs);
                curFrag = trimFrag;
                updateFragment();
            }
        }

        // The parent handles every click as well, including the trim button.
        super.onBtnClick(view);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Example with clip A (start 1000, end 5000) and clip B (start 0, end 3000): a frame at
        // index 0 and 5020 ms passes index 1 and 0 to the player. A frame at index 1 and 3010 ms
        // is on the last clip, so it calls reset. A frame before the clip's start passes that
        // start back and returns without touching the bar or the seek state.
        if (exoPlayer == null) return;
        int curVideoIndex = exoPlayer.d();
        long curTimeMs = exoPlayer.getCurrentPosition();
        Logger.debug(TAG, "onFrame() videoIndex:" + curVideoIndex + " curTimeMs:" + curTimeMs);

        // Skipped during an end-time edit, so reaching the new end is not taken as the clip
        // ending.
        if (curVideoIndex < mVideoModels.length && !isUpdatingEndTime)
            if (curTimeMs >= mVideoModels[curVideoIndex].endTimeMs) {
                if (curVideoIndex == mVideoModels.length - 1) {
                    Logger.debug(TAG, "reset() curTimeMs:" + curTimeMs);
                    reset();
                } else
                    exoPlayer.a(curVideoIndex + 1, mVideoModels[curVideoIndex + 1].startTimeMs);
            } else if (curTimeMs < mVideoModels[curVideoIndex].startTimeMs) {
                exoPlayer.a(curVideoIndex, mVideoModels[curVideoIndex].startTimeMs);
                return;
            }

        // Each frame that gets here updates the bar and then lets onSeekDone deliver any pending
        // seek.
        seekBar(curVideoIndex, curTimeMs);
        onSeekDone();
    }

    @Override
    public void onSurfaceDestroyed() {
        Logger.debug(TAG, "onSurfaceDestroyed()");
        releaseVideoMediaPlayer();
    }

    @Override
    public void onSurfaceReady(SurfaceTexture surfaceTexture) {
        Logger.debug(TAG, "onSurfaceReady()");

        // A new player and Surface are built for each surface; releaseVideoMediaPlayer frees both.
        exoPlayer = h.a(this, new DefaultTrackSelector());
        mSurface = new Surface(surfaceTexture);
        exoPlayer.a(mSurface);
        l dataSourceFactory = new l(this,
                w.a(this, ""));
        f concatenatedSource = new f();

        // Sources are added in mVideoModels order, which the index lookups in the callbacks depend
        // on; the duration is multiplied by 1000L so the product is a long and a long clip cannot
        // overflow int.
        for (VideoModel videoModel : mVideoModels) {
            String videoPath = videoModel.path;
            j videoSource =
                    new j.b(dataSourceFactory).a(Uri.parse(videoPath));
            concatenatedSource.a(new com.google.android.exoplayer2.source.d(videoSource, 0, videoModel.durationMs * 1000L));
        }
        exoPlayer.a(new u.a_2() {

            @Override
            public void a(c0 timeline, Object manifest, int reason) {
                // On each timeline callback the index is read again and that clip's volume and
                // filter are applied.
                curVideoIndex = exoPlayer.d();
                Logger.debug(TAG, "onTimelineChanged() curVideoIndex:" + curVideoIndex);
                onVideoChange(mVideoModels[curVideoIndex].volume, mVideoModels[curVideoIndex].filter);

            }

            @Override
            public void a() {

            }

            @Override
            public void a(boolean isLoading) {

            }

            @Override
            public void a(boolean playWhenReady, int playbackState) {
                // State codes as in the comments: ended resets to the first clip. The first ready
                // state sends the player to the first clip's start and computes the total time;
                // later ready states do nothing.
                switch (playbackState) {
                    case 4: // ended
                        reset();
                        break;
                    case 3: // ready
                        if (!isVideoInit) {
                            isVideoInit = true;
                            exoPlayer.a(0, mVideoModels[0].startTimeMs);

                            updateTotalDuration();
                        }
                        break;
                }
            }

            @Override
            public void b(int repeatMode) {

            }

            @Override
            public void a(com.google.android.exoplayer2.f error) {
                Logger.debug(TAG, "onPlayerError()");
            }

            @Override
            public void a(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.e trackSelections) {

            }

            @Override
            public void a(t playbackParameters) {

            }
        });
        // The listener is attached before the source is passed, so it is already in place for the
        // callbacks that follow.
        exoPlayer.a((m) concatenatedSource);

    }

    @Override
    public void onVideoVolumeChange(float volume) {
        super.onVideoVolumeChange(volume);
        if (exoPlayer != null) {
            // Forwarded only while a player exists; before onSurfaceReady only the parent sees the
            // change.
            exoPlayer.a(volume);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (exoPlayer != null && exoPlayer.c()) {
            exoPlayer.a(false);
        }
    }

    @Override
    public void play() {
        super.play();
        // Any seek state is cleared first, so a stuck seek cannot block later requests.
        updateSeeking(true);
        if (exoPlayer != null) {
            Logger.debug(TAG, "play() videoMediaPlayer " +
                    " position:" + exoPlayer.getCurrentPosition() +
                    " videoIndex:" + exoPlayer.d());

            int videoIndex = exoPlayer.d();
            // On the last clip, within 100 ms of its end, playback starts over: end 5000 and
            // position 4950 reset to the first clip.
            if (videoIndex == mVideoModels.length - 1 && mVideoModels[videoIndex].endTimeMs - exoPlayer.getCurrentPosition() <= 100)
                reset();

            exoPlayer.a(true);
        }
    }

    @Override
    public void requestUpdate() {
        // Renders on request only when c() is false, the opposite of the check pause and reset
        // use.
        if (exoPlayer != null && !exoPlayer.c())
            mSurfaceView.requestRender();
    }

    @Override
    public void reset() {
        super.reset();

        // Reset always goes to the first clip's trimmed start, not to 0.
        int minStartMs = mVideoModels[0].startTimeMs;
        Logger.debug(TAG, "reset() videoStartMs:" + minStartMs);
        if (exoPlayer != null) {
            if (exoPlayer.c())
                exoPlayer.a(false);
            exoPlayer.a(0, minStartMs);
            videoSb.setProgress(0);
        }
    }

    /**
     * The surface is detached before the player is released, and isVideoInit is cleared so the
     * next player runs its initial seek again.
     */
    private void releaseVideoMediaPlayer() {
        Logger.debug(TAG, "releaseVideoMediaPlayer()");
        if (exoPlayer != null) {
            exoPlayer.a((Surface) null);
            exoPlayer.release();
            exoPlayer = null;
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            isVideoInit = false;
        }
    }

    private void seekBar(int videoIndex, long curTimeMs) {

        Logger.debug(TAG, "seekBar() videoIndex:" + videoIndex + " curTimeMs:" + curTimeMs
                + " totalTimeMs:" + totalTimeMs + " duration:" + durationsMs[videoIndex]
                + " startMs:" + mVideoModels[videoIndex].startTimeMs);
        if (exoPlayer.c()) {
            // Progress is (clip offset + position - clip start) / total * 100: offset 4000,
            // position 1500, start 500 and total 8000 give 62. It is only updated while c() is
            // true.
            int progress = (int) ((durationsMs[videoIndex] + curTimeMs
                    - mVideoModels[videoIndex].startTimeMs) * 1.0f / totalTimeMs * 100);
            videoSb.setProgress(progress);
        }
    }

    private void seekVideo(float progressF) {
        // Example with durationsMs {0, 4000} and a total of 8000: progress 0.75 gives 6000 ms,
        // which is above 4000, so index 1 at 2000 ms plus that clip's start. The strict comparison
        // keeps exactly 4000 ms in clip 0.
        int milliSec = (int) (progressF * totalTimeMs);
        // last video whose offset lies before the target, else the first one
        int videoIndex = 0;
        for (int i = durationsMs.length - 1; i >= 0; i--)
            if (milliSec > durationsMs[i]) {
                videoIndex = i;
                break;
            }
        int curTimeMs = milliSec - durationsMs[videoIndex] + mVideoModels[videoIndex].startTimeMs;
        Logger.debug(TAG, "seekVideo() progress:" + progressF + " progressMs:" + milliSec
                + " videoIndex:" + videoIndex + " curTimeMs:" + curTimeMs);
        updateVideoTime(videoIndex, curTimeMs);
    }

    private void updateSeeking(boolean isUpdate) {
        Logger.debug(TAG, "updateSeeking() reset:" + isUpdate);
        // True clears the flag and any pending target. False sets the flag and restarts the
        // two-second timeout, replacing any earlier one.
        if (isUpdate) {
            isSeeking = false;
            seekTargetMs = -1;
        } else {
            isSeeking = true;
            seekHandler.removeMessages(MSG_SEEK_RESET);
            seekHandler.sendEmptyMessageDelayed(MSG_SEEK_RESET, 2000);
        }
    }

    private void updateTotalDuration() {
        totalTimeMs = MediaInfoReader.computeTotalDuration(mVideoModels, durationsMs);
        Logger.debug(TAG, "updateTimeTV() totalTimeMs:" + totalTimeMs);

        // draw time
        int secondsTime = totalTimeMs / 1000;
        // Tenths are truncated, not rounded: 8350 ms shows "8.3 s".
        int milSecondsTime = (totalTimeMs % 1000) / 100;
        actionTv.setText(secondsTime + "." + milSecondsTime + " s");
    }

    private synchronized void updateVideoEndTime(int videoIndex, int curTimeMs) {
        mVideoModels[videoIndex].endTimeMs = curTimeMs;
        // The flag is set before the seek so the frame at the new end is not taken as the clip
        // ending.
        isUpdatingEndTime = true;
        updateTotalDuration();
        updateVideoTime(videoIndex, curTimeMs);
    }

    /**
     * Changing the start alters the total, so the duration is computed again before the seek to
     * the new start.
     */
    private synchronized void updateVideoStartTime(int videoIndex, int curTimeMs) {
        mVideoModels[videoIndex].startTimeMs = curTimeMs;
        updateTotalDuration();
        updateVideoTime(videoIndex, curTimeMs);
    }

    private synchronized void updateVideoTime(int videoIndex, int videoTime) {
        Logger.debug(TAG, "updateVideoTime() videoIndex:" + videoIndex
                + " videoTime:" + videoTime + " isSeeking:" + isSeeking);
        // Pauses first. With no seek in flight, the target goes to the player at once and opens
        // the seek window. Otherwise it overwrites the stored target, so only the latest request
        // survives. Without a player the request is dropped.
        pause();
        if (exoPlayer != null)
            if (!isSeeking) {
                exoPlayer.a(videoIndex, videoTime);
                updateSeeking(false);
            } else {
                seekTargetIndex = videoIndex;
                seekTargetMs = videoTime;
            }
    }

    /**
     * Holds the activity weakly so a pending delayed message does not keep it reachable; once it
     * is gone, the message is ignored.
     */
    static class SeekHandler extends Handler {
        private WeakReference<BaseMediaActivity> activityRef;

        SeekHandler(BaseMediaActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEEK_RESET:
                    if (activityRef.get() != null) activityRef.get().updateSeeking(true);
                    break;
            }
        }
    }
}
