/*
 * Drives the camera screen's controls on top of a GL preview. It builds the settings panel, fills
 * the flash and timer choice lists from the camera and stored preferences, turns taps into focus
 * and metering areas, runs a countdown before capture, and slides the top panel and bottom bar in
 * and out. The constructor finds views, squares the preview container after its first layout and
 * installs the touch listener. Later, initOnFirstSurface creates the timer and flash lists and
 * posts setupControls to the UI thread, which inflates the panel and configures zoom. A chosen
 * flash or timer position is stored under PREF_FLASH_MODE_ID or PREF_TIMER_ID, and applyFlashMode,
 * updateIcons and selectTimer read it back.
 */
package camera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.base2.AppPreferences;
import app.base2.BaseApp;
import app.camera.Animations;
import app.camera.CameraConstants;
import app.camera.ColorIds;
import app.camera.FlashIcons;
import app.camera.ViewIds;
import app.camera.activity.CameraActivity;
import app.camera.factory.CameraModeFactory;
import app.camera.gl.CameraGLSurfaceView;
import app.collage.catalog.GradientCatalog;
import app.collage.operation.Operation;
import app.collage.menu.camera.CameraOption;
import app.collage.menu.camera.FlashOption;
import app.collage.menu.panel.PanelItem;
import com.media.editor.core.gl.operation.aspect.AspectOperation;
import app.log.AppLog;
import editor.view.base.BaseUiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adds camera-specific state to the shared editor helper. flashOptions and timerOptions stay null
 * until initOnFirstSurface runs, so every method that reads them depends on that call having
 * happened.
 */
public class CameraUiHelper extends BaseUiHelper
{
    protected CameraActivity activity;
    private ImageView focusIndicator;
    /**
     * Fires once a second during a countdown. startCountdown cancels the old timer and replaces
     * it, and tickCountdown cancels it when the count reaches zero.
     */
    private Timer countdownTimer;
    /**
     * Indexed by the stored PREF_TIMER_ID value; each entry's getSeconds gives the delay before
     * capture, with 0 meaning capture at once.
     */
    private List<Operation> timerOptions;
    /**
     * Filled by loadFlashModes in the order the camera reports its supported modes. The stored
     * PREF_FLASH_MODE_ID index is checked against its size before each use.
     */
    private List<Operation> flashOptions;
    private View flashButton;
    /**
     * Side of the focus indicator in pixels: 64dp converted by the display density in
     * initOnFirstSurface.
     */
    private int focusSize;
    /**
     * Seconds still to show. tickCountdown decrements it and captures once it is no longer
     * positive.
     */
    private int countdownSeconds;
    private TextView countdownText;
    private ValueAnimator panelAnimator;
    /**
     * Set to the screen width and used as the bound for both indicator margins. It matches the
     * container, which is squared to its width after layout.
     */
    private int previewHeight;
    private Animation focusAnimation;
    private View settingsPanel;
    /**
     * Parent that receives the inflated panelView; hidePanel and showPanel slide it vertically by
     * its own height.
     */
    private ViewGroup panel;
    /**
     * Inflated camera panel holding the flash, timer, options and switch-camera buttons, looked up
     * by id in setupZoom and updateIcons.
     */
    private View panelView;
    private int defaultMode;
    private int fallbackMode;
    private Operation currentTarget;
    /**
     * Set to true by hidePanel. showPanel animates only while it is true.
     */
    private boolean panelHidden;
    private SeekBar zoomBar;
    /**
     * Message 1 hides the focus indicator. touchFocus posts it 3.5 s after each tap.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;

    @SuppressLint("ClickableViewAccessibility")
    CameraUiHelper(final CameraActivity activity) {
        super(activity);
        this.handler = new Handler() {
            @Override
            public void handleMessage(final Message message) {
                // Message 1 is the only one handled. touchFocus sends it as a delayed hide of the
                // focus frame.
                if (message.what == 1) {
                    CameraUiHelper.this.focusIndicator.setVisibility(View.GONE);
                }
            }
        };
        this.activity = activity;
        this.aspectList = GradientCatalog.getAspectOperations();
        this.focusIndicator = (ImageView)this.activity.findViewById(ViewIds.focusIndicator);
        this.settingsPanel = this.activity.findViewById(ViewIds.settingsPanel);
        this.panel = (ViewGroup)this.activity.findViewById(ViewIds.panel);
        this.panelHidden = false;
        // Runs only once: the listener removes itself on the first layout pass and then sets the
        // container's height equal to its width, making the preview square. Example: a width of
        // 1080 gives a height of 1080.
        this.container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                CameraUiHelper.this.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final ViewGroup.LayoutParams layoutParams = CameraUiHelper.this.container.getLayoutParams();
                layoutParams.height = CameraUiHelper.this.container.getWidth();
                CameraUiHelper.this.container.setLayoutParams(layoutParams);
            }
        });
        this.onInitView();
        this.addSurfaceViewDelayed();
        this.restoreMainMenu();
        final View.OnTouchListener onTouchListener = (v, event) -> this.onPreviewTouch(v, event);
        this.glView.setOnTouchListener(onTouchListener);
        this.defaultMode = CameraConstants.defaultMode;
        this.fallbackMode = CameraConstants.fallbackMode;
        this.currentTarget = null;
    }

    /**
     * Calls popState and returns the inverse of its result.
     */
    public boolean isIdle() {
        return !this.popState();
    }

