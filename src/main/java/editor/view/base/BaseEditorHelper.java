/*
 * Runs the photo editor screen on top of BaseUiHelper. It reads the images, the output path and
 * the render flags from the launching intent, builds the tool helpers in initHelpers, and routes
 * menu taps, overlay taps and handle drags to those helpers and to the GL view. At most one helper
 * is active at a time, held in activeHelper, and switching calls tryExit on the old one. List
 * modes 1 to 3 keep their picks in currentItem, currentAsset and currentAspect. Saving goes from
 * finishEditing to a GL capture, then onImageReady writes the file, then onImageSaved returns the
 * Uri to the caller or hands it to deliverResult.
 */
package editor.view.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.collage.ColorIds;
import app.collage.IdRes;
import app.collage.LayoutRes;
import app.collage.SettingsActivity;
import app.collage.StringRes;
import app.collage.gl.BaseEditorGLSV;
import app.collage.catalog.GradientCatalog;
import app.collage.operation.Operation;
import app.collage.model.menu.MenuEntry;
import app.collage.model.menu.MenuItem;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import com.media.editor.core.gl.operation.aspect.AspectOperation;
import app.collage.overlay.PhotoOverlay;
import app.collage.overlay.StickerOverlay;
import app.base2.ActivityRefs;
import app.base2.BaseApp;
import app.log.AppLog;
import app.media.model.ImageModel;
import app.render.RenderState;
import app.render.ui.TransformImageView;
import app.sticker.ui.StickerFragment;
import app.sticker.ui.TextEditorFragment;
import app.editor.menu.BaseMenuPanel;
import app.util.AppUtils;
import app.util.BitmapIO;
import app.util.FileUtils;
import app.util.PermissionUtils;
import app.util2.CrashReporter;

import photo.editor.tools.CropPart;
import photo.editor.tools.DrawingPart;
import photo.editor.tools.EffectPart;
import photo.editor.tools.PatternPart;
import photo.editor.tools.TiltPart;

import com.android.view.drawing.DrawingView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

public class BaseEditorHelper extends BaseUiHelper {

    private static final String TAG = "BaseEditorHelper";

    /**
     * Key for the output file path: the constructor reads it from the launching intent, and the
     * tilt and crop launches pass it on to their child activities.
     */
    private static final String BUNDLE_INPUT_OUT_PATH = "INTENT_OUT_PATH";
    private static final String BUNDLE_INPUT_TEXT = "BUNDLE_INPUT_TEXT";
    /**
     * Key under which openStickerFragment stores how many more stickers may still be added.
     */
    private static final String BUNDLE_INPUT_STICKER_MAX = "MAX_STICKER_COUNT";

    private static final String FRAGMENT_TAG_TEXT = "textFrag";
    private static final String FRAGMENT_TAG_STICKER = "stickerFrag";

    /**
     * A quarter turn in radians; handleOverlayTouch snaps rotation to multiples of it.
     */
    private static final double PIBY2 = Math.PI / 2;

    protected List<Operation> menuItems;
    protected List<TransformImageView> layers;
    protected boolean dirty;
    /**
     * Set from the commit flag of finishEditing; onImageSaved returns or delivers the saved Uri
     * only while it is true.
     */
    private boolean awaitingResult;
    /**
     * True only while the tapped overlay maps to the tilt or crop helper; updateOverlayPosition
     * shows the handles only then.
     */
    protected boolean overlayActive;
    /**
     * Horizontal gap between the screen edge and the centered GL view, set in updateAspectRatio
     * and added to every handle X position.
     */
    protected int leftOffset;
    /**
     * Guards the one-time setup in onRenderReady.
     */
    private boolean viewReady;
    protected List<Uri> imageUris;
    /**
     * From INTENT_DONE_TO_FINISH: when true, a committed save ends the activity with the result
     * instead of calling deliverResult.
     */
    private boolean finishOnDone;
    /**
     * From INTENT_PBO_RENDER, default true, and passed to every requestCapture call made here.
     */
    private boolean pboRender;
    private String outputPath;
    /**
     * Null means the top menu or a list mode is showing rather than a tool helper.
     */
    protected AbstractEditorHelper activeHelper;
    private TextEditorFragment textFragment;
    private StickerFragment stickerFragment;
    private EGLContext sharedEglContext;
    protected AbstractEditorHelper patternHelper;
    protected AbstractEditorHelper effectHelper;
    protected AbstractEditorHelper adjustHelper;
    private AbstractEditorHelper tiltHelper;
    private AbstractEditorHelper cropHelper;
    /**
     * Makes setUserVisible call EffectPart.onRestore only once; onActivityPause clears it, so the
     * next visibility restores again.
     */
    private boolean helperInitialized;

