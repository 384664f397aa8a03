/*
 * Drives a RangeSeekBar with synthetic touches and records each listener call as a string. The
 * whole order of range changes and press and release callbacks is then checked at once against one
 * expected list.
 */
package com.android.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = app.base2.BaseApp.class)
public class RangeSeekBarTest {

    private static void touch(View view, int action, float x) {
        // Down time and event time are both now; y is 10, inside the 40-pixel-high bar.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    /** As the music trim uses it: clips stay at least a second long, whichever thumb is dragged. */
    @Test
    public void dragging_keeps_the_thumbs_the_minimum_interval_apart() {
        RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication());
        // Laid out directly at 1000 x 40 with no parent, so touch x lands on a bar of known width.
        bar.layout(0, 0, 1000, 40);
        List<String> heard = new ArrayList<>();
        bar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float left, float right, boolean isFromUser) {
                // Values are cut to ints, and changes made by the user get a " user" suffix.
                heard.add((int) left + "-" + (int) right + (isFromUser ? " user" : ""));
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                heard.add(isLeft ? "press left" : "press right");
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                heard.add(isLeft ? "release left" : "release right");
            }
        });
        // setRange and setProgress each report once without the user flag, as the first two
        // expected entries show.
        bar.setRange(0, 5000, 1000);
        bar.setProgress(500, 3000);

        // The press at 100 takes the left thumb (500 of 5000 on the 1000-pixel bar); dragged to
        // the end, the left value stops at 2000, 1000 below the right thumb's 3000.
        touch(bar, MotionEvent.ACTION_DOWN, 100);
        touch(bar, MotionEvent.ACTION_MOVE, 1000);
        touch(bar, MotionEvent.ACTION_UP, 1000);
        // The press at 990 takes the right thumb; dragged to 0, it stays at 3000, 1000 above the
        // left thumb, so the values repeat 2000-3000.
        touch(bar, MotionEvent.ACTION_DOWN, 990);
        touch(bar, MotionEvent.ACTION_MOVE, 0);
        touch(bar, MotionEvent.ACTION_UP, 0);

        assertEquals("[0-1000, 500-3000, press left, 2000-3000 user, release left,"
                + " press right, 2000-3000 user, release right]", heard.toString());
    }
}
