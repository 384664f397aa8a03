/*
 * Runs a shared video editing screen. Once permission is granted, setup reads the intent, builds
 * the fragments and views, and sizes a square preview that holds an OpenGL surface with text and
 * sticker overlays. Two floating handles scale, rotate or remove the selected overlay, and their
 * positions are recomputed from the overlay's geometry whenever the surface reports a selection or
 * a move. Bottom panels (menu, filter, ratio, overlay trim) share one container, while the text
 * and sticker editors open full screen on the back stack. Tapping done computes an even-sized
 * output resolution, packs the overlays and paths into an intent and starts the generator at most
 * once per resume.
 */
package com.velsavex.corevideo.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.fragment.FragmentEditorSticker;
import com.velsavex.corephoto.gl.listener.SurfaceListener;
import com.velsavex.corephoto.gl.operation.BgOperation;
import com.velsavex.corephoto.gl.operation.ratio.RatioEffect;
import com.velsavex.corephoto.gl.overlay.StickerOverlay;
import com.velsavex.corephoto.gl.overlay.TextOverlay;
import com.velsavex.corephoto.gl.overlay.base.BaseOverlay;
import com.velsavex.corephoto.gl.surface.OverlayGLSurfaceView;
import com.velsavex.corephoto.support.FileNameHelper;
import com.velsavex.corephoto.support.GraphOpsProvider;
import com.velsavex.corephoto.support.PermissionHelper;
import com.velsavex.corephoto.view.AppAlertDialog;
import com.velsavex.corevideo.R;
import com.velsavex.corevideo.base.callback.BackPressHandler;
import com.velsavex.corevideo.base.fragment.base.FragmentFilter;
import com.velsavex.corevideo.base.fragment.base.FragmentGrid;
import com.velsavex.corevideo.base.fragment.base.FragmentMenu;
import com.velsavex.corevideo.base.fragment.base.FragmentRatios;
import com.velsavex.corevideo.base.fragment.textstickers.FragmentEditorText;
import com.velsavex.corevideo.base.fragment.textstickers.FragmentOverlayTrim;
import com.velsavex.corevideo.model.item.OverlayItem;
import com.velsavex.corevideo.model.item.TimedOverlayItem;
import com.velsavex.corevideo.render.overlay.VideoStickerOverlay;
import com.velsavex.corevideo.render.overlay.VideoTextOverlay;
import com.velsavex.corevideo.storage.StorageHelper;
import com.velsavex.corevideo.view.VideoResoDialog;
import com.velsavex.corevideo.view.progress.PlayProgressView;
import com.xcsz.module.ads.BannerAd;
import com.xcsz.module.base.BaseApp;
import com.xcsz.module.base.Preferences;
import com.xcsz.module.base.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the surface callbacks, so the GL view reports readiness, overlay selection and
 * movement here; the handlers that touch views post their work through runOnUiThread.
 */
public class BaseVideoUIActivity extends AppCompatActivity implements SurfaceListener {

    protected static final String TAG = "BaseVideoUIActivity";

    /**
     * Request codes passed to startActivityForResult; onActivityResult here only acts on
     * REQ_VIDEO_GENERATE.
     */
    protected static final int REQ_AUDIO_SELECT = 101;
    private static final int REQ_VIDEO_GENERATE = 102;

    protected static final int MODE_MULTI_PHOTO_SELECTOR = 201;
    protected static final int MODE_MULTI_VIDEO_SELECTOR = 202;
    protected static final int MODE_MULTI_PHOTO_VIDEO_SELECTOR = 203;
    protected static final int MODE_MUSIC_SELECTOR = 204;
    protected static final int MODE_RECORD_ACAPELLA = 205;
    protected static final int MODE_SPLASH_SCREEN = 206;
    /**
     * Phase values passed to getActivityClass; they reuse the numbers of the request codes above
     * but form a separate set.
     */
    protected static final int VIDEO_GENERATOR = 101;
    protected static final int VIDEO_SERVICE = 102;

    private FragmentOverlayTrim overlayTrimFrag;
    private VideoResoDialog videoResoDialog;
    private FragmentEditorSticker stickerEditorFrag;
    private FragmentEditorText textEditorFrag;

    /**
     * Time of the last text or sticker confirm; the done button ignores taps within 1500 ms of it.
     */
    private long lastFragConfirmTime;