    private DrawingView drawingView;
    private ImageView leftHandle;
    private ImageView rightHandle;
    private TransformImageView activeOverlay;
    /**
     * Measured from leftHandle's width after the first layout and used to center both handles on
     * their corner points.
     */
    private int handleSize;
    /**
     * Drag state captured on ACTION_DOWN in handleOverlayTouch and read on each ACTION_MOVE; this
     * pair is the vector from the overlay center to the finger.
     */
    private float startVectorX;
    private float startVectorY;
    /**
     * Reused buffer for the GL view's screen position, so that raw touch coordinates can be made
     * relative to the view.
     */
    private int[] screenLocation = new int[2];
    private float pivotX;
    private float pivotY;
    private float startScale;
    private float startDistance;
    private float startRotation;

    /**
     * Uses the activity's editor_root as the root view and starts with no prior render state.
     */
    public BaseEditorHelper(EditorBaseActivity activity) {
        this(activity, activity.findViewById(IdRes.editor_root), null);
    }

    /**
     * The order of steps matters here. applyRenderState fills layers and sharedEglContext before
     * they are handed to the GL view, and effectHelper is created before the setHost call below
     * casts it to EffectPart.
     */
    @SuppressLint("ClickableViewAccessibility")
    public BaseEditorHelper(EditorBaseActivity activity, View root, RenderState renderState) {
        super(activity, root);
        applyRenderState(renderState);

        drawingView = root.findViewById(IdRes.canvas_view);

        leftHandle = root.findViewById(IdRes.img_handle1);
        rightHandle = root.findViewById(IdRes.img_handle2);
        // Runs once. After the first layout it records the handle width, parks both handles at x =
        // -3000 (the position used throughout when no overlay is selected), then unregisters
        // itself.
        leftHandle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                handleSize = leftHandle.getWidth();
                leftHandle.setX(-3000);
                rightHandle.setX(-3000);
                leftHandle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The left handle drags to scale and rotate the selected overlay; the right handle removes
        // that overlay when touched.
        leftHandle.setOnTouchListener((v, event) -> {
            return onStickerTouch(v, event);
        });
        rightHandle.setOnTouchListener((v, event) -> {
            return onOverlayTouch(v, event);
        });
        imageUris = new ArrayList<>();

        Intent intent = activity.getIntent();
        // The launching intent must carry INTENT_IMAGE_MODELS, because the loop reads the list
        // without a null check; only each model's uri is kept.
        ArrayList<ImageModel> imageModels = intent.getParcelableArrayListExtra("INTENT_IMAGE_MODELS");
        for (ImageModel imageModel : imageModels) {
            imageUris.add(imageModel.uri);
        }
        outputPath = intent.getStringExtra(BUNDLE_INPUT_OUT_PATH);
        finishOnDone = intent.getBooleanExtra("INTENT_DONE_TO_FINISH", false);
        // PBO capture stays on unless the caller sets the flag to false, as startTiltActivity
        // does.
        pboRender = intent.getBooleanExtra("INTENT_PBO_RENDER", true);

        createStickerHelper();

        onInitView();

        ((BaseEditorGLSV) glView).setSharedEglContext(sharedEglContext);
        ((BaseEditorGLSV) glView).setOverlays(layers);
        addSurfaceViewDelayed();
        // The close button cancels the current tool or pops the menu state; it does not finish the
        // activity.
        closeButton.setOnClickListener(v -> {
            onDoneClick(v);
        });

        ((EffectPart) effectHelper).setHost((BaseEditorGLSV) glView);
        // Both fragments are created once and reused. Their callbacks add a text overlay, or the
        // picked sticker files, to the GL view.
        textFragment = new TextEditorFragment();
        textFragment.setOnImageSavedListener((text, fontName) -> {
            applyText(text, fontName);
        });
        stickerFragment = new StickerFragment();
        stickerFragment.setListener(data -> {
            onPhotosPicked(data);
        });
    }

    // Removes the selected overlay from the surface.
    private boolean releaseActiveOverlay(MotionEvent event) {
        if (activeOverlay != null) {
            if (activeOverlay instanceof PhotoOverlay) {
                ((BaseEditorGLSV) glView).removeStickerOverlay(activeOverlay);

            } else if (activeOverlay instanceof StickerOverlay) {
                ((BaseEditorGLSV) glView).removeTextOverlay(activeOverlay);

            } else {
                ((BaseEditorGLSV) glView).removeOverlay(activeOverlay);
            }
            // Clearing activeOverlay keeps handleOverlayTouch from acting on the removed overlay.
            // The method returns true for every event, so the handle keeps receiving the touch
            // stream.
            activeOverlay = null;
        }
        return true;
    }

    private boolean resetMode() {
        // Returns popState's result unchanged; cancelEditing negates it.
        boolean back = popState();
        currentMode = -1;
        return back;
    }

