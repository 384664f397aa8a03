/*
 * Records video in press-and-hold segments up to a 30 000 ms total. A touch down on the record
 * button posts longPressRunnable after the system long-press timeout. When it fires, a new segment
 * file is created, recording starts and progressRunnable reposts itself every 16 ms to move the
 * progress bar. Letting go before the timeout cancels the start and shows a hint. Letting go later
 * stops the segment, unless under 1000 ms has been recorded in total; then stopPending hands the
 * stop to the progress loop. Recorder callbacks store each segment's length, draw segment marks
 * and toggle undo, and menu items undo the last segment or merge all segments into outputUri.
 */
package app.ui.helper;

import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import app.camera.activity.CameraActivity;
import app.log.AppLog;
import app.ui.helper.video.RecordVideoFragment;
import com.bramerel.app.video.widget.record.CameraRecordView;
import com.bramerel.app.video.widget.record.CameraVideoListView;
import app.ui.res.CameraIds;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util2.CrashReporter;
import app.video.merge.VideoMerger;

import com.android.view.VideoProgressLayout;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * A fragment for video recording.
 */
public class LongPressCameraHelper extends RecordVideoFragment implements View.OnTouchListener {
    /**
     * Shown whenever at least one finished segment exists and hidden while a segment records.
     */
    private final View undoLayout;
    private VideoProgressLayout progressLayout;

    /**
     * Length in milliseconds of each finished segment in recording order; the sum drives the
     * progress bar and the 30 000 ms cap.
     */
    private final List<Integer> segmentDurations = new LinkedList<>();
    /**
     * True from the start of a segment until its stop is asked for or recording aborts; the
     * progress loop runs only while it is set.
     */
    private boolean segmentRecording;

    private final Handler progressHandler = new Handler();

    /**
     * Tells the release handler whether the delayed start fired, which decides between stopping
     * the segment and cancelling with a hint.
     */
    private boolean longPressTriggered;

    /**
     * recordStartTime is the wall-clock start of the current segment and stays 0 before the first
     * one; lastTouchTime lets touch-downs through at most once per second.
     */
    private long recordStartTime, lastTouchTime;

    //  Time required to trigger a long press.
    private final long longPressTimeout;

    /**
     * Set on abort so releases are ignored; only the start of the next segment clears it.
     */
    private boolean recordError = false;

    /**
     * Set when the finger lifts before 1000 ms in total; while set, onTouch swallows every event
     * and the progress loop does the stop.
     */
    private boolean stopPending = false;

