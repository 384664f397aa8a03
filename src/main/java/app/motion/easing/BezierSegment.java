package app.motion.easing;

/**
 * One cell of a split pattern, bounded by four dividers.
 */
public class BezierSegment {
    final ControlPoint left;
    final ControlPoint top;
    final ControlPoint right;
    final ControlPoint bottom;

    public BezierSegment(ControlPoint left, ControlPoint top, ControlPoint right, ControlPoint bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