    private void showFragment(Fragment frag, String tag) {
        try {
            // A fragment that is already added is left alone, so repeated taps do not stack
            // copies.
            if (!frag.isAdded()) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.add(IdRes.editor_bottom, frag, tag);
                // Adding the transaction to the back stack under the tag lets the back button
                // remove the panel.
                transaction.addToBackStack(tag);
                transaction.commit();
            }
        } catch (Exception ex) {
            // Failures are printed and reported instead of thrown; one example is committing after
            // the activity has saved its state.
            ex.printStackTrace();
            CrashReporter.reportException(ex);
        }
    }

    private void goBack() {
        activity.onBackPressed();
    }

    /**
     * Returns the signed turn from vector a to vector b in radians. The result is not normalized,
     * so it lies between -2π and 2π. For a = (1, 0) and b = (0, 1) it gives π/2.
     */
    private static double angleBetween(float aX, float aY, float bX, float bY) {
        return Math.atan2(bY, bX) - Math.atan2(aY, aX);
    }

    protected void openAdjust() {

    }

    /**
     * Hides the handles, clears the GL view's selection and redraws; cancelEditing calls it when
     * the active helper gives up control.
     */
    protected void clearOverlays() {
        overlayActive = false;
        leftHandle.setX(-3000);
        rightHandle.setX(-3000);
        ((BaseEditorGLSV) glView).deselect();
        glView.requestRender();
    }

    /**
     * Both factory methods are protected, so a subclass can supply other helpers; initHelpers
     * tolerates a null patternHelper.
     */
    protected void createDrawHelper() {
        patternHelper = new PatternPart(((EditorBaseActivity) activity), this, (BaseEditorGLSV) glView);
    }

    protected void createStickerHelper() {
        effectHelper = new EffectPart(((EditorBaseActivity) activity), this, (BaseEditorGLSV) glView);
    }

    /**
     * A PhotoOverlay maps to tiltHelper and a StickerOverlay maps to cropHelper. A null or any
     * other overlay gives null and leaves overlayActive untouched, which is why
     * handleOverlaySelected clears the flag first.
     */
    protected AbstractEditorHelper findHelperFor(TransformImageView overlay) {
        AbstractEditorHelper newFrag = null;
        if (overlay != null) {
            if (overlay instanceof PhotoOverlay) {
                newFrag = tiltHelper;
                overlayActive = true;

            } else if (overlay instanceof StickerOverlay) {
                newFrag = cropHelper;
                overlayActive = true;
            }
        }
        return newFrag;
    }

    /**
     * The fragment's argument Bundle is created once and reused. A null text leaves any text
     * stored by an earlier call in place.
     */
    public void showTextEditor(String text) {
        Bundle initArgs = textFragment.getArguments();
        if (initArgs == null) {
            initArgs = new Bundle();
            textFragment.setArguments(initArgs);
        }
        if (text != null) {
            initArgs.putString(BUNDLE_INPUT_TEXT, text);
        }
        showFragment(textFragment, FRAGMENT_TAG_TEXT);
    }

    @Override
    public void setUserVisible(boolean isVisibleToUser) {
        // onRestore runs only on the first visibility after construction or after a pause.
        if (!helperInitialized) {
            ((EffectPart) effectHelper).onRestore();
            helperInitialized = true;
        }
        super.setUserVisible(isVisibleToUser);
    }

    @Override
    public void onSurfaceReady() {
        ((EffectPart) effectHelper).initEffectContext();
        // The EffectPart context is initialized before the base class reacts to the new surface.
        super.onSurfaceReady();
    }

    @Override
    public void onOverlayRemoved(TransformImageView overlay) {
        // Removes the first matching Uri so that imageUris keeps following the overlays on screen;
        // an unknown Uri changes nothing.
        if (imageUris != null) {
            imageUris.remove(overlay.getImageUri());
        }
    }


    public void onEditorReset() {
        ((BaseEditorGLSV) glView).cycleOverlayMode();
    }

    public void previewImageUri(Uri uri) {
        if (uri != null) {
            ((BaseEditorGLSV) glView).replaceOverlayUri(uri);
        }
    }

    public void previewImageUriAgain(Uri uri) {
        if (uri != null) {
            ((BaseEditorGLSV) glView).replaceOverlayUri(uri);
        }
    }

    /**
     * imageUris must hold at least one entry. Slot 0 is the image that the tilt and crop tools
     * start from.
     */
    public void replaceImage(Uri uri) {
        imageUris.set(0, uri);
        ((BaseEditorGLSV) glView).replaceOverlayUri(uri);
    }

    protected void openPickPhoto(int maxNumPhotos) {
        // The picker's result comes back to the activity under request code 1003.
        Intent intent = new Intent(activity, ActivityRefs.photoPickerActivity);
        intent.setAction("ACTION_PICK_PHOTO");
        intent.putExtra("INTENT_PICK_MAX_NUM", maxNumPhotos);
        activity.startActivityForResult(intent, 1003);
    }

    /**
     * Forces exactly one photo by setting both the minimum and the maximum to 1; the caller
     * chooses the request code.
     */
    protected void openPickSingle(int requestCode) {
        Intent intent = new Intent(activity, ActivityRefs.photoPickerActivity);
        intent.putExtra("INTENT_PICK_MIN_NUM", 1);
        intent.putExtra("INTENT_PICK_MAX_NUM", 1);
        intent.setAction("ACTION_PICK_PHOTO");
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onImageReady(Bitmap bitmap) {
        // A null bitmap skips saving, but super.onImageReady(null) below is still called.
        if (bitmap != null) {
            try {
                Uri outPath;
                // With an output path from the intent, the bitmap is written there and its file
                // Uri is used. Otherwise BitmapIO chooses the location and returns the Uri.
                if (outputPath != null) {
                    BitmapIO.writeBitmap(bitmap, outputPath);
                    outPath = Uri.fromFile(new File(outputPath));
                } else {
                    outPath = BitmapIO.saveBitmap(bitmap);
                }
                AppLog.debugWithTag(TAG, "onImageReady() outputPath:" + outPath);
                // onImageSaved works with views and the activity, so it is posted to the UI
                // thread.
                activity.runOnUiThread(() -> onImageSaved(outPath));

            } catch (IOException ex) {
                ex.printStackTrace();
                // On a write failure, the GL view's log info, the exception message and whether
                // storage permission is held are logged before the exception is reported.
                // onImageSaved is not called in this case.
                boolean hasStoragePermission = PermissionUtils.hasStoragePermission(activity);
                CrashReporter.logMessage(glView.getLogInfo()
                        .append(ex.getMessage())
                        .append(" isFilePermission:").append(hasStoragePermission)
                        .toString());
                CrashReporter.reportException(ex);
            }
        }
        super.onImageReady(null);
    }

    /**
     * With commit false, a capture still happens, but onImageSaved then only resets the mode.
     */
    public void finishEditing(boolean commit) {
        resetView();
        awaitingResult = commit;
        if (activeHelper == adjustHelper) {
            // Drawing edits are committed to the canvas on the GL thread first. The capture is
            // then requested 500 ms later from commitDrawing. Every other helper captures at
            // once.
            glView.queueEvent(() -> commitDrawing());
        } else {
            glView.requestCapture(pboRender);
        }
    }


    @Override
    public void onItemSelected(int index) {
        // Indices past the end of the current list are ignored.
        if (index < currentItems.size()) {
            Operation op = currentItems.get(index);
            selectedIndex = index;
            // Mode 1 is the overlay list, mode 2 the asset list and mode 3 the aspect list,
            // matching the lists that onMenuItemClicked installs for ids 1 to 3.
            switch (currentMode) {
                case 1:
                    currentItem = op;
                    break;
                case 2:
                    currentAsset = op;
                    break;
                // In mode 3 a split operation changes the layout ratio and returns early, skipping
                // applyOperation. Any other operation there is stored as currentItem.
                // selectedIndex becomes -1 if the split operation is not in aspectList.
                case 3:
                    refreshMenu(false);
                    if (op instanceof AspectOperation) {
                        currentAspect = op;
                        selectedIndex = aspectList.indexOf(op);
                        refreshMenu(false);
                        whRatio = ((AspectOperation) op).getRatio();
                        updateLayout();
                        return;

                    } else {
                        currentItem = op;
                    }
                    break;
            }
            // The menu is redrawn with the new selection before the chosen operation is applied.
            refreshMenu(false);
            applyOperation();
        }
    }

    @Override
    public void setSplitValue(float v1) {
        // Stores the slider value on the GL view and redraws; menu id 4 opens this slider seeded
        // with the current value.
        glView.setSplitV(v1);
        glView.requestRender();
    }


    @Override
    public void onMenuItemClicked(int index) {
        int oldState = this.state;
        List<Operation> menuList = menuItems;
        // Out-of-range taps are ignored. Every entry of menuItems must be a MenuItem or
        // the cast throws.
        if (index >= menuList.size()) return;
        MenuItem menuOperation = (MenuItem) menuList.get(index);
        int id = menuOperation.getId();
        switch (id) {

            // Ids 1 to 3 swap the item list after the menu animation ends and select the stored
            // pick in it; indexOf gives -1 when that pick is not in the list.
            case 1:
                animateThen(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        currentItems = overlayList;
                        selectedIndex = overlayList.indexOf(currentItem);
                        switchMode(1);
                    }
                });
                break;
            case 2:
                animateThen(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        currentItems = assetList;
                        selectedIndex = assetList.indexOf(currentAsset);
                        switchMode(2);
                    }
                });
                break;
            case 3:
                animateThen(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        currentItems = aspectList;
                        selectedIndex = aspectList.indexOf(currentAspect);
                        switchMode(3);
                    }
                });
                break;
            case 4:
                animateThen(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showSlider(4, StringRes.MODE_TEXTURE, glView.getSplitV());
                    }
                });
                break;
            // Ids 5, 10, 11, 12 and 14 clear the mode at once and run their action only after the
            // animation ends.
            case 5:
                AnimatorListenerAdapter textAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showTextEditor(null);
                    }
                };
                currentMode = -1;
                animateThen(textAdapter);
                break;
            // Ids 8, 13 and 15 switch straight to the pattern, effect or adjust helper. An active
            // helper gets tryExit first; otherwise the menu state is popped.
            case 8:
                if (activeHelper != null) {
                    activeHelper.tryExit();
                } else {
                    currentMode = -1;
                    popState();
                }
                activeHelper = patternHelper;
                patternHelper.refresh();
                break;
            case 10:
                // The locals named stickerFragment, cropHelper and tiltHelper in these cases
                // shadow the fields only inside their case; the methods they call still use the
                // fields.
                AnimatorListenerAdapter stickerFragment = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        openStickerFragment();
                    }
                };
                currentMode = -1;
                animateThen(stickerFragment);
                break;
            case 11:
                AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        applyEnabledOperations();
                    }
                };
                currentMode = -1;
                animateThen(listenerAdapter);
                break;
            case 12:
                AnimatorListenerAdapter cropHelper = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startCropActivity();
                    }
                };
                currentMode = -1;
                animateThen(cropHelper);
                break;
            case 13:
                if (activeHelper != null) {
                    activeHelper.tryExit();
                } else {
                    currentMode = -1;
                    popState();
                }
                activeHelper = effectHelper;
                effectHelper.refresh();
                break;
            case 14:
                AnimatorListenerAdapter tiltHelper = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startTiltActivity();
                    }
                };
                currentMode = -1;
                animateThen(tiltHelper);
                break;
            case 15:
                if (activeHelper != null) {
                    activeHelper.tryExit();
                } else {
                    currentMode = -1;
                    popState();
                }
                activeHelper = adjustHelper;
                adjustHelper.refresh();
                break;
            default:
                break;
        }
    }

    private void openStickerFragment() {
        // Allows at most 10 stickers in total. With 7 on the surface, the picker is told it may
        // add 3; at 10 or more, a toast shows the limit instead.
        int remaining = 10 - ((BaseEditorGLSV) glView).getStickerCount();
        if (remaining > 0) {
            Bundle initArgs = stickerFragment.getArguments();
            if (initArgs == null) {
                initArgs = new Bundle();
                stickerFragment.setArguments(initArgs);
            }

            initArgs.putInt(BUNDLE_INPUT_STICKER_MAX, remaining);
            showFragment(stickerFragment, FRAGMENT_TAG_STICKER);

        } else {
            AppUtils.showCenteredToast(activity, activity.getString(StringRes.max_num_sticker, 10));
        }
    }

    private void startTiltActivity() {
        if (activity != null) {
            Intent intent = new Intent(activity, ActivityRefs.tiltEditorActivity);
            // The tilt editor gets only the first image and writes to the cache file tilt.jpg. It
            // is passed done-to-finish true and PBO rendering false under the keys this class's
            // constructor reads, and its result arrives under request code 1006.
            final File outFile = FileUtils.getCacheFile("tilt.jpg", false);

            ArrayList<ImageModel> imageModels = new ArrayList<>();
            ImageModel imageModel = new ImageModel();
            imageModel.uri = imageUris.get(0);
            imageModels.add(imageModel);
            intent.putParcelableArrayListExtra("INTENT_IMAGE_MODELS", imageModels);
            intent.putExtra(BUNDLE_INPUT_OUT_PATH, outFile.getAbsolutePath());
            intent.putExtra("INTENT_DONE_TO_FINISH", true);
            intent.putExtra("INTENT_PBO_RENDER", false);
            activity.startActivityForResult(intent, 1006);
        }
    }

    private void startCropActivity() {
        if (activity != null) {
            // The crop screen gets the first image as the intent data and an output path in the
            // cache file crop.jpg; its result arrives under request code 1004.
            Intent intent = new Intent(activity, ActivityRefs.photoCropActivity);
            intent.setData(imageUris.get(0));
            final File outFile = FileUtils.getCacheFile("crop.jpg", false);
            intent.putExtra(BUNDLE_INPUT_OUT_PATH, outFile.getAbsolutePath());
            activity.startActivityForResult(intent, 1004);
        }
    }

    @Override
    protected void openSettings() {
        // Settings open with the activity's settings mode and type 1; no result is awaited.
        final Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("INTENT_SETTINGS_MODE", activity.getSettingsMode());
        intent.putExtra("INTENT_SETTINGS_TYPE", 1);
        activity.startActivity(intent);
    }

    @Override
    protected void initHelpers() {
        // Menu entries are added first, then every helper is created, then each is attached, and
        // only after that are overlays added for all the input images.
        super.initHelpers();
        addMenuItems();
        currentMode = -1;
        activeHelper = null;
        // adjustHelper is a DrawingPart; finishEditing and commitDrawing rely on that when they
        // compare or cast it.
        adjustHelper = new DrawingPart(((EditorBaseActivity) activity), this, (BaseEditorGLSV) glView, drawingView);
        tiltHelper = new TiltPart(((EditorBaseActivity) activity), this, (BaseEditorGLSV) glView);
        cropHelper = new CropPart(((EditorBaseActivity) activity), this, (BaseEditorGLSV) glView);
        createDrawHelper();

        // Only patternHelper is checked because it comes from the overridable createDrawHelper;
        // the other helpers are created just above.
        if (patternHelper != null) {
            patternHelper.attach();
        }
        adjustHelper.attach();
        effectHelper.attach();
        tiltHelper.attach();
        cropHelper.attach();

        ((BaseEditorGLSV) glView).addOverlays(imageUris.toArray(new Uri[0]));
    }

    @Override
    protected void addStatusView() {
        super.addStatusView();
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout rootView = new LinearLayout(activity);
        // The throwaway LinearLayout only supplies layout params. With attachToRoot false, the
        // header is added to container below.
        headerView = inflater.inflate(LayoutRes.editor_header, rootView, false);

        View watermark = headerView.findViewById(IdRes.watermark);
        // The watermark is shown only when a settings activity is registered in ActivityRefs.
        if (watermark != null && ActivityRefs.settingsActivity != null) {
            watermark.setVisibility(View.VISIBLE);
        }
        container.addView(headerView);
    }

    @Override
    public void updateLayout() {
        // View sizing has to run on the UI thread, so it is posted there.
        activity.runOnUiThread(() -> updateAspectRatio());
    }

    @Override
    protected void onRenderReady() {
        // The header view is added, the state reset and the view sized to whRatio only on the
        // first render-ready callback.
        if (!viewReady) {
            viewReady = true;
            addStatusView();
            resetState();
            updateLayout();
        }
        // These steps undo the hiding done in onActivityPause once rendering is ready again; each
        // check skips an alpha change that is not needed.
        if (closeButton.getAlpha() != 1F) {
            closeButton.setAlpha(1F);
        }

        if (bottomBar.getAlpha() != 1F) {
            bottomBar.setAlpha(1F);
        }

        if (container.getAlpha() != 1F) {
            setChildrenEnabled(container, true);
            container.setAlpha(1F);
        }
        super.onRenderReady();
    }

    @Override
    public void onActivityResume() {
        AppLog.debugWithTag(TAG, "onActivityResume()");
        // Reloads the enabled operations from settings on every resume.
        enabledOperations = SettingsActivity.getRandomOperations(11, activity);
        // The GL view is resumed 50 ms later, and only while it is attached to a parent.
        if (glView != null && glView.getParent() != null) {
            AppLog.debugWithTag(TAG, "mSurfaceView.getParent()!=null");
            new Handler().postDelayed(() -> {
                resumeRender();
            }, 50);
        }
        activity.onEditorResumed();
    }


    @Override
    public void onActivityPause() {
        AppLog.debugWithTag(TAG, "onActivityPause()");
        // Pausing cancels the current tool and hides and disables the controls until onRenderReady
        // restores them.
        helperInitialized = false;
        cancelEditing();
        closeButton.setAlpha(0F);
        bottomBar.setAlpha(0F);
        container.setAlpha(0F);
        setChildrenEnabled(container, false);
        if (glView != null) {
            glView.onPause();
        }
    }

    @Override
    public void onMenuItemSelected(int id) {
        // done plays the menu animation and then saves with commit true; more and add_photo pick
        // one photo under request code 1002; any other id goes to the base class.
        if (id == IdRes.home) {
            goBack();

        } else if (id == IdRes.done) {
            AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finishEditing(true);
                }
            };
            currentMode = -1;
            animateThen(listenerAdapter);

        } else if (id == IdRes.select) {
            applyEnabledOperations();

        } else if (id == IdRes.more || id == IdRes.add_photo) {
            AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    openPickSingle(1002);
                }
            };
            currentMode = -1;
            animateThen(listenerAdapter);

        } else if (id == IdRes.extra) {
            openAdjust();

        } else {
            super.onMenuItemSelected(id);
        }
    }

    /**
     * When tryExit on the active helper returns true, nothing else happens. When it returns false,
     * overlays are cleared, the helper is dropped and the top menu is restored. Both cases return
     * false. With no active helper, the result is the negation of popState's result.
     */
    public boolean cancelEditing() {
        if (activeHelper != null) {
            if (activeHelper.tryExit()) {
                return false;
            } else {
                clearOverlays();
                activeHelper = null;
                resetState();
            }
        } else {
            return !resetMode();
        }
        return false;
    }

    protected void addMenuItems() {
        // Entry ids 10 and 5 are the ones that onMenuItemClicked maps to the sticker picker and
        // the text editor; nothing is added while menuItems is null.
        if (menuItems != null) {
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_sticker), "menus/menu_sticker.png", 10));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_text), "menus/menu_text.png", 5));
        }
    }

    @Override
    public void onOverlayChanged(TransformImageView overlay) {
        positionOverlayOnUi(overlay);
    }

    @Override
    public void onOverlayTapped(TransformImageView overlay) {
        // Selecting an overlay changes views, so the handling runs on the UI thread.
        activity.runOnUiThread(() -> handleOverlaySelected(overlay));
    }

    @Override
    public void onSubItemSelected(int id) {

    }

    /**
     * A null state keeps the fields at their defaults: null layers and context, and dirty false.
     */
    private void applyRenderState(RenderState renderState) {
        if (renderState != null) {
            layers = renderState.layers;
            dirty = renderState.dirty;
            sharedEglContext = renderState.eglContext;
        }
    }

    // Places the two handles at opposite corners of the selected overlay.
    private void updateOverlayPosition(TransformImageView overlay) {
        if (overlayActive && overlay != null) {
            activeOverlay = overlay;
            float tX = overlay.getTranslateX();
            float tY = overlay.getTranslateY();
            final float width = overlay.getFrameWidth();
            final float height = overlay.getFrameHeight();
            final float scale = overlay.getZoomScale();
            // These are the scaled frame sizes; half their diagonal is the distance from center to
            // corner. For a 200 by 100 frame at scale 1 and angle 0, distance is about 111.8 and
            // atan2 gives 0.464, so diffX = 100 and diffY = 50, the corner to the right of and
            // below the center.
            float pivotX1 = width * scale;
            float pivotY1 = height * scale;
            double distance = Math.sqrt(pivotX1 * pivotX1 / 4 + pivotY1 * pivotY1 / 4);
            float angle = overlay.getAngle();

            double a = angle + Math.atan2(pivotY1, pivotX1);
            float diffX = (float) (distance * Math.cos(a));
            float diffY = (float) (distance * Math.sin(a));
            // The overlay center on screen is its translation plus half the GL view size, plus
            // leftOffset horizontally. Subtracting half the handle size centers the handle on the
            // corner.
            leftHandle.setX((int) (tX + leftOffset + glView.getWidth() / 2 - handleSize / 2 + diffX));
            leftHandle.setY((int) (tY + glView.getHeight() / 2 - handleSize / 2 + diffY + 0));


            // The opposite corner uses the reversed vector; with the same numbers, diffX1 = -100
            // and diffY1 = -50.
            double angle1 = overlay.getAngle() + (float) Math.atan2(-pivotY1, -pivotX1);
            float diffX1 = (float) (distance * Math.cos(angle1));
            float diffY1 = (float) (distance * Math.sin(angle1));
            rightHandle.setX((int) (tX + leftOffset + glView.getWidth() / 2 - handleSize / 2 + diffX1));
            rightHandle.setY((int) (tY + glView.getHeight() / 2 - handleSize / 2 + diffY1 + 0));

        } else {
            leftHandle.setX(-3000);
            rightHandle.setX(-3000);
        }
    }

    private boolean onStickerTouch(View v, MotionEvent event) {
        return handleOverlayTouch(event);
    }

    private boolean onOverlayTouch(View v, MotionEvent event) {
        return releaseActiveOverlay(event);
    }

    private void onDoneClick(View v) {
        cancelEditing();
    }

    private void applyText(String text, String fontName) {
        ((BaseEditorGLSV) glView).addOverlayFromFile(text, fontName);
    }

    private void onPhotosPicked(String[] data) {
        ((BaseEditorGLSV) glView).addOverlayFiles(data);
    }

    private void applyRenderMode() {
        glView.requestCapture(pboRender);
    }

    private void resumeRender() {
        glView.onResume();
    }

    private void onImageSaved(Uri outPath) {
        // The menu mode is reset whether or not a result is awaited.
        resetMode();
        if (awaitingResult) {
            // With finishOnDone, the Uri becomes the data of a RESULT_OK intent and the activity
            // closes; otherwise deliverResult receives it. awaitingResult is cleared only on the
            // finishing path.
            if (finishOnDone) {
                awaitingResult = false;
                Intent intent = new Intent();
                intent.setData(outPath);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                deliverResult(outPath);
            }
        }
    }

    private void handleOverlaySelected(TransformImageView overlay) {
        // Cleared first so that it ends up true only if findHelperFor matched a tilt or crop
        // overlay.
        overlayActive = false;
        AbstractEditorHelper newHelper = findHelperFor(overlay);
        if (overlayActive) {
            positionOverlayOnUi(overlay);
        } else {
            leftHandle.setX(-3000);
            rightHandle.setX(-3000);
        }
        AppLog.debugWithTag(TAG, "curHelper:" + activeHelper + " newHelper:" + newHelper);
        if (newHelper != null) {
            // For another overlay of the same kind, tilt and crop only swap their data source,
            // while other helpers consume the pending result and reset the mode. A BaseMenuPanel
            // helper takes the switching path below instead.
            if (activeHelper == newHelper && !(activeHelper instanceof BaseMenuPanel)) {
                if (activeHelper instanceof TiltPart || activeHelper instanceof CropPart) {
                    activeHelper.setDataSource(overlay);

                } else {
                    newHelper.consumeResult();
                    currentMode = -1;
                }
            } else {
                // For a different helper, its pending result is consumed, the old helper exits,
                // and the new one gets the overlay and refreshes.
                newHelper.consumeResult();
                currentMode = -1;
                if (activeHelper != null && activeHelper != newHelper) {
                    activeHelper.tryExit();
                }
                activeHelper = newHelper;
                newHelper.setDataSourceAndRefresh(overlay);
            }

        } else {
            // A tap that maps to no helper closes the active helper and returns to the top menu,
            // or pops the menu state if no helper is active.
            if (activeHelper != null) {
                activeHelper.tryExit();
                activeHelper = null;
                currentMode = -1;
                resetState();

            } else {
                currentMode = -1;
                popState();
            }
        }
    }

    /**
     * Returns to the top-level menu list with nothing selected, listens for its taps and resets
     * the gradient colors.
     */
    protected void resetState() {
        selectedIndex = -1;

        currentItems = menuItems;
        setListener(this);
        redrawNeeded = false;
        topColor = ColorIds.START_COLOR;
        bottomColor = ColorIds.END_COLOR;
        showItemList();
    }

    // Dragging the handle scales the overlay by the distance to its center and rotates it,
    // snapping to multiples of 90 degrees when close.
    private boolean handleOverlayTouch(MotionEvent event) {
        int action = event.getAction();
        // Events are ignored, but still consumed, while no overlay is selected.
        if (activeOverlay != null) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    glView.getLocationOnScreen(screenLocation);
                    float tX = event.getRawX() - screenLocation[0];
                    float tY = event.getRawY() - screenLocation[1];
                    // This is the overlay center in GL view coordinates; the raw touch point is
                    // shifted by the view's screen position into the same space.
                    pivotX = activeOverlay.getTranslateX() + glView.getWidth() / 2;
                    pivotY = activeOverlay.getTranslateY() + glView.getHeight() / 2;
                    startVectorX = tX - pivotX;
                    startVectorY = tY - pivotY;
                    startScale = activeOverlay.getZoomScale();
                    // The starting scale, finger distance and angle are kept so each move is
                    // applied relative to the press rather than accumulated.
                    startDistance = (float) Math.sqrt(startVectorX * startVectorX + startVectorY * startVectorY);
                    startRotation = activeOverlay.getAngle();
                    break;

                case MotionEvent.ACTION_MOVE:
                    tX = event.getRawX() - screenLocation[0];
                    tY = event.getRawY() - screenLocation[1];
                    float v1X = tX - pivotX;
                    float v1Y = tY - pivotY;
                    float distance = (float) Math.sqrt(v1X * v1X + v1Y * v1Y);
                    // Scale follows the ratio of finger distances: startScale 1.0 with a start
                    // distance of 100 and a current distance of 150 gives 1.5. A result of 3 or
                    // more drops the whole move, rotation included.
                    float newScale = distance / startDistance;
                    if (startScale * newScale < 3) {
                        activeOverlay.setZoomScale(startScale * newScale);
                        float newAngle = startRotation + (float) angleBetween(startVectorX, startVectorY, tX - pivotX, tY - pivotY);
                        // Snaps when the remainder after a quarter turn is at most 0.08 rad. For
                        // example, 1.60 leaves about 0.029 and becomes π/2, and -1.60 becomes -π/2
                        // because the cast truncates toward zero; 1.55 leaves 1.55 and is kept.
                        if (Math.abs(newAngle % PIBY2) <= 0.08) {
                            int div = (int) (newAngle / PIBY2);
                            newAngle = (float) (div * Math.PI / 2);
                        }
                        activeOverlay.setAngle(newAngle);
                        glView.requestRender();
                    }
                    break;
            }
        }
        return true;
    }


    private void commitDrawing() {
        ((DrawingPart) adjustHelper).commitCanvas(true);
        // Runs on the GL thread through finishEditing's queueEvent; postDelayed puts the capture
        // on the view's UI queue.
        resetView();
        glView.requestRender();
        glView.postDelayed(() -> {
            applyRenderMode();
        }, 500);
    }

    private void updateAspectRatio() {
        // leftOffset is half the unused screen width: a 1080 px screen and a 900 px view give 90.
        // Overlay rotation is enabled only for a ratio of exactly 1.0.
        glView.setWhRatio(whRatio);
        GradientCatalog.fitToRatio(closeButton, whRatio, glView, drawingView);
        int width = glView.getLayoutParams().width;
        leftOffset = (BaseApp.getScreenWidth(activity) - width) / 2;
        ((BaseEditorGLSV) glView).setEnableOverlayRotate(1.0F == whRatio);
        glView.requestRender();
    }

    /**
     * Walks the whole view tree depth-first, so nested controls are enabled or disabled too.
     */
    private void setChildrenEnabled(ViewGroup root, boolean enabled) {
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, enabled);
            }
        }
    }

    /**
     * Handle positions are set on the UI thread, so the update is posted there.
     */
    private void positionOverlayOnUi(TransformImageView overlay) {
        activity.runOnUiThread(() -> updateOverlayPosition(overlay));
    }

}