    protected Toolbar toolbar;
    protected TextView actionTv;
    protected View toolbarView;
    protected View backBtn;
    protected ImageView rotateHandler;
    protected ImageView removeHandler;
    protected Fragment menuFragment;
    protected Fragment filterFrag;
    protected Fragment curFrag;
    private Fragment ratiosFrag;
    protected StringBuilder logInfo;
    protected String outputPath;
    protected int videoWidth;
    protected int videoHeight;
    protected int previewWidth;
    protected int previewHeight;
    protected ViewGroup rootRl;
    protected ViewGroup videoRl;
    protected ImageView playIv;
    private ImageView pauseIv;
    protected ImageView replayIv;
    protected PlayProgressView playPb;
    /**
     * Width-to-height ratio applied to the preview in onViewReady; it starts at 1, a square, and
     * changes only through onRatioChange.
     */
    private float whRatio = 1;
    private boolean fromOtherApp;
    protected OverlayGLSurfaceView mSurfaceView;
    protected BgOperation curEffect;
    /**
     * Guards goVideoGenerator against starting the generator twice; it is set there and cleared in
     * onResume.
     */
    private boolean isGenerated;
    protected boolean enableRotate;
    protected boolean playAfterReset;
    private BannerAd myBannerAd;
    private List<BgOperation> effects;
    /**
     * True while a text or sticker overlay is selected; moveHandlers parks the handles off screen
     * when it is false.
     */
    protected boolean enableHandle;
    /**
     * Horizontal gap between the screen edge and the centered surface, added to the handles' X
     * positions.
     */
    protected int handlerMarginLeft;
    /**
     * Screen position of the surface, filled on ACTION_DOWN and reused by the later moves of the
     * same gesture.
     */
    private int[] surfaceViewCoord = new int[2];
    /**
     * Gesture baseline taken at ACTION_DOWN: the finger vector from the overlay center, that
     * center in surface coordinates, the finger's distance from it, and the overlay's scale and
     * rotation at that moment.
     */
    private float mLastVectorX;
    private float mLastVectorY;
    private float mCenterX;
    private float mCenterY;
    private float mLastDisc;
    private float mLastScale;
    private float mLastAngle;
    /**
     * Handle width measured on the first layout; it is used to center each handle on its corner
     * point.
     */
    private int handlerSize;
    /**
     * Overlay the handles act on; set by moveHandlers and cleared after a removal.
     */
    private BaseOverlay selectedOverlay;

    /**
     * Signed angle in radians from vector (x1,y1) to (x2,y2), taken as the difference of their
     * atan2 values; it is not wrapped, so it can lie anywhere in (-2π, 2π).
     */
    private static double computeAngle(float x1, float y1, float x2, float y2) {
        return Math.atan2(y2, x2) - Math.atan2(y1, x1);
    }

    private float getRatio() {
        // Surface width over height; for example, 1080 by 540 gives 2.0.
        return mSurfaceView.getWidth() * 1f / mSurfaceView.getHeight();
    }

    private void initAd() {
        // Shows the banner only on tall screens, where height over width is at least 2. For
        // example, 1080 by 2160 gives 2.0 and shows it, while 1080 by 1920 gives about 1.78 and
        // leaves the container as laid out.
        int sWidth = BaseApp.getScreenWidth(this);
        int sHeight = BaseApp.getScreenHeight(this);
        Logger.debug(TAG, "sWidth:" + sWidth + " sHeight:" + sHeight);
        float ratio = sHeight * 1f / sWidth;
        if (ratio >= 2f) {
            ViewGroup advLl = findViewById(R.id.adv_ll);
            advLl.setVisibility(View.VISIBLE);
            myBannerAd = new BannerAd(this, advLl);
        }
    }

