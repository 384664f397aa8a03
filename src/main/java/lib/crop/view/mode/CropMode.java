package lib.crop.view.mode;

/**
 * Shape of the crop frame: free, or a fixed width-to-height ratio.
 */
public enum CropMode {
    FREE(0, 0),
    SQUARE(1, 1),
    RATIO_4_3(4, 3),
    RATIO_3_4(3, 4),
    RATIO_16_9(16, 9),
    RATIO_9_16(9, 16);

    private final int ratioX;
    private final int ratioY;

    CropMode(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    /** Width over height, or 0 for a free frame. */
    public float getRatio() {
        return ratioY == 0 ? 0 : ratioX / (float) ratioY;
    }
}
