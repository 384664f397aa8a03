package app.progress.shapes;

public class RotatingSpinShape extends SpinnerSegments {

    /**
     * Set after SpinnerSegments' constructor has run, which still sees the default.
     */
    public RotatingSpinShape() {
        rotating = true;
    }
}
