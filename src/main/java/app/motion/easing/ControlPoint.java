package app.motion.easing;

/**
 * One divider of a split pattern: a line at position (0..1, y growing upward) across the frame.
 * A horizontal node (true) bounds cells at top and bottom, the others at left and right.
 * startBound and endBound are the nodes between which the line runs; prevNodes and nextNodes are
 * the dividers it may not be dragged past.
 */
public class ControlPoint {
    /** Touch distance, in frame fractions, within which a divider is hit. */
    private static final float TOUCH_SLOP = 0.03f;
    /** Smallest cell edge a drag may leave. */
    private static final float MIN_GAP = 0.1f;

    float position;
    private final boolean horizontal;
    ControlPoint startBound;
    ControlPoint endBound;
    ControlPoint[] prevNodes;
    ControlPoint[] nextNodes;
    private float inset;

    public ControlPoint(float position, boolean horizontal) {
        this.position = position;
        this.horizontal = horizontal;
    }

    float getInset() {
        return inset;
    }

    /**
     * A divider with no neighbour on one side is an outer edge and keeps the whole border; an
     * inner one shares it with the cell beyond.
     */
    void setBorderWidth(float width) {
        inset = prevNodes == null || nextNodes == null ? width : width / 2;
    }

    /**
     * x and y are frame fractions with y growing downward, as findCellAt takes them.
     */
    boolean contains(float x, float y) {
        float along = horizontal ? x : 1 - y;
        float across = horizontal ? 1 - y : x;
        return Math.abs(across - position) < TOUCH_SLOP
                && along >= startBound.position && along <= endBound.position;
    }

    /**
     * Takes the x candidate for a vertical divider and the y candidate for a horizontal one, kept
     * MIN_GAP inside the neighbouring dividers and the frame.
     */
    void drag(float x, float y) {
        float low = 0;
        float high = 1;
        if (prevNodes != null) {
            for (ControlPoint p : prevNodes) low = Math.max(low, p.position + MIN_GAP);
        }
        if (nextNodes != null) {
            for (ControlPoint p : nextNodes) high = Math.min(high, p.position - MIN_GAP);
        }
        if (low <= high) {
            position = Math.max(low, Math.min(high, horizontal ? y : x));
        }
    }
}
