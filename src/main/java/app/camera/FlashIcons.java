package app.camera;

/**
 * Icons of the flash and timer buttons and the focus frame, and the flash choices' titles, taken
 * from the R class.
 */
public final class FlashIcons {
    public static final int flashAutoIcon = R.drawable.camera_flash_auto;
    public static final int flashAutoItem = R.string.camera_flash_auto;
    public static final int flashOffIcon = R.drawable.camera_flash_off;
    public static final int flashOffItem = R.string.camera_flash_off;
    public static final int flashOnIcon = R.drawable.camera_flash_on;
    public static final int flashOnItem = R.string.camera_flash_on;
    public static final int flashTorchIcon = R.drawable.camera_flash_torch;
    public static final int flashTorchItem = R.string.camera_flash_torch;
    public static final int focusFrame = R.drawable.camera_focus_frame;
    public static final int timer10Icon = R.drawable.camera_timer_10;
    public static final int timer3Icon = R.drawable.camera_timer_3;
    public static final int timer6Icon = R.drawable.camera_timer_6;
    public static final int timerOffIcon = R.drawable.camera_timer_off;
}
