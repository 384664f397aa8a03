package com.app.media.camera.effects.gesture;

import android.view.MotionEvent;

/**
 * Turns a view's touch stream into drags of one overlay: one finger moves it, two fingers also
 * pinch-scale and rotate it about their midpoint. The listener picks the overlay on touch-down,
 * reports its transform at the start of each gesture and applies the moved transform.
 */
public class TouchGestureHandler<T> {

    /**
     * The view that owns the overlays.
     */
    public interface OverlayListener<T> {
        /** The overlay under the touch, or null to ignore the gesture. */
        T selectOverlayAt(TouchPoint touchPoint);

        /** Writes the overlay's current transform into event through set(...). */
        void fillOverlayBounds(T overlay, MoveGestureEvent event);

        /** Applies the moved transform; false when the overlay refused it. */
        boolean dragOverlay(T overlay, MoveGestureEvent event, TouchPoint touchPoint);

        void onDragEnd(T overlay, TouchPoint touchPoint);
    }

    /**
     * The touch in view pixels: the midpoint of the fingers down, and how many there are.
     */
    public static class TouchPoint {
        private float x;
        private float y;
        private int pointerCount;
        private float span;
        private float spanX;
        private float spanY;
        private float angle;

        void set(MotionEvent event) {
            // A lifted finger is still in the event on ACTION_POINTER_UP, so it is left out here.
            int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            int count = 0;
            float sumX = 0;
            float sumY = 0;
            float x0 = 0, y0 = 0, x1 = 0, y1 = 0;
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (i == skip) {
                    continue;
                }
                float px = event.getX(i);
                float py = event.getY(i);
                if (count == 0) {
                    x0 = px;
                    y0 = py;
                } else if (count == 1) {
                    x1 = px;
                    y1 = py;
                }
                sumX += px;
                sumY += py;
                count++;
            }
            pointerCount = count;
            x = count > 0 ? sumX / count : event.getX();
            y = count > 0 ? sumY / count : event.getY();
            // Span and angle come from the first two fingers only.
            if (count >= 2) {
                spanX = Math.abs(x1 - x0);
                spanY = Math.abs(y1 - y0);
                span = (float) Math.hypot(x1 - x0, y1 - y0);
                angle = (float) Math.atan2(y1 - y0, x1 - x0);
            } else {
                spanX = spanY = span = angle = 0;
            }
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public int getPointerCount() {
            return pointerCount;
        }
    }

    /**
     * An overlay transform: translation in view pixels, scale, and rotation in radians. The flags
     * say which parts a two-finger gesture may change.
     */
    public static class MoveGestureEvent {
        private float translateX;
        private float translateY;
        private boolean scaleEnabled;
        private float scale;
        private boolean stretchEnabled;
        private float scaleX;
        private float scaleY;
        private boolean rotateEnabled;
        private float rotation;
        private float deltaX;
        private float deltaY;

        public void set(float translateX, float translateY, boolean scaleEnabled, float scale,
                        boolean stretchEnabled, float scaleX, float scaleY,
                        boolean rotateEnabled, float rotation) {
            this.translateX = translateX;
            this.translateY = translateY;
            this.scaleEnabled = scaleEnabled;
            this.scale = scale;
            this.stretchEnabled = stretchEnabled;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.rotateEnabled = rotateEnabled;
            this.rotation = rotation;
        }

        public float getTranslateX() {
            return translateX;
        }

        public float getTranslateY() {
            return translateY;
        }

        public float getScale() {
            return scale;
        }

        /** The scale taken from the horizontal finger spread alone. */
        public float getAlternateScale() {
            return scaleX;
        }

        public float getRotation() {
            return rotation;
        }

        /** Pixels moved since the overlay was picked. */
        public float getDeltaX() {
            return deltaX;
        }

        public float getDeltaY() {
            return deltaY;
        }
    }

    private final OverlayListener<T> listener;
    private final TouchPoint touchPoint = new TouchPoint();
    private final MoveGestureEvent start = new MoveGestureEvent();
    private final MoveGestureEvent current = new MoveGestureEvent();
    private T selected;
    private float downX;
    private float downY;
    private float startX;
    private float startY;
    private float startSpan;
    private float startSpanX;
    private float startSpanY;
    private float startAngle;

    public TouchGestureHandler(OverlayListener<T> listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        touchPoint.set(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected = listener.selectOverlayAt(touchPoint);
                downX = touchPoint.getX();
                downY = touchPoint.getY();
                current.deltaX = 0;
                current.deltaY = 0;
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The finger count changed, so the gesture restarts from the overlay's current
                // transform and the new midpoint; nothing jumps.
                downX = touchPoint.getX() - current.deltaX;
                downY = touchPoint.getY() - current.deltaY;
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selected != null) {
                    listener.onDragEnd(selected, touchPoint);
                    selected = null;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void anchor() {
        if (selected == null) {
            return;
        }
        listener.fillOverlayBounds(selected, start);
        startX = touchPoint.getX();
        startY = touchPoint.getY();
        startSpan = touchPoint.span;
        startSpanX = touchPoint.spanX;
        startSpanY = touchPoint.spanY;
        startAngle = touchPoint.angle;
    }

    private void move() {
        float x = start.translateX + touchPoint.getX() - startX;
        float y = start.translateY + touchPoint.getY() - startY;
        float scale = start.scale;
        float scaleX = start.scaleX;
        float scaleY = start.scaleY;
        float rotation = start.rotation;
        // Spans under 10 px are too short to measure a pinch from.
        if (touchPoint.getPointerCount() >= 2) {
            if (start.scaleEnabled && startSpan > 10) {
                scale = start.scale * touchPoint.span / startSpan;
            }
            if (start.stretchEnabled) {
                if (startSpanX > 10) {
                    scaleX = start.scaleX * touchPoint.spanX / startSpanX;
                }
                if (startSpanY > 10) {
                    scaleY = start.scaleY * touchPoint.spanY / startSpanY;
                }
            }
            if (start.rotateEnabled) {
                rotation = start.rotation + touchPoint.angle - startAngle;
            }
        }
        current.set(x, y, start.scaleEnabled, scale, start.stretchEnabled, scaleX, scaleY, start.rotateEnabled, rotation);
        current.deltaX = touchPoint.getX() - downX;
        current.deltaY = touchPoint.getY() - downY;
        listener.dragOverlay(selected, current, touchPoint);
    }
}
