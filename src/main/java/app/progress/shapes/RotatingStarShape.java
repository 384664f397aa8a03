/*
 * A SixStarShape with rotating set to true after the parent constructor runs.
 */
package app.progress.shapes;

public class RotatingStarShape extends SixStarShape {

    public RotatingStarShape() {
        rotating = true;
    }
}
