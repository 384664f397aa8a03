/*
 * SixPetal geometry with the inherited mirrored flag set after construction.
 */
package app.progress.shapes;

public class MirroredPetalShape extends SixPetal {

    public MirroredPetalShape() {
        super();
        mirrored = true;
    }
}