    /**
     * While popState returns true, the touch is not consumed. Otherwise ACTION_DOWN (action 0)
     * starts a tap-to-focus, and every event is consumed whether or not focusing began.
     */
    private boolean onPreviewTouch(final View view, final MotionEvent ev) {
        if (this.popState()) {
            return false;
        }
        if (ev.getAction() == 0 && this.touchFocus(ev)) {}
        return true;
    }

    /**
     * Rebuilds flashOptions from the open camera. With no camera or a null supported list it stays
     * empty. If an exception occurs, it keeps the options added before the exception and prints
     * the stack trace.
     */
    protected void loadFlashModes() {
        this.flashOptions.clear();
        final Camera camera = ((CameraGLSurfaceView)this.glView).getCamera();
        if (camera != null) {
            try {
                final List<String> supportedFlashModes = camera.getParameters().getSupportedFlashModes();
                if (supportedFlashModes != null) {
                    for (final String s : supportedFlashModes) {
                        // A mode string that flashModeId does not recognise still gets an entry,
                        // with id 0.
                        this.flashOptions.add(new FlashOption(this.flashModeId(s), s, this.activity.getResources()));
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void switchMode(final int mode) {
        // The settings panel is made visible before the base class switches mode, so opening any
        // choice list brings it back even after the close button hid it.
        this.settingsPanel.setVisibility(View.VISIBLE);
        super.switchMode(mode);
    }

    // mode 3: sticker list, 21: flash modes, 22: timer options
    @Override
    public void onItemSelected(final int position) {
        // The aspect, flash and timer modes apply the choice, reset currentMode to -1 and call
        // popState. In any other mode the selection is stored and applied through refreshMenu and
        // applyOperation, with no popState call.
        switch (this.currentMode) {
            case 3: {
                this.currentAspect = this.aspectList.get(position);
                // whRatio keeps the chosen ratio, and applyRatio resizes the container and GL view
                // to match it.
                final float ratio = this.whRatio = ((AspectOperation)this.aspectList.get(position)).getRatio();
                GradientCatalog.applyRatio(this.container, ratio, this.glView);
                this.currentMode = -1;
                this.popState();
                break;
            }
            case 21: {
                // The list position itself is stored, so it refers to flashOptions as the current
                // camera reported them.
                AppPreferences.getCurrent().putInt("PREF_FLASH_MODE_ID", position);
                this.applyFlashMode();
                this.updateIcons();
                this.currentMode = -1;
                this.popState();
                break;
            }
            case 22: {
                AppPreferences.getCurrent().putInt("PREF_TIMER_ID", position);
                this.updateIcons();
                this.currentMode = -1;
                this.popState();
                break;
            }
            default: {
                this.selectedIndex = position;
                this.refreshMenu(false);
                this.applyOperation();
                break;
            }
        }
    }

    /**
     * Does nothing without an open camera, so in that case neither the zoom bar nor the flash and
     * switch-camera buttons are adjusted. setupControls calls it after finishEditing, so
     * flashButton and panelView already exist.
     */
    protected void setupZoom() {
        final Camera camera = ((CameraGLSurfaceView)this.glView).getCamera();
        if (camera != null) {
            final View viewById = this.activity.findViewById(ViewIds.zoomBar);
            if (viewById != null) {
                (this.zoomBar = (SeekBar)viewById).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) {
                    }
                    
                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {
                    }
                    
                    @Override
                    public void onProgressChanged(final SeekBar seekBar, final int value, final boolean b) {
                        try {
                            final Camera.Parameters parameters = camera.getParameters();
                            parameters.setZoom(value);
                            camera.setParameters(parameters);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            try {
                final Camera.Parameters parameters = camera.getParameters();
                if (this.flashButton != null) {
                    if (parameters.getSupportedFlashModes() == null) {
                        this.flashButton.setVisibility(View.GONE);
                    }
                    else {
                        this.flashButton.setVisibility(View.VISIBLE);
                    }
                }
                // With fewer than two cameras the switch button is hidden; switchCamera alternates
                // only ids 0 and 1.
                if (Camera.getNumberOfCameras() < 2) {
                    this.panelView.findViewById(ViewIds.switchCameraButton).setVisibility(View.GONE);
                }
                if (this.zoomBar != null) {
                    this.zoomBar.setMax(parameters.getMaxZoom());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flash icon is refreshed only with an open camera and a flash button. The timer icon is
     * refreshed on every call and relies on panelView and timerOptions, which finishEditing and
     * initOnFirstSurface create.
     */
    public void updateIcons() {
        final Camera camera = ((CameraGLSurfaceView)this.glView).getCamera();
        if (camera != null && this.flashButton != null) {
            try {
                if (camera.getParameters().getSupportedFlashModes() == null) {
                    this.flashButton.setVisibility(View.GONE);
                }
                else {
                    this.flashButton.setVisibility(View.VISIBLE);
                    final ImageButton imageButton = (ImageButton)this.flashButton;
                    final int i = AppPreferences.getCurrent().getInt("PREF_FLASH_MODE_ID", 0);
                    // A stored index past the current list leaves the icon unchanged. Example:
                    // index 3 against a camera reporting two modes.
                    if (i < this.flashOptions.size()) {
                        imageButton.setImageResource(this.flashModeIcon(((CameraOption) this.flashOptions.get(i)).getFlashMode()));
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        final ImageButton timerButton = this.panelView.findViewById(ViewIds.timerButton);
        final int timerIndex = AppPreferences.getCurrent().getInt("PREF_TIMER_ID", 0);
        final int seconds = ((CameraOption) this.timerOptions.get(timerIndex)).getSeconds();
        // A positive value other than 3, 6 or 10 leaves the previous icon in place.
        if (seconds > 0) {
            if (seconds == 3) {
                timerButton.setImageResource(FlashIcons.timer3Icon);
            }
            else if (seconds == 6) {
                timerButton.setImageResource(FlashIcons.timer6Icon);
            }
            else if (seconds == 10) {
                timerButton.setImageResource(FlashIcons.timer10Icon);
            }
        }
        else {
            timerButton.setImageResource(FlashIcons.timerOffIcon);
        }
    }

    /**
     * Turns a Camera flash-mode string into an icon resource. null and "off" share the off icon,
     * and any unrecognised string gives 0.
     */
    private int flashModeIcon(final String s) {
        return (s == null) ? FlashIcons.flashOffIcon : (s.equals("auto") ? FlashIcons.flashAutoIcon : (s.equals("off") ? FlashIcons.flashOffIcon : (s.equals("on") ? FlashIcons.flashOnIcon : (s.equals("torch") ? FlashIcons.flashTorchIcon : 0))));
    }

    /**
     * Same mapping as flashModeIcon, but to list item ids. Unrecognised strings give 0 and are
     * logged with their value.
     */
    private int flashModeId(final String s) {
        int n;
        if (s == null) {
            n = FlashIcons.flashOffItem;
        }
        else if (s.equals("auto")) {
            n = FlashIcons.flashAutoItem;
        }
        else if (s.equals("off")) {
            n = FlashIcons.flashOffItem;
        }
        else if (s.equals("on")) {
            n = FlashIcons.flashOnItem;
        }
        else if (s.equals("torch")) {
            n = FlashIcons.flashTorchItem;
        }
        else {
            n = 0;
            Log.e("CameraUIHelper", "flash mode:" + s);
        }
        return n;
    }

    /**
     * Writes the stored flash choice to the camera only if the index is inside flashOptions and
     * the camera reports flash support. An empty flashOptions skips everything.
     */
    protected void applyFlashMode() {
        final Camera camera = ((CameraGLSurfaceView)this.glView).getCamera();
        if (camera != null && this.flashOptions.size() > 0) {
            try {
                final Camera.Parameters parameters = camera.getParameters();
                final int i = AppPreferences.getCurrent().getInt("PREF_FLASH_MODE_ID", 0);
                if (i < this.flashOptions.size()) {
                    final String flashMode = ((CameraOption) this.flashOptions.get(i)).getFlashMode();
                    if (parameters.getSupportedFlashModes() != null && flashMode != null) {
                        parameters.setFlashMode(flashMode);
                        camera.setParameters(parameters);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // a second tap on the button of the open menu closes it
    @Override
    public void onMenuItemSelected(final int n) {
        if (n == ViewIds.flashButton) {
            // Each list button opens through animateThen. The list contents, selected index and
            // mode are set only in the animation's end callback.
            final AnimatorListenerAdapter flashListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    try {
                        CameraUiHelper.this.selectedIndex = AppPreferences.getCurrent().getInt("PREF_FLASH_MODE_ID", 0);
                        CameraUiHelper.this.currentItems = CameraUiHelper.this.flashOptions;
                        CameraUiHelper.this.switchMode(21);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            if (this.currentMode == 21) {
                this.popState();
            }
            else {
                this.animateThen(flashListener);
            }
        }
        else if (n == ViewIds.stickerButton) {
            final AnimatorListenerAdapter stickerListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    CameraUiHelper.this.currentItems = CameraUiHelper.this.aspectList;
                    // indexOf gives -1 when currentAspect is not in aspectList.
                    CameraUiHelper.this.selectedIndex = CameraUiHelper.this.currentItems.indexOf(CameraUiHelper.this.currentAspect);
                    CameraUiHelper.this.switchMode(3);
                }
            };
            if (this.currentMode == 3) {
                this.popState();
            }
            else {
                this.animateThen(stickerListener);
            }
        }
        else if (n == ViewIds.timerButton) {
            final AnimatorListenerAdapter timerListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    CameraUiHelper.this.selectedIndex = AppPreferences.getCurrent().getInt("PREF_TIMER_ID", 0);
                    CameraUiHelper.this.currentItems = CameraUiHelper.this.timerOptions;
                    CameraUiHelper.this.switchMode(22);
                }
            };
            if (this.currentMode == 22) {
                this.popState();
            }
            else {
                this.animateThen(timerListener);
            }
        }
        else if (n == ViewIds.closeSettingsButton) {
            // Closes any open list first, then hides the whole settings panel until switchMode
            // shows it again.
            this.popState();
            this.settingsPanel.setVisibility(View.GONE);
        }
        else {
            super.onMenuItemSelected(n);
        }
    }

    /**
     * Runs on the UI thread, posted from initOnFirstSurface. finishEditing must come before
     * setupZoom because it inflates panelView and sets flashButton, which setupZoom uses. An
     * OutOfMemoryError while loading the focus frame only skips the image.
     */
    private void setupControls() {
        try {
            this.focusIndicator.setImageResource(FlashIcons.focusFrame);
        }
        catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        }
        this.finishEditing();
        this.setupZoom();
    }

    /**
     * Called from the Timer's background thread, so the tick is posted to the UI thread, where the
     * countdown text can be changed.
     */
    private void updateCountdown() {
        this.activity.runOnUiThread(this::tickCountdown);
    }

    /**
     * Shows the text, cancels any earlier timer, and schedules ticks with no initial delay every
     * 1000 ms, so the full count appears at once.
     */
    private void startCountdown() {
        this.activity.runOnUiThread(this::showCountdownText);
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        (this.countdownTimer = new Timer()).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                CameraUiHelper.this.updateCountdown();
            }
        }, 0L, 1000L);
    }

    /**
     * Reached from the countdown's last tick, or straight from selectTimer when the timer is 0
     * seconds.
     */
    private void takePhotoAfterCountdown() {
        this.takePhoto();
    }

    /**
     * Builds a rectangle the size of the touch contact around the tap, converts it to camera area
     * coordinates, asks the camera to focus and meter there, and shows the indicator for 3.5 s.
     * Example: a tap at (100, 200) with touchMajor 40 and touchMinor 20 gives (80, 190)-(120,
     * 210).
     */
    private boolean touchFocus(final MotionEvent event) {
        AppLog.debugWithTag("CameraUIHelper", "checkCameraFocus()");
        this.focusIndicator.setVisibility(View.GONE);
        final float x = event.getX();
        final float y = event.getY();
        final float touchMajor = event.getTouchMajor();
        final float touchMinor = event.getTouchMinor();
        AppLog.debugWithTag("CameraUIHelper", "x:" + x + " y:" + y + " touchMajor:" + touchMajor + " touchMinor:" + touchMinor);
        final Rect rect = new Rect((int)(x - touchMajor / 2.0f), (int)(y - touchMinor / 2.0f), (int)(x + touchMajor / 2.0f), (int)(y + touchMinor / 2.0f));
        if (rect.left < 0) {
            rect.left = 0;
        }
        if (rect.right < 0) {
            rect.right = 0;
        }
        AppLog.debugWithTag("CameraUIHelper", "touchRect:" + rect);
        // A contact size of 0 gives an empty rectangle, so false is returned with the indicator
        // already hidden and no focus request made.
        if (rect.left >= rect.right || rect.top >= rect.bottom) {
            AppLog.debugWithTag("CameraUIHelper", "return.");
            return false;
        }
        final ArrayList<Camera.Area> list = new ArrayList<Camera.Area>();
        // Camera areas run from -1000 to 1000 across the preview, so the view's pixels are scaled
        // and clamped to that range. Example: width 1080, x 540 gives 0.
        final int w = this.glView.getWidth();
        final int h = this.glView.getHeight();
        // Integer division truncates. With a width of 1080, left 80 becomes 160000/1080 = 148,
        // minus 1000 gives -852; right 120 becomes 222 - 1000 = -778.
        final Rect area = new Rect(Math.max(-1000, rect.left * 2000 / w - 1000), Math.max(-1000, rect.top * 2000 / h - 1000), Math.min(1000, rect.right * 2000 / w - 1000), Math.min(1000, rect.bottom * 2000 / h - 1000));
        list.add(new Camera.Area(area, 1000));
        // hideFocusIndicator is the autofocus callback and hides the frame when the camera reports
        // a result.
        if (!this.manualFocus((success, camera) -> this.hideFocusIndicator(success, camera), list)) {
            this.focusIndicator.setVisibility(View.GONE);
        }
        // keep the indicator inside the preview
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.focusIndicator.getLayoutParams();
        // The frame is offset from the rectangle's top-left by half its size. The left margin is
        // clamped to 0, and both margins are capped at previewHeight minus focusSize. Example:
        // focusSize 168 and left 80 give -4, clamped to 0.
        int n = rect.left - this.focusSize / 2;
        int n2 = rect.top - this.focusSize / 2;
        if (n < 0) {
            n = 0;
        }
        else {
            if (n + this.focusSize > this.previewHeight) {
                n = this.previewHeight - this.focusSize;
            }
        }
        if (n2 + this.focusSize > this.previewHeight) {
            n2 = this.previewHeight - this.focusSize;
        }
        layoutParams.leftMargin = n;
        layoutParams.topMargin = n2;
        this.focusIndicator.setLayoutParams(layoutParams);
        this.focusIndicator.setVisibility(View.VISIBLE);
        if (this.focusAnimation == null) {
            this.focusAnimation = AnimationUtils.loadAnimation(this.activity, Animations.focus);
        }
        this.focusIndicator.startAnimation(this.focusAnimation);
        // Removing a pending message 1 first restarts the 3.5 s hide delay on each tap.
        this.handler.removeMessages(1);
        this.handler.sendEmptyMessageDelayed(1, 3500L);
        return true;
    }

    private void hideFocusIndicator(final boolean b, final Camera camera) {
        this.focusIndicator.setVisibility(View.GONE);
    }

    /**
     * Returns true once the areas are applied and autoFocus has started. Focus and metering areas
     * are each set only where the camera supports at least one. No camera, a null list or any
     * exception gives false. cancelAutoFocus first stops a focus run already in progress.
     */
    private boolean manualFocus(final Camera.AutoFocusCallback cb, final List<Camera.Area> list) {
        AppLog.debugWithTag("CameraUIHelper", "manualFocus()");
        final Camera camera = ((CameraGLSurfaceView)this.glView).getCamera();
        if (camera != null) {
            try {
                final Camera.Parameters parameters = camera.getParameters();
                if (list != null) {
                    AppLog.debugWithTag("CameraUIHelper", "hasICS()");
                    {
                        camera.cancelAutoFocus();
                        if (parameters.getMaxNumFocusAreas() > 0) {
                            AppLog.debugWithTag("CameraUIHelper", "setFocusAreas()");
                            parameters.setFocusAreas(list);
                        }
                        if (parameters.getMaxNumMeteringAreas() > 0) {
                            AppLog.debugWithTag("CameraUIHelper", "setMeteringAreas()");
                            parameters.setMeteringAreas(list);
                        }
                        camera.setParameters(parameters);
                        camera.autoFocus(cb);
                    }
                    return true;
                }
            }
            catch (Exception ex) {
                AppLog.errorWithTag("CameraUIHelper", "autoFocus:" + ex.getMessage());
            }
        }
        return false;
    }

    protected void takePhoto() {
        this.resetView();
        this.glView.requestCapture(false);
    }

    private void hidePanel() {
        // Runs only when the panel is VISIBLE. panelHidden tells showPanel to slide it back
        // in.
        if (this.panel.getVisibility() == View.VISIBLE) {
            this.panelHidden = true;
            this.popState();
            // A running show or hide is cancelled so that only one animator drives the
            // translations.
            if (this.panelAnimator != null && this.panelAnimator.isRunning()) {
                this.panelAnimator.cancel();
                this.panelAnimator = null;
            }
            // The height is read once, before the animation starts. At value 0.5 with height 200
            // the panel sits at -100 while the bottom bar moves down by half its own height.
            final int height = this.panel.getHeight();
            (this.panelAnimator = ValueAnimator.ofFloat(new float[] { 0.0f, 1.0f })).setDuration(300L);
            this.panelAnimator.setInterpolator(new AccelerateInterpolator());
            this.panelAnimator.addUpdateListener(valueAnimator -> this.animatePanelOut(height, valueAnimator));
            this.panelAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    // INVISIBLE keeps the panels' layout space.
                    CameraUiHelper.this.panel.setVisibility(View.INVISIBLE);
                    if (CameraUiHelper.this.bottomBar != null) {
                        CameraUiHelper.this.bottomBar.setVisibility(View.INVISIBLE);
                    }
                    CameraUiHelper.this.panelAnimator = null;
                }
            });
            this.panelAnimator.start();
        }
    }

    /**
     * The value runs from 0 to 1. The panel moves up by value times its height, and the bottom bar
     * moves down by value times its own height.
     */
    private void animatePanelOut(final int n, final ValueAnimator valueAnimator) {
        final float n2 = (Float)valueAnimator.getAnimatedValue();
        this.panel.setTranslationY(-n * n2);
        if (this.bottomBar != null) {
            this.bottomBar.setTranslationY(this.bottomBar.getHeight() * n2);
        }
    }

    /**
     * Each tick shows the count, decrements it and fades the text over 900 ms, inside the 1000 ms
     * period. With 3 seconds, ticks at 0, 1 and 2 s show 3, 2 and 1, and the tick at 3 s cancels
     * the timer, hides the text and captures.
     */
    private void tickCountdown() {
        if (this.countdownSeconds > 0) {
            this.countdownText.setText("" + this.countdownSeconds);
            --this.countdownSeconds;
            this.countdownText.setAlpha(1.0f);
            this.countdownText.animate().setDuration(900L).alpha(0.0f);
        }
        else {
            this.countdownTimer.cancel();
            this.countdownText.setVisibility(View.INVISIBLE);
            this.takePhotoAfterCountdown();
        }
    }

    /**
     * Always refreshes icons, but animates only after hidePanel has set panelHidden. Both views
     * are first placed one full height away (panel above, bar below) and then made visible, so
     * they slide in rather than appear at once.
     */
    private void showPanel() {
        this.updateIcons();
        if (this.panelHidden) {
            if (this.panelAnimator != null && this.panelAnimator.isRunning()) {
                this.panelAnimator.cancel();
                this.panelAnimator = null;
            }
            final int height = this.panel.getHeight();
            this.panel.setTranslationY((float) -height);
            this.panel.setVisibility(View.VISIBLE);
            if (this.bottomBar != null) {
                this.bottomBar.setTranslationY(this.bottomBar.getHeight());
                this.bottomBar.setVisibility(View.VISIBLE);
            }
            (this.panelAnimator = ValueAnimator.ofFloat(new float[] { 1.0f, 0.0f })).setDuration(300L);
            this.panelAnimator.setInterpolator(new AccelerateInterpolator());
            this.panelAnimator.addUpdateListener(valueAnimator -> this.animatePanelIn(height, valueAnimator));
            this.panelAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    CameraUiHelper.this.panelAnimator = null;
                }
            });
            this.panelAnimator.start();
        }
    }

    /**
     * Same formula as animatePanelOut, with the value running from 1 to 0, which brings both views
     * back to zero translation.
     */
    private void animatePanelIn(final int n, final ValueAnimator valueAnimator) {
        final Float n2 = (Float)valueAnimator.getAnimatedValue();
        this.panel.setTranslationY(-n * n2);
        if (this.bottomBar != null) {
            this.bottomBar.setTranslationY(this.bottomBar.getHeight() * n2);
        }
    }

    private void showCountdownText() {
        this.countdownText.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean animateThen(final AnimatorListenerAdapter animatorListenerAdapter) {
        // When the base class starts the outgoing animation, the settings panel is hidden and
        // currentMode is reset to -1. The new mode is set only in the end callbacks passed in by
        // onMenuItemSelected.
        final boolean animateOut = super.animateThen(animatorListenerAdapter);
        if (animateOut) {
            if (this.settingsPanel.getVisibility() == View.VISIBLE) {
                this.settingsPanel.setVisibility(View.GONE);
            }
            this.currentMode = -1;
        }
        return animateOut;
    }

    /**
     * Stores the other camera id while the GL view is paused, so onResume opens that camera. A
     * stored 0 becomes 1, and any other stored value becomes 0.
     */
    protected void switchCamera() {
        this.hidePanelOnUi();
        if (this.glView != null) {
            this.glView.onPause();
            int cameraId = 0;
            if (AppPreferences.getCurrent().getCameraId() == cameraId) {
                cameraId = 1;
            }
            AppPreferences.getCurrent().setCameraId(cameraId);
            this.glView.onResume();
        }
        if (this.zoomBar != null) {
            this.zoomBar.setProgress(0);
        }
        this.popState();
    }

    /**
     * Lets callers on any thread trigger the panel animation, which always runs on the UI thread.
     */
    protected void showPanelOnUi() {
        this.activity.runOnUiThread(this::showPanel);
    }

    protected void hidePanelOnUi() {
        this.activity.runOnUiThread(this::hidePanel);
    }

    /**
     * Inflates the camera panel with a temporary LinearLayout, used only to supply layout params,
     * then attaches it to panel and keeps its flash button. setupZoom and updateIcons find other
     * buttons in panelView afterwards.
     */
    @Override
    protected void finishEditing() {
        super.finishEditing();
        final int cameraViews = ColorIds.cameraPanel;
        final LinearLayout panel = new LinearLayout(this.activity);
        this.panelView = this.activity.getLayoutInflater().inflate(cameraViews, panel, false);
        this.panel.addView(this.panelView);
        this.flashButton = this.panelView.findViewById(ViewIds.flashButton);
        this.panelView.findViewById(ViewIds.optionsButton).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initOnFirstSurface() {
        // Creates timerOptions and flashOptions, which updateIcons, applyFlashMode and
        // loadFlashModes need, then posts the control setup to the UI thread as its last step.
        super.initOnFirstSurface();
        // Starts at 1: item 0 is left unchanged and is the default currentItem below.
        for (int i = 1; i < this.overlayList.size(); i++) {
            ((PanelItem)this.overlayList.get(i)).setSelectable(true);
        }
        this.countdownText = (TextView)this.activity.findViewById(ViewIds.countdownText);
        this.previewHeight = BaseApp.getScreenWidth(this.activity);
        // Unit 1 is dp, so 64dp at density 3 gives 192 px.
        this.focusSize = (int)TypedValue.applyDimension(1, 64.0f, this.activity.getResources().getDisplayMetrics());
        this.timerOptions = CameraModeFactory.createTimerOptions(this.activity.getResources());
        this.flashOptions = new ArrayList<>();
        this.currentItem = this.overlayList.get(0);
        this.setListener(this);
        this.activity.runOnUiThread(this::setupControls);
    }

    /**
     * Capture entry point: closes any open list, reads the stored timer choice, then either starts
     * the countdown or captures at once when the choice is 0 seconds.
     */
    public void selectTimer() {
        this.popState();
        final int i = AppPreferences.getCurrent().getInt("PREF_TIMER_ID", 0);
        final int seconds = ((CameraOption)this.timerOptions.get(i)).getSeconds();
        if ((this.countdownSeconds = seconds) > 0) {
            this.startCountdown();
        }
        else {
            this.takePhotoAfterCountdown();
        }
    }
}
