/*
 * A SixSegmentShape with rotating set to true after the parent constructor runs.
 */
package app.progress.shapes;

public class RotatingSixSegmentShape extends SixSegmentShape {

    public RotatingSixSegmentShape() {
        rotating = true;
    }
}
