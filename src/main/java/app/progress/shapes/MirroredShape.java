/*
 * A SixPetalBlend with mirrored set to true after the parent constructor has run.
 */
package app.progress.shapes;

public class MirroredShape extends SixPetalBlend {

    public MirroredShape() {
        mirrored = true;
    }
}
