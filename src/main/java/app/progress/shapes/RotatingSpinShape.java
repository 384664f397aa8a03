package app.progress.shapes;

public class RotatingSpinShape extends SpinShape {

    /**
     * Set after SpinShape's constructor has run, which still sees the default.
     */
    public RotatingSpinShape() {
        rotating = true;
    }
}
