package lib.crop.view.mode;

/**
 * A clockwise turn of the image being cropped.
 */
public enum RotateDegrees {
    ROTATE_90D(90);

    private final int value;

    RotateDegrees(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