    private void initPreview() {
        // Waits for the first layout so the container has a real width, then removes the listener
        // so the resize below does not trigger it again.
        videoRl.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        videoRl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ViewGroup.LayoutParams lp = videoRl.getLayoutParams();
                        previewWidth = videoRl.getWidth();
                        // Forces the preview square, with each side equal to the measured width;
                        // onPreviewSizeFixed runs once that size is set.
                        previewHeight = previewWidth;
                        lp.height = previewHeight;
                        lp.width = previewWidth;
                        videoRl.setLayoutParams(lp);
                        videoRl.requestLayout();
                        onPreviewSizeFixed();
                    }
                }
        );
    }

    private void initUIIfPermitted() {
        // Setup runs only with permission; otherwise a request is made, and
        // onRequestPermissionsResult calls back here. Invalid input ends in an error dialog that
        // closes the screen.
        if (PermissionHelper.hasPermission(this)) {
            initParams(getIntent());
            if (isInParamsValid()) {
                initFrags();
                initViews();
            } else {
                Exception e = new Exception("Input Video is not Valid.");
                showAndReportException(e);
            }
        } else {
            PermissionHelper.requestPermission(this, true);
        }
    }

    private void moveHandlers(BaseOverlay overlay) {
        // Posted to the UI thread because it moves views and is reached from surface callbacks.
        runOnUiThread(() -> {
            if (enableHandle && overlay != null) {
                selectedOverlay = overlay;
                float x = overlay.getX();
                float y = overlay.getY();
                // These two values are the overlay's scaled width and height, so disc below works
                // out to half the scaled diagonal, the distance from the center to a corner.
                float halfWidth = overlay.getWidth() * overlay.getScale();
                float halfHeight = overlay.getHeight() * overlay.getScale();
                double disc = ((halfWidth * halfWidth) / 4 + (halfHeight * halfHeight) / 4);
                disc = Math.sqrt(disc);
                // The rotate handle goes to the corner that lies at angle atan2(height, width)
                // beyond the overlay's rotation.
                double angRot = overlay.getRotation() + Math.atan2(halfHeight, halfWidth);
                float xOffset = (float) (disc * Math.cos(angRot));
                float yOffset = (float) (disc * Math.sin(angRot));
                // Overlay X and Y are offsets from the surface center, so half the surface size is
                // added and half the handle size is subtracted to center the handle, and
                // handlerMarginLeft shifts the result into parent coordinates. For example, a
                // surface 1000 wide, a handle 60 wide, an overlay at x 0, an xOffset of 100 and a
                // margin of 40 give 40+500-30+100 = 610.
                int xPos = (int) (x + handlerMarginLeft + mSurfaceView.getWidth() / 2 - handlerSize / 2 + xOffset);
                float yPos = y + mSurfaceView.getHeight() / 2 - handlerSize / 2 + yOffset;
                float topBarHeight = 0;
                yPos += topBarHeight;
                rotateHandler.setX(xPos);
                rotateHandler.setY((int) yPos);

                // Negating both sizes in atan2 points to the opposite corner, where the remove
                // handle goes.
                angRot = overlay.getRotation() + (float) Math.atan2(-halfHeight, -halfWidth);
                xOffset = (float) (disc * Math.cos(angRot));
                yOffset = (float) (disc * Math.sin(angRot));
                xPos = (int) (x + handlerMarginLeft + mSurfaceView.getWidth() / 2 - handlerSize / 2 + xOffset);
                yPos = (int) (y + mSurfaceView.getHeight() / 2 - handlerSize / 2 + yOffset + topBarHeight);
                removeHandler.setX(xPos);
                removeHandler.setY(yPos);
            } else {
                // With no selection or with handles disabled, both handles are moved to X -3000,
                // off screen; their visibility is left unchanged.
                int offScreen = -3000;
                rotateHandler.setX(offScreen);
                removeHandler.setX(offScreen);
            }
        });
    }

    /**
     * Turns drags on the rotate handle into scale and rotation of the selected overlay, measured
     * against its state at ACTION_DOWN. It always returns true, so the handle keeps receiving the
     * rest of the gesture.
     */
    private boolean onHandleTouch(MotionEvent event) {
        int action = event.getAction();
        // absolute position of surfaceView
        if (selectedOverlay != null) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are screen-based; subtracting the surface's screen position
                    // gives surface coordinates that can be compared with the overlay center.
                    mSurfaceView.getLocationOnScreen(surfaceViewCoord);
                    float rawX = event.getRawX() - surfaceViewCoord[0];
                    float rawY = event.getRawY() - surfaceViewCoord[1];

                    mCenterX = selectedOverlay.getX() + mSurfaceView.getWidth() / 2;
                    mCenterY = selectedOverlay.getY() + mSurfaceView.getHeight() / 2;
                    mLastVectorX = rawX - mCenterX;
                    mLastVectorY = rawY - mCenterY;

                    mLastScale = selectedOverlay.getScale();
                    mLastDisc = ((float) Math.sqrt(mLastVectorX * mLastVectorX + mLastVectorY * mLastVectorY));
                    mLastAngle = selectedOverlay.getRotation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = event.getRawX() - surfaceViewCoord[0];
                    rawY = event.getRawY() - surfaceViewCoord[1];
                    // Scale follows the ratio of the finger's current distance from the center to
                    // its distance at ACTION_DOWN. For example, a finger starting 100 px away at
                    // scale 1 and moving to 150 px gives 1.5.
                    float disc = (float) Math.sqrt((rawX - mCenterX) * (rawX - mCenterX) + (rawY - mCenterY) * (rawY - mCenterY));
                    float scaleFactor = disc / mLastDisc;
                    // A move that would reach scale 3 or more is dropped entirely, rotation
                    // included, so the overlay keeps its previous state.
                    if (mLastScale * scaleFactor < 3) {
                        selectedOverlay.setScale(mLastScale * scaleFactor);
                        if (enableRotate) {
                            float thetaDiff = (float) computeAngle(mLastVectorX, mLastVectorY, rawX - mCenterX, rawY - mCenterY);
                            float curAngle = mLastAngle + thetaDiff;
                            // Snaps to a multiple of 90 degrees when the angle is within 0.08 rad
                            // past one. For example, 1.60 rad leaves a remainder of 0.029 and
                            // becomes 1.5708. The int cast truncates toward zero, so -1.60 snaps
                            // to -1.5708. An angle just short of a multiple, such as 1.55, is not
                            // snapped.
                            if (Math.abs(curAngle % (Math.PI / 2)) <= 0.08) {
                                curAngle = (float) ((int) (curAngle / (Math.PI / 2)) * (Math.PI / 2));
                            }
                            selectedOverlay.setRotation(curAngle);
                        }
                        // Redraws the surface so the new scale and rotation show.
                        requestUpdate();
                    }
            }
        }

        return true;
    }

    /**
     * Wraps each overlay in an OverlayItem and adds each list as a parcelable extra only when it
     * is non-null and non-empty, so an empty list adds no extra.
     */
    private void populateItems(Intent outIntent) {
        // stickers
        List<VideoStickerOverlay> stickers = getStickers();
        if (stickers != null && stickers.size() > 0) {
            ArrayList<OverlayItem> overlayItems = new ArrayList<>();
            for (BaseOverlay item : stickers) {
                overlayItems.add(new OverlayItem(item));
            }
            outIntent.putParcelableArrayListExtra("INTENT_STICKERS", overlayItems);
        }
        // texts
        List<VideoTextOverlay> texts = getTexts();
        if (texts != null && texts.size() > 0) {
            ArrayList<OverlayItem> overlayItems = new ArrayList<>();
            for (BaseOverlay item : texts) {
                overlayItems.add(new OverlayItem(item));
            }
            outIntent.putParcelableArrayListExtra("INTENT_TEXTS", overlayItems);
        }
    }

    /**
     * Output keeps the preview's shape, with the shorter side fixed at 1080 when the stored
     * preference string ends in "0" and at 720 otherwise.
     */
    private void setVideoSize(Intent outIntent) {
        float previewRatio = getRatio();

        int res;
        if (Preferences.getInstance().getString("PREF_OUTPUT_VIDEO_RESO", "1").endsWith("0")) {
            res = 1080;
        } else {
            res = 720;
        }

        // Landscape example: a ratio of 2.0 at 720 gives height 720 and width 1440. Portrait
        // example: a ratio of 0.75 at 1080 gives width 1080 and height 1440.
        if (previewRatio > 1) {
            videoHeight = res;
            videoWidth = (int) (videoHeight * previewRatio);
        } else if (previewRatio < 1) {
            videoWidth = res;
            videoHeight = (int) (videoWidth / previewRatio);
        } else {
            videoWidth = videoHeight = res;
        }
        // Both sides are rounded up to even numbers, so a computed 1279 becomes 1280.
        if (videoWidth % 2 != 0) {
            videoWidth++;
        }
        if (videoHeight % 2 != 0) {
            videoHeight++;
        }
        Logger.debug(TAG, "videoWidth:" + videoWidth + " videoHeight:" + videoHeight);
        outIntent.putExtra("INTENT_VIDEO_WIDTH", videoWidth);
        outIntent.putExtra("INTENT_VIDEO_HEIGHT", videoHeight);
    }

    private void showVideoReso() {
        // Reuses one dialog instance and shows it only when it is not already added, so repeated
        // taps do not stack dialogs.
        if (videoResoDialog == null) {
            videoResoDialog = new VideoResoDialog();
        }
        if (!videoResoDialog.isAdded()) {
            FragmentManager manager = getSupportFragmentManager();
            videoResoDialog.show(manager, "2");
        }
    }

    /**
     * Disables and parks both handles, clears the surface selection and redraws. It returns false
     * in every case, so it never consumes a back press. The null check lets it run before the
     * views and surface exist, with enableHandle still cleared.
     */
    protected boolean clearHandlers() {
        enableHandle = false;
        if (rotateHandler == null || removeHandler == null || mSurfaceView == null) {
            return false;
        }
        int offScreen = -3000;
        rotateHandler.setX(offScreen);
        removeHandler.setX(offScreen);
        mSurfaceView.clearSelection();
        requestUpdate();
        return false;
    }

    public List<BgOperation> getEffects() {
        return effects;
    }

    /**
     * Starts the generator at most once until the next onResume. The intent carries the current
     * outputPath; afterwards a fresh file name in the same folder replaces it, so a later run
     * writes a new file. Notification 123 is cancelled before the launch.
     */
    public void goVideoGenerator(Intent outIntent) {
        Logger.debug(TAG, " isGenerated:" + isGenerated);
        if (isGenerated) {
            return;
        }
        isGenerated = true;
        // The output size comes from the surface's current width and height.
        setVideoSize(outIntent);
        populateItems(outIntent);
        outIntent.putExtra("INTENT_OUT_PATH", outputPath);
        outIntent.putExtra("INTENT_FROM_OTHER_APP", fromOtherApp);
        File outputDir = new File(outputPath).getParentFile();
        File outputFile = new File(outputDir, FileNameHelper.generateFileName() + ".mp4");
        outputPath = outputFile.getAbsolutePath();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(123);
        }
        startActivityForResult(outIntent, REQ_VIDEO_GENERATE);
    }

    @Override
    public void hideBusyLayer() {
        // Posted to the UI thread because surface callbacks call it; the spinner is hidden only if
        // it is visible.
        runOnUiThread(() -> {
            View busyPb = findViewById(R.id.busy_pb);
            int visibility = busyPb.getVisibility();
            if (visibility == View.VISIBLE) {
                findViewById(R.id.busy_pb).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds each fragment and wires its listener. Text and sticker confirms call the add hooks
     * and stamp lastFragConfirmTime. Filter picks set curEffect and push it to the surface,
     * ignoring null items. Ratio picks go to onRatioChange, and trim bar changes set the selected
     * overlay's start or end time.
     */
    protected void initFrags() {
        menuFragment = new FragmentMenu();
        textEditorFrag = new FragmentEditorText();
        stickerEditorFrag = new FragmentEditorSticker();
        textEditorFrag.setListener((text, hex) -> {
            addText(text);
            lastFragConfirmTime = System.currentTimeMillis();
        });
        stickerEditorFrag.setListener(stickers -> {
            addSticker(stickers);
            lastFragConfirmTime = System.currentTimeMillis();
        });
        ratiosFrag = new FragmentRatios();
        ((FragmentRatios) ratiosFrag).setListener(this::onRatioChange);
        filterFrag = new FragmentFilter();
        ((FragmentGrid) filterFrag).setListener((index, item) -> {
            if (item != null) {
                curEffect = item;
                updateOperation();
            }
        });
        overlayTrimFrag = new FragmentOverlayTrim();
        overlayTrimFrag.setListener(new FragmentOverlayTrim.OverlayTrimListener() {
            @Override
            public void onMinChanged(float min) {
                BaseOverlay sticker = mSurfaceView.getSelectedOverlay();
                // Only text and sticker overlays are cast to TimedOverlayItem; any other selection
                // is ignored.
                if (sticker instanceof VideoTextOverlay || sticker instanceof VideoStickerOverlay) {
                    ((TimedOverlayItem) sticker).setStartTime(min);
                }
            }

            @Override
            public void onMaxChanged(float max) {
                BaseOverlay sticker = mSurfaceView.getSelectedOverlay();
                if (sticker instanceof VideoTextOverlay || sticker instanceof VideoStickerOverlay) {
                    ((TimedOverlayItem) sticker).setEndTime(max);
                }
            }
        });
    }

    /**
     * When the intent gives no path, falls back to a generated .mp4 name in the storage output
     * folder. It appends to logInfo, so onCreate must create that first. The first loaded effect
     * becomes the default, so the effect list must not be empty.
     */
    protected void initParams(Intent intent) {
        outputPath = intent.getStringExtra("INTENT_OUT_PATH");
        if (outputPath == null || TextUtils.isEmpty(outputPath)) {
            File outputDir = StorageHelper.getInstance().getOutputDir();
            File outputFile = new File(outputDir, FileNameHelper.generateFileName() + ".mp4");
            outputPath = outputFile.getAbsolutePath();
        }
        logInfo.append(" pOutputPath:").append(outputPath);
        Logger.debug(TAG, "outputPath:" + outputPath);
        effects = GraphOpsProvider.loadEffects(false, false);
        curEffect = effects.get(0);
        fromOtherApp = intent.getBooleanExtra("INTENT_FROM_OTHER_APP", false);
        enableRotate = true;
    }

    /**
     * Inserts the surface at index 0 so it draws beneath the play, pause and replay icons that
     * share the container.
     */
    protected void initSurface() {
        int width = FrameLayout.LayoutParams.MATCH_PARENT;
        int height = FrameLayout.LayoutParams.MATCH_PARENT;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        videoRl.addView(mSurfaceView, 0, params);
    }

    /**
     * Replaces the toolbar title with the inflated custom view. The LinearLayout passed as parent
     * only supplies layout params, since attach is false, and the zeroed content insets let the
     * view span the toolbar.
     */
    protected void initToolBar() {
        toolbar = rootRl.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setContentInsetsAbsolute(0, 0);

        toolbarView = getLayoutInflater().inflate(R.layout.toolbar_video_editor, new LinearLayout(this), false);
        actionTv = toolbarView.findViewById(R.id.action_tv);
        actionTv.setVisibility(View.VISIBLE);
        toolbarView.findViewById(R.id.action_random).setVisibility(View.GONE);
        toolbar.addView(toolbarView);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initViews() {
        backBtn = (findViewById(R.id.back_btn));
        rootRl = ((ViewGroup) findViewById(R.id.root_rl));
        videoRl = rootRl.findViewById(R.id.video_rl);
        playPb = (PlayProgressView) findViewById(R.id.play_pb);
        playIv = videoRl.findViewById(R.id.play_iv);
        replayIv = videoRl.findViewById(R.id.replay_iv);
        if (replayIv != null) {
            replayIv.setVisibility(View.GONE);
        }
        pauseIv = videoRl.findViewById(R.id.pause_iv);
        rotateHandler = findViewById(R.id.overlay_handle_rotate);
        removeHandler = findViewById(R.id.overlay_handle_remove);
        // On the first layout, records the handle width, moves both handles off screen, then
        // removes this listener.
        rotateHandler.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        handlerSize = rotateHandler.getWidth();
                        int offScreen = -3000;
                        rotateHandler.setX(offScreen);
                        removeHandler.setX(offScreen);
                        rotateHandler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
        // The rotate handle drives scale and rotation; the remove handle deletes the selected
        // overlay on any touch event.
        rotateHandler.setOnTouchListener((v, event) -> onHandleTouch(event));
        removeHandler.setOnTouchListener((v, event) -> onRemoveHandleTouch(event));
        initToolBar();
        initPreview();
        initSurface();
        initAd();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_VIDEO_GENERATE:
                    Logger.debug(TAG, "onActivityResult generated doneTask");
                    if (data != null && data.getBooleanExtra("INTENT_DONE_TO_FINISH", false)) {
                        Intent outIntent = new Intent();
                        outIntent.putExtra("INTENT_DONE_TO_FINISH", true);
                        setResult((Activity.RESULT_OK), outIntent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press goes to the first step that applies: the current fragment's own handler,
        // then the back stack of full-screen editors, then a return to the menu, then a quit
        // confirmation when the editor has content, and only then the default close.
        if (curFrag != null && curFrag instanceof BackPressHandler && (((BackPressHandler) curFrag).onBackPressed())) {
            Logger.debug(TAG, "fragment has submenu");
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (clearHandlers()) {
            // the overlay handlers consumed the back press
        } else if (curFrag != menuFragment) {
            curFrag = menuFragment;
            updateFragment();
        } else if (!isEditorEmpty()) {
            // The dialog reports the pressed button in arg1 of this message; only the positive
            // button finishes the screen.
            Message confirmMessage = Message.obtain(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    int status = msg.arg1;
                    switch (status) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            });
            AppAlertDialog confirmDialog = new AppAlertDialog(BaseVideoUIActivity.this, R.string.title_warning, R.string.str_quit_without_saving, android.R.string.cancel, android.R.string.ok, confirmMessage);
            confirmDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every button first drops the overlay selection. The filter and ratio panels are swapped in
     * only when they are not already shown.
     */
    public void onBtnClick(View view) {
        clearHandlers();
        int id = view.getId();
        if (id == R.id.btn_editor_filter) {
            if (curFrag != filterFrag) {
                curFrag = filterFrag;
                updateFragment();
            }
        } else if (id == R.id.btn_editor_ratio) {
            if (curFrag != ratiosFrag && !ratiosFrag.isAdded()) {
                curFrag = ratiosFrag;
                updateFragment();
            }
        } else if (id == R.id.btn_editor_text) {
            showTextEditorFrag();
        } else if (id == R.id.btn_editor_sticker) {
            showStickerEditorFrag();
        } else if (id == R.id.action_cancel) {
            onBackPressed();
        } else if (id == R.id.back_btn) {
            onBackPressed();
        } else if (id == R.id.action_done) {
            // A done tap within 1500 ms of a text or sticker confirm is ignored; for example, a
            // confirm at 1000 ms and a tap at 2200 ms is dropped.
            long now = System.currentTimeMillis();
            if (now - lastFragConfirmTime < 1500) {
                return;
            }
            prepareVideoGenerator();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // logInfo must exist before initUIIfPermitted, because initParams and the error path
        // append to it.
        logInfo = new StringBuilder(TAG);
        initUIIfPermitted();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner only if initAd created one.
        if (myBannerAd != null) {
            myBannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onImageReady(Bitmap bitmap) {
    }

    @Override
    public void onOverlayMove(BaseOverlay overlay) {
        moveHandlers(overlay);
    }

    @Override
    public void onOverlayRemoved(BaseOverlay overlay) {

    }

    /**
     * Text and sticker overlays get the handles and the trim panel; any other selection, null
     * included, parks the handles and disables them.
     */
    @Override
    public void onOverlaySelect(BaseOverlay overlay) {
        runOnUiThread(() -> {
            if (overlay instanceof VideoTextOverlay || overlay instanceof VideoStickerOverlay) {
                enableHandle = true;
                moveHandlers(overlay);
                // Computed before updateFrag, so it reflects whether the trim panel was already
                // showing; updateFrag receives it along with the overlay.
                boolean showTrimOverlay = curFrag != overlayTrimFrag && !overlayTrimFrag.isAdded();
                FragmentOverlayTrim.updateFrag(overlayTrimFrag, (TimedOverlayItem) overlay, showTrimOverlay);
                if (showTrimOverlay) {
                    curFrag = overlayTrimFrag;
                    updateFragment();
                }
            } else {
                int offScreen = -3000;
                rotateHandler.setX(offScreen);
                removeHandler.setX(offScreen);
                enableHandle = false;
            }
        });
    }

    @Override
    public void onRecordChange(int state) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause()");
        if (mSurfaceView != null) {
            mSurfaceView.onPause();
        }
    }

    protected void onPreviewSizeFixed() {
        Logger.debug(TAG, "onPreviewSizeFixed previewWidth:" + previewWidth);
    }

    /**
     * Only RatioEffect items change the ratio, and onViewReady then lays out the preview again.
     */
    protected void onRatioChange(int pos, BgOperation item) {
        if (item instanceof RatioEffect) {
            whRatio = ((RatioEffect) item).getRatioValue();
            onViewReady();
        }
    }

    /**
     * Acts on the first event it receives and clears selectedOverlay, so later events of the same
     * gesture do nothing. Removal is chosen by checking against the base text and sticker overlay
     * classes.
     */
    protected boolean onRemoveHandleTouch(MotionEvent event) {
        if (selectedOverlay != null) {
            if (selectedOverlay instanceof TextOverlay) {
                mSurfaceView.removeText(selectedOverlay);
            } else if (selectedOverlay instanceof StickerOverlay) {
                mSurfaceView.removeSticker(selectedOverlay);
            }
            selectedOverlay = null;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PermissionHelper.hasPermission(this)) {
            initUIIfPermitted();
        }
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume()");
        super.onResume();
        if (mSurfaceView != null) {
            mSurfaceView.onResume();
        }
        isGenerated = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart()");
        start();
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "onStop()");
        stop();
        super.onStop();
    }

    @Override
    public void onSurfaceChanged(boolean ready) {
        runOnUiThread(this::hideBusyLayer);
    }

    @Override
    public void onSurfaceCreated() {
    }

    @Override
    public void onTrimMemory(int trimMemoryLevel) {
        super.onTrimMemory(trimMemoryLevel);
        Logger.debug(TAG, "trimMemoryLevel:" + trimMemoryLevel);
    }

    @Override
    public void onViewReady() {
        runOnUiThread(() -> {
            mSurfaceView.setWhRatio(whRatio);
            GraphOpsProvider.layoutPreview(videoRl, whRatio, mSurfaceView);
            int pWidth = mSurfaceView.getLayoutParams().width;
            handlerMarginLeft = (BaseApp.getScreenWidth(BaseVideoUIActivity.this) - pWidth) / 2;
            mSurfaceView.setEnableOverlayRotate(1 == whRatio);
            mSurfaceView.requestRender();
        });
    }

    /**
     * Only toggles the play, replay and pause icons; each icon is null-checked, so a layout
     * without one still works.
     */
    protected void pause() {
        Logger.debug(TAG, "pause()");
        if (playIv != null) {
            playIv.setVisibility(View.VISIBLE);
        }
        if (replayIv != null) {
            replayIv.setVisibility(View.VISIBLE);
        }
        if (pauseIv != null) {
            pauseIv.setVisibility(View.GONE);
        }
    }

    protected void play() {
        Logger.debug(TAG, "play()");
        if (playIv != null) {
            playIv.setVisibility(View.GONE);
        }
        if (replayIv != null) {
            replayIv.setVisibility(View.GONE);
        }
        if (pauseIv != null) {
            pauseIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for a resolution each time when the preference is true or unset; otherwise it launches
     * the activity class returned for VIDEO_GENERATOR directly.
     */
    protected void prepareVideoGenerator() {
        if (isOutParamsValid()) {
            boolean alwaysAsk = Preferences.getInstance().getBoolean("PREF_ALWAYS_ASK_RESO", true);
            if (alwaysAsk) {
                showVideoReso();
            } else {
                goVideoGenerator(new Intent(this, getActivityClass(VIDEO_GENERATOR)));
            }
        }
    }

    /**
     * reset runs before play so the icons end in the playing state, and playAfterReset is raised
     * afterwards.
     */
    protected void replay() {
        Logger.debug(TAG, "replay()");
        reset();
        play();
        playAfterReset = true;
    }

    /**
     * Sends the accumulated logInfo text, now ending with the exception message, as a log line
     * before the exception itself.
     */
    protected void reportException(Exception e) {
        logInfo.append(" Message:").append(e.getMessage());
        Crashlytics.log(logInfo.toString());
        Crashlytics.logException(e);
    }

    public void requestUpdate() {
        mSurfaceView.requestRender();
    }

    protected void reset() {
        Logger.debug(TAG, "reset()");
        if (pauseIv != null) {
            pauseIv.setVisibility(View.GONE);
        }
        if (playIv != null) {
            playIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records the permission state in logInfo before reporting; the dialog's OK button finishes
     * the screen.
     */
    protected void showAndReportException(Exception e) {
        boolean isWritePermissionGranted = PermissionHelper.hasPermission(this);
        logInfo.append(" isWritePermissionGranted:").append(isWritePermissionGranted);
        reportException(e);
        runOnUiThread(() -> {
            new AlertDialog.Builder(BaseVideoUIActivity.this, R.style.AppDialogTheme).setTitle("Not Valid Video File").
                    setMessage("We cannot find a video stream in your selected video file").
                    setPositiveButton(android.R.string.ok, (dialog, which) -> finish()).show();
        });
    }

    @Override
    public void showBusyLayer() {
        runOnUiThread(() -> {
            int visibility = findViewById(R.id.busy_pb).getVisibility();
            if (visibility == View.GONE) {
                findViewById(R.id.busy_pb).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Passes the current sticker count so the editor can limit how many more stickers may be
     * added.
     */
    public void showStickerEditorFrag() {
        List<VideoStickerOverlay> stickers = getStickers();
        int stickerCount = stickers.size();
        showStickerEditorFrag(stickerCount);
    }

    /**
     * Pauses, then places the text editor over the full-screen container on the back stack, so a
     * back press pops it before any other back handling.
     */
    public void showTextEditorFrag() {
        pause();
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.full_fl, textEditorFrag);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            reportException(e);
        }
    }

    protected void start() {
        Logger.debug(TAG, "start()");
    }

    protected void stop() {
        Logger.debug(TAG, "stop()");
        if (playIv != null) {
            playIv.setVisibility(View.VISIBLE);
        }
        if (replayIv != null) {
            replayIv.setVisibility(View.GONE);
        }
        if (pauseIv != null) {
            pauseIv.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps curFrag into the bottom container only when it is not already added;
     * commitAllowingStateLoss lets this run after state has been saved without throwing. The back
     * button shows for every panel except the menu.
     */
    public void updateFragment() {
        if (curFrag != null && !curFrag.isAdded()) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = (fragmentManager).beginTransaction();
                fragmentTransaction.replace(R.id.editor_fl, curFrag);
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                reportException(e);
            }
            if (curFrag == menuFragment) {
                backBtn.setVisibility(View.GONE);
            } else {
                backBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateOperation() {
        mSurfaceView.setOperation(curEffect);
    }

    /**
     * The base defaults report no stickers and no texts, and the add hooks below do nothing.
     */
    public List<VideoStickerOverlay> getStickers() {
        return null;
    }

    public List<VideoTextOverlay> getTexts() {
        return null;
    }

    public void addSticker(String[] selected) {
    }

    public void addText(String existingText) {
    }

    /**
     * The base default returns null, so no activity class is provided for any phase.
     */
    protected Class<?> getActivityClass(int phase) {
        return null;
    }

    /**
     * The base defaults accept all input and output and report the editor as never empty, so back
     * at the menu always asks before quitting.
     */
    protected boolean isInParamsValid() {
        return true;
    }

    protected boolean isOutParamsValid() {
        return true;
    }

    protected boolean isEditorEmpty() {
        return false;
    }

    /**
     * Limits new stickers to 10 minus those present; for example, 3 existing stickers leave 7. The
     * argument bundle is created once and updated on later calls.
     */
    protected void showStickerEditorFrag(int stickerCount) {
        pause();
        Bundle args = stickerEditorFrag.getArguments();
        if (args == null) {
            args = new Bundle();
            stickerEditorFrag.setArguments(args);
        }
        int maxAllow = 10 - stickerCount;
        args.putInt("MAX_STICKER_COUNT", maxAllow);
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.full_fl, stickerEditorFrag);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            reportException(e);
        }
    }

}