    /**
     * Syntax for creating a new video recording fragment on a given activity.
     * @param recordActivity The activity displaying this fragment's view.
     */
    public LongPressCameraHelper(CameraActivity recordActivity) {
        super(recordActivity);

        undoLayout = recordActivity.findViewById(CameraIds.undoLayout);

        //  Store the default time for a long touch event.
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    /**
     * Posted with the view's postDelayed on touch down and removed again if the finger lifts
     * early.
     */
    private final Runnable longPressRunnable = () -> { startLongPressRecording(); };

    /**
     * Removes the last segment from the recorder list, the segment bar and the durations together
     * so all three stay in step, then redraws progress; with 4000 and 2000 ms segments, undo
     * leaves 4000 / 30000 ≈ 0.133. With no segments it only hides undo.
     */
    private void undoLastSegment() {
        AppLog.debugWithTag("CameraBaseHelper", "deleteLastSegment() mSegDurations.size:" + segmentDurations.size());

        if (segmentDurations.size() > 0) {

            CameraVideoListView recordView2 = (CameraVideoListView) glView;
            recordView2.removeLastVideo();
            progressLayout.segmentView.removeLastSegment();

            //  Delete the last video segment.
            segmentDurations.remove(segmentDurations.size() - 1);

            float progress = getTotalDuration() / 30000.0F;
            setProgress(progress);
        }

        if (segmentDurations.size() > 0) {
            showUndo();
        } else {
            hideUndo();
        }
    }

    private void initProgress() {
        // Runs on the UI thread from initOnFirstSurface so the bar starts empty.
        progressLayout.setMax(1000);
        progressLayout.setProgress(0.0F);
    }

    private void startLongPressRecording() {
        longPressTriggered = true;

        startLongTouchRecording();
    }

    private Runnable progressRunnable = () -> { updateProgress(); };

    private Uri createOutputUri() {
        // Each segment gets its own cache file named by the current milliseconds; if createNewFile
        // throws, the error is reported and the URI is still returned.
        File filePath = FileUtils.getCacheFileKeep("/capture/video_part_" + System.currentTimeMillis() + ".mp4");

        try {
            filePath.createNewFile();
        } catch (IOException e) {
            CrashReporter.reportException(e);

            e.printStackTrace();
        }

        return Uri.fromFile(filePath);
    }

    /**
     * Counts finished segments only; callers add currentTime - recordStartTime for the one still
     * recording.
     */
    private int getTotalDuration() {
        int totalDuration = 0;
        for (Integer duration : segmentDurations)
            totalDuration += duration;

        return totalDuration;
    }

    private void hideUndo() {
        undoLayout.setVisibility(View.GONE);
    }

    /**
     * Each tick first checks a pending stop, then the 30 000 ms cap, and otherwise draws and
     * reposts; the two stop branches do not repost, which ends the loop. Example: 9000 ms finished
     * plus 6000 ms running gives 15000 / 30000 = 0.5.
     */
    private void updateProgress() {
        AppLog.debugWithTag("CameraBaseHelper", "mIsRecording:" + segmentRecording);

        if (!segmentRecording)
            return;

        long currentTime = System.currentTimeMillis();

        int recordedDuration = getTotalDuration();

        long currentDuration = currentTime - recordStartTime + recordedDuration;

        float progress = currentDuration / 30000.0F;

        AppLog.debugWithTag("CameraBaseHelper", "progress:" + progress);

        final CameraRecordView recorder = (CameraVideoListView) glView;

        //  A pending stop takes effect once at least a second has been recorded.
        if (stopPending && recordedDuration + (currentTime - recordStartTime) >= 1000f) {
            // Clearing stopPending lets onTouch take events again once the deferred stop is
            // issued.
            segmentRecording = false;
            stopPending = false;

            recorder.stopRecording();

        } else if (progress >= 1) {
            // At the cap the segment stops by itself; the later finger lift finds segmentRecording
            // false, so stopLongTouchRecording does nothing.
            segmentRecording = false;

            recorder.stopRecording();

        } else {
            setProgress(progress);

            //  A frame is sent to update the progress only if we're recording.
            progressHandler.postDelayed(progressRunnable, 16);
        }
    }

    /**
     * True once finished segments plus the running one reach 1000 ms, so 0 ms finished and 700 ms
     * running gives false and the stop is deferred. Before any segment has started,
     * recordStartTime is 0 and it returns false.
     */
    private boolean canFinishTouch() {
        AppLog.debugWithTag("CameraBaseHelper", "onTouchUp()");

        if (recordStartTime == 0)
            return false;

        long currentTime = System.currentTimeMillis();

        return (getTotalDuration() + (currentTime - recordStartTime)) >= 1000;
    }

    private void importVideos() {
        CameraVideoListView recordView2 = (CameraVideoListView) glView;
        List<Uri> videoPaths = recordView2.getVideoPaths();

        // With no recorded paths nothing happens. Segment state is cleared only after merging, so
        // a failed merge keeps the segments, the progress bar and undo as they were.
        if (videoPaths.size() > 0) {
            try {
                VideoMerger.mergeVideos(videoPaths, outputUri);

                segmentDurations.clear();

                hideUndo();

                progressLayout.segmentView.clearSegments();

                finishWithResult(outputUri);

            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.reportException(e);
            }
        }
    }

    private void setProgress(float progress) {
        progressLayout.setProgress(progress);
    }

    private void showUndo() {
        undoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stops only while a segment runs, so repeated releases or a release after an automatic stop
     * do nothing.
     */
    private void stopLongTouchRecording() {
        AppLog.debugWithTag("CameraBaseHelper", "triggerLongTouchEnd() mIsRecording:" + segmentRecording);

        if (segmentRecording) {
            CameraVideoListView recorder = (CameraVideoListView) glView;
            recorder.stopRecording();

            segmentRecording = false;
        }
    }

    /**
     * At or past the cap a centered toast is shown and nothing starts; the segmentRecording check
     * stops a second start while one segment runs.
     */
    private void startLongTouchRecording() {
        AppLog.debugWithTag("CameraBaseHelper", "triggerLongTouchStart() mIsRecording:" + segmentRecording);

        long totalDuration = getTotalDuration();

        float progress = totalDuration / 30000.0F;

        if (progress >= 1) {
            Toast toast = Toast.makeText(activity, "You have recorded to max length.", Toast.LENGTH_SHORT);

            toast.setGravity(Gravity.CENTER, 0, 0);

            toast.show();

            return;
        }

        if (!segmentRecording) {
            segmentRecording = true;

            CameraVideoListView recorder = (CameraVideoListView) glView;
            Uri outputUri = createOutputUri();

            recorder.startRecording(outputUri);

            // onRecordingStopped and the progress loop measure the segment from this time.
            recordStartTime = System.currentTimeMillis();

            // post rather than postDelayed, so the first progress tick runs without the 16 ms
            // wait.
            progressHandler.post(progressRunnable);

            //  Always hide the undo button when we start recording a video.
            hideUndo();

            //  This controls click and touch events, so need reset if
            //  we're starting a new recording.
            stopPending = false;

            // Clearing the error lets finger releases be handled again for this segment.
            recordError = false;
        }
    }

    /**
     * Called when recording fails. Stops the progress updates and discards
     * the recorded segments.
     */
    @Override
    protected void onRecordingAborted() {
        AppLog.debugWithTag("CameraBaseHelper", "onRecordError");

        // Besides flagging the error, this stops the progress loop and clears durations, undo and
        // segment marks so the bar starts from zero.
        recordError = true;

        segmentRecording = false;

        stopPending = false;

        progressHandler.removeCallbacks(progressRunnable);

        segmentDurations.clear();

        hideUndo();

        progressLayout.segmentView.clearSegments();
    }

    /**
     * Called when a recording has started.
     */
    @Override
    protected void onRecordingStarted() {
        AppLog.debugWithTag("CameraBaseHelper", "onRecordStart");
    }

    /**
     * Called when a recording has stopped.
     */
    @Override
    protected void onRecordingStopped() {
        AppLog.debugWithTag("CameraBaseHelper", "onRecordStop");

        //  Calculate and update the total recording duration.
        segmentDurations.add((int) (System.currentTimeMillis() - recordStartTime));

        int totalDuration = getTotalDuration();

        progressLayout.segmentView.addSegment(totalDuration / 30000.0F);

        showUndo();

        // Drops a tick already queued so it cannot run after the segment has ended.
        progressHandler.removeCallbacks(progressRunnable);
    }

    @Override
    protected void onInitView() {
        //  Create the segmented video recording view.
        glView = new CameraVideoListView(activity, this, log);
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Returning true while a stop is pending swallows the gesture, so no new press can begin
        // until the deferred stop happens.
        if (stopPending)
            return true;

        int eventAction = e.getAction();

        switch (eventAction) {

            case MotionEvent.ACTION_DOWN: {
                long currentTime = System.currentTimeMillis();

                // A touch-down within 1000 ms of the last accepted one returns false and is not
                // consumed, so this listener ignores the rest of that gesture.
                if ((float) (currentTime - lastTouchTime) < 1000) {
                    return false;
                } else {
                    lastTouchTime = currentTime;

                    longPressTriggered = false;

                    v.postDelayed(longPressRunnable, longPressTimeout);
                }
                return true;
            }

            // CANCEL falls through and is handled the same as UP.
            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP: {
                //  Cancel the long press event if their finger is lifted.

                if (!recordError) {

                    if (longPressTriggered) {
                        // A release at 600 ms in total sets stopPending, and recording goes on
                        // until the progress loop sees 1000 ms.
                        stopPending = !canFinishTouch();

                        if (!stopPending) {
                            v.setPressed(false);

                            stopLongTouchRecording();
                        }
                    } else {
                        // Lifting before the timeout removes the pending start, so no segment was
                        // recorded.
                        v.removeCallbacks(longPressRunnable);

                        AppUtils.showCenteredToast(activity, "Press and Hold to record.");
                    }
                }
                break;
            }
        }

        // Up, cancel and other actions return false so the view's own handling still runs.
        return false;
    }

    @Override
    protected void initOnFirstSurface() {
        super.initOnFirstSurface();

        // Looked up here and not in the constructor; initProgress then runs on the UI thread
        // before the touch listener is attached.
        progressLayout = activity.findViewById(CameraIds.progressLayout);

        activity.runOnUiThread(() -> { initProgress(); });

        //  The record button does have an onTouch listener set here.
        recordButton.setOnTouchListener(this);
    }

    @Override
    public void selectTimer() {
        // Does nothing, so the timer option has no effect in this mode.
        return;
    }

    @Override
    public void onMenuItemSelected(int id) {
        // Import and undo are handled here, and every other id goes to the base class.
        if (id == CameraIds.importItem) {
            importVideos();
        } else if (id == CameraIds.undoItem) {
            undoLastSegment();
        } else {
            super.onMenuItemSelected(id);
        }
    }
}
