/*
 * Feeds hand-built MotionEvents to a TouchGestureHandler wired to one TransformImageView, then
 * checks the overlay's translation, scale and angle. The listener always selects that overlay,
 * fills each gesture event from the overlay's current state, and passes each drag to applyGesture
 * with mode 1.
 */
package com.app.media.camera.effects.gesture;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import app.render.ui.TransformImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// These tests need no app of their own.
@Config(application = android.app.Application.class)
public class TouchGestureHandlerTest {

    private TransformImageView overlay;
    private TouchGestureHandler<TransformImageView> handler;

    @Before
    public void setUp() {
        // onInit is overridden empty, and the sizes are set by hand: a 400 x 400 frame holding a
        // 1000 x 1000 image.
        overlay = new TransformImageView(null, 0, 2) {
            @Override
            public void onInit() {
            }
        };
        overlay.setFrameWidth(400);
        overlay.setFrameHeight(400);
        overlay.setImageSize(1000, 1000);
        // Wired the way the editor surface wires it, with its default mode 1 (pinch scale and
        // rotate).
        handler = new TouchGestureHandler<>(new TouchGestureHandler.OverlayListener<TransformImageView>() {
            public TransformImageView selectOverlayAt(TouchGestureHandler.TouchPoint p) {
                return overlay;
            }

            public void fillOverlayBounds(TransformImageView o, TouchGestureHandler.MoveGestureEvent e) {
                // The event starts from the overlay's current translation, scale and angle, so
                // each gesture applies from where the overlay is now.
                e.set(o.getTranslateX(), o.getTranslateY(), true, o.getZoomScale(), false, o.getZoomScale(), o.getZoomScale(), true, o.getAngle());
            }

            public boolean dragOverlay(TransformImageView o, TouchGestureHandler.MoveGestureEvent e, TouchGestureHandler.TouchPoint p) {
                return o.applyGesture(e, 1, p.getPointerCount());
            }

            public void onDragEnd(TransformImageView o, TouchGestureHandler.TouchPoint p) {
            }
        });
    }

    private void send(int action, float... xy) {
        // Coordinates come as x, y pairs, one pair per pointer; pointer ids run 0 to n-1 in order,
        // and both times are 0.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        handler.onTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void oneFingerMovesAndTwoFingersScaleAboutTheirMidpoint() {
        send(MotionEvent.ACTION_DOWN, 500, 500);
        send(MotionEvent.ACTION_MOVE, 600, 550);
        assertEquals(100f, overlay.getTranslateX(), 0.01f);
        assertEquals(50f, overlay.getTranslateY(), 0.01f);

        // The action marks pointer index 1 as the one going down; the two fingers are 200 apart
        // with their midpoint at (600, 550).
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 550, 700, 550);
        // Now they are 400 apart about the same midpoint: the distance doubles, so scale becomes
        // 2; the midpoint stays put, so translation stays 100; both fingers stay at y 550, so the
        // angle stays 0.
        send(MotionEvent.ACTION_MOVE, 400, 550, 800, 550);
        assertEquals(2f, overlay.getZoomScale(), 0.01f);
        assertEquals(100f, overlay.getTranslateX(), 0.01f);
        assertEquals(0f, overlay.getAngle(), 0.001f);
    }
}
