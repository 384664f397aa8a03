package app.overlay.render;

import com.android.jni.YuvImage;

import app.part.base.PartTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines all part tasks into one frame sequence. Mode 2 plays clips together and mode 1 plays
 * them one after another.
 */
public class PartGroup extends VideoDecodeService {
    private long totalDuration;
    private int frameCount;
    private List<PartTask> timedParts;
    private long[] cumulativeTimes;

    public PartGroup(FrameCallback listener) {
        super(listener);
    }

    @Override
    public void decode() throws InterruptedException {
        // 0. prepare empty buffer for empty space
        frame = YuvImage.create(videoWidth, videoHeight);
        // 1. prepare frame buffer
        drawBackground();
        // Runs after drawBackground so buffered parts capture the background.
        for (PartTask track : tracks) {
            // buffer input frame by crop input to blur borders & use buffer
            track.updateBuffer(frame);
        }
        // 2. compute required frame number
        int mode = config.playMode;
        if (mode == 2) {
            this.totalDuration = longestVideo.getDurationUs(); // make total time the same with longest clip
        } else if (mode == 1) {
            // clips play one after another
            this.timedParts = new ArrayList<>();
            List<Long> duration = new ArrayList<>();
            for (PartTask track : tracks) {
                // Only video tracks count toward the sequential timeline. Other tracks are still
                // rendered on every frame.
                if (!(track instanceof VideoTrackDecoder)) {
                    continue;
                }
                long time = ((VideoTrackDecoder) track).getDurationUs(); // in microseconds
                this.totalDuration += time;
                this.timedParts.add(track);
                duration.add(time);
            }
            // Running end times: durations of 3 s, 5 s and 2 s give 3, 8 and 10 s in microseconds.
            // With no video tracks the array is empty.
            cumulativeTimes = new long[duration.size()];
            for (int i = 0; i < cumulativeTimes.length; i++) {
                cumulativeTimes[i] = i == 0 ? duration.get(0) : cumulativeTimes[i - 1] + duration.get(i);
            }
        }
        // Seconds times frame rate: 10,000,000 us at 30 fps gives 300 frames. Any other stitch
        // mode leaves the duration at 0, and so 0 frames.
        this.frameCount = (int) (totalDuration * 1f / 1000000 * (double) maxFrameRate);
        // 3. play all tracks by update overlay buffer
        seekTo(0);
    }

    public long getDurationMillis() {
        return this.totalDuration / 1000;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void seekTo(long timestamp) throws InterruptedException {
        // Fraction of the whole timeline, passed to the overlays in both modes.
        float progress = totalDuration > 0 ? 1f * timestamp / totalDuration : 0f;
        int mode = config.playMode;
        if (mode == 2) {
            // update overlays for each progress
            boolean dirty = this.updateOverlays(progress);
            if (dirty || forceRefresh) {
                drawBackground();
            }
            for (PartTask track : tracks) {
                track.setDirty(dirty || forceRefresh);
            }
            // all tracks will be rendered depending on current timestamp
            renderAt(timestamp, frame);
        } else if (mode == 1) {
            // 1. find on which track to decode
            int vIndex = 0;
            long partTime = timestamp;
            // Picks the first track whose end time lies after timestamp. With ends at 3, 8 and 10
            // s, a timestamp of 4 s selects index 1 with an offset of 1 s.
            while (vIndex < cumulativeTimes.length) {
                if (timestamp < cumulativeTimes[vIndex]) {
                    break;
                }
                vIndex ++;
            }
            // past the end: fall back to the start of the first track
            if (vIndex >= cumulativeTimes.length) {
                vIndex = 0;
                partTime = 0;
            }
            // With no video tracks nothing is rendered here, but overlays are still drawn below.
            if (vIndex < timedParts.size()) {
                // 2. calculate microseconds offset to the current part
                long offsetTime = vIndex <= 0 ? partTime : partTime - cumulativeTimes[vIndex - 1];
                PartTask selected = timedParts.get(vIndex);
                // 3. update overlay images with global progress
                boolean dirty = this.updateOverlays(progress);
                if (dirty || forceRefresh) {
                    drawBackground();
                }
                // 4. render all tracks, only the selected one will be rendered on time
                for (PartTask track : tracks) {
                    track.setDirty(dirty || forceRefresh);
                    if (track != selected) {
                        // Tracks other than the selected one get -1 instead of a time.
                        track.renderFrame(-1, frame);
                    } else {
                        selected.renderFrame(offsetTime, frame);
                    }
                }
            }
        }
        // draw overlay images
        this.drawOverlays(frame, progress);
        notifyCallback(timestamp, progress);
    }
}
