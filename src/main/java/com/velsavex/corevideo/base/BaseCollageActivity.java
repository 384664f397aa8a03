/*
 * Runs a video collage editor: cells of a layout are filled with videos or photos chosen in other
 * activities, drawn on a CollageSurfaceView, and each video cell gets a play button that opens a
 * preview dialog. Tool fragments for trim, part settings, background, layout, music and play mode
 * write their changes back into the surface's OverlayInfo items through listeners set in
 * initFrags. Before export, isOutParamsValid requires every cell to be filled and every file to
 * exist, asks for confirmation past 60 s, and may hand an all-photo collage to ClipPreparer.
 * goVideoGenerator then packs the parts, background, border and play mode into an intent. Play
 * buttons are keyed by overlay index, so showPlayIcons rebuilds them after a swap or surface
 * change, and movePlayIcons places them from the layout's cell rectangles.
 */
package com.velsavex.corevideo.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.editor.surface.EditorSurface;
import com.velsavex.corephoto.editor.surface.ViewPortProvider;
import com.velsavex.corephoto.editor.operation.BgOperation;
import com.velsavex.corephoto.editor.operation.background.photo.BgPhotoOperation;
import com.velsavex.corephoto.editor.operation.collage.CollageLayout;
import com.velsavex.corephoto.editor.operation.collage.grid.GridCollageLayout;
import com.velsavex.corephoto.editor.operation.collage.item.ItemOverlay;
import com.velsavex.corephoto.editor.operation.ratio.RatioLayout;
import com.velsavex.corephoto.editor.overlay.item.OverlayItem;
import com.velsavex.corephoto.support.FileScanner;
import com.velsavex.corephoto.view.AppAlertDialog;
import com.velsavex.corephoto.view.multiphotoselector.model.ImageModel;
import com.velsavex.corevideo.R;
import com.velsavex.corevideo.base.fragment.collage.FragmentCollageBg;
import com.velsavex.corevideo.base.fragment.collage.FragmentCollageLayout;
import com.velsavex.corevideo.base.fragment.collage.FragmentCollageMusic;
import com.velsavex.corevideo.base.fragment.collage.FragmentCollagePart;
import com.velsavex.corevideo.base.fragment.collage.FragmentCollageTrim;
import com.velsavex.corevideo.base.fragment.collage.FragmentVideoPlay;
import com.velsavex.corevideo.model.VideoPart;
import com.velsavex.corevideo.view.musicselector.MusicListDialog;
import com.velsavex.corevideo.view.videoselector.model.VideoItem;
import com.velsavex.corevideo.util.ClipPreparer;
import com.velsavex.corevideo.util.EditorRatio;
import com.velsavex.corevideo.util.MediaInfoReader;
import com.velsavex.corevideo.gl.view.CollageSurfaceView;
import com.velsavex.corevideo.gl.overlay.StickerOverlay;
import com.velsavex.corevideo.gl.overlay.TextOverlay;
import com.velsavex.corevideo.gl.overlay.part.OverlayInfo;
import com.xcsz.module.base.log.Logger;
import com.xcsz.module.base.ui.PremiumCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseCollageActivity extends BaseAudioActivity {

    private static final String TAG = "BaseCollageActivity";

    /**
     * Each request code picks one branch in onActivityResult. REQUEST_FOR_PHOTO_VIDEOS is the one
     * used by pickMultipleVideo and the add button.
     */
    public static final int REQUEST_FOR_VIDEO = 1001;
    public static final int REQUEST_FOR_PHOTO = 1002;
    public static final int REQUEST_FOR_PHOTO_VIDEOS = 1003;
    public static final int REQUEST_FOR_BG_PHOTO = 1004;
    public static final int REQUEST_FOR_RECORD = 1005;

    private FragmentVideoPlay videoPlayFrag;
    private FragmentCollageTrim trimFrag;
    private FragmentCollagePart partFrag;
    private FragmentCollageBg bgFrag;
    protected FragmentCollageLayout layoutFrag;

    /**
     * Null means a color background. It is set by a background photo pick or updateBgOp and
     * cleared by updateBgColor. goVideoGenerator derives the background type from it.
     */
    private BgPhotoOperation curBgOp;
    protected CollageSurfaceView mSurfaceView;
    /**
     * One entry per layout cell. It holds nulls for empty cells when the activity was opened
     * without paths.
     */
    protected String[] mPaths;
    protected int mTemplateIndex;

    /**
     * Key is the overlay index and value is the button added to videoRl. Only video overlays get
     * an entry.
     */
    private ArrayMap<Integer, View> playButtons;
    /**
     * Taken from the play drawable's intrinsic size in showPlayIcons. It stays 0 until that runs,
     * and movePlayIcons subtracts half of it to center the button.
     */
    private int playIconWidth;
    private int playIconHeight;

    /**
     * Filled by isOutParamsValid and read by goVideoGenerator, so validation has to run before the
     * generator intent is built.
     */
    private ArrayList<VideoPart> videoParts;

    private MusicListDialog musicListDialog;

    private View editorFl;

    /**
     * Once the long-output dialog is confirmed this stays true for the activity's life, so the
     * warning is not shown again.
     */
    private boolean userConfirm;

    private View.OnClickListener onPlayButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If no button matches v, index stays 0 and the first overlay is previewed.
            int index = 0;
            for (Map.Entry<Integer, View> entry : playButtons.entrySet()) {
                if (entry.getValue() == v) {
                    index = entry.getKey();
                    break;
                }
            }
            // The cast relies on every overlay returned by the surface being an OverlayInfo.
            OverlayInfo info = (OverlayInfo) mSurfaceView.getOverlays().get(index);
            playVideo(info);
        }
    };

    @Override
    protected void initParams(Intent intent) {
        super.initParams(intent);

        enableRotate = false;

        String[] paths = intent.getStringArrayExtra("INTENT_PATHS");
        if (paths != null && paths.length > 0) {
            if (paths.length == 1) {
                // a single path fills both parts
                mPaths = new String[2];
                mPaths[0] = paths[0];
                mPaths[1] = paths[0];
            } else {
                mPaths = paths;
            }
            // When paths are passed in, the template is fixed at 0. Otherwise the part count and
            // template come from extras, defaulting to two parts and template 0.
            mTemplateIndex = 0;
        } else {
            int numOfParts = intent.getIntExtra("INTENT_NUM_OF_PARTS", 2);
            mTemplateIndex = intent.getIntExtra("INTENT_TEMPLATE_INDEX", 0);
            // An array of nulls, one per part, so the layout starts with every cell empty.
            mPaths = new String[numOfParts];
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_editor_video_collage);
        super.initViews();
        playButtons = new ArrayMap<>();
        editorFl = findViewById(R.id.editor_fl);

        // The editor opens on the main menu fragment.
        curFrag = menuFragment;
        updateFragment();
    }

    @Override
    protected void initSurface() {
        // Points the base class's own surface field at this collage view, so base code that uses
        // EditorSurface draws on the same object. The subclass field must already be non-null
        // here, and the paths are set before the base surface setup runs.
        super.mSurfaceView = (EditorSurface) mSurfaceView;
        mSurfaceView.setPaths(mPaths);
        super.initSurface();
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        // Shows the add button that onBtnClick handles by picking media for the empty cells.
        View btn = toolbarView.findViewById(R.id.action_add);
        btn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initFrags() {
        super.initFrags();
        // Replaces the base music fragment after super.initFrags. onMusicAdd casts musicFrag to
        // FragmentCollageMusic and relies on this.
        musicFrag = new FragmentCollageMusic();
        musicFrag.setListener(this);
        videoPlayFrag = new FragmentVideoPlay();
        // A play-mode change re-renders the title, because mode 2 switches the duration from a sum
        // to a maximum.
        videoPlayFrag.setListener(mode -> updateTitle());

        trimFrag = new FragmentCollageTrim();
        // An index at or past the overlay count is ignored. Start and end times are stored in
        // milliseconds before the title is refreshed.
        trimFrag.setListener((index, startTimeMs, endTimeMs) -> {
            List<OverlayItem> overlays = mSurfaceView.getOverlays();
            if (index < overlays.size()) {
                OverlayInfo info = (OverlayInfo) overlays.get(index);
                info.setStartTime(startTimeMs);
                info.setEndTime(endTimeMs);
                updateTitle();
            }
        });

        partFrag = new FragmentCollagePart();
        partFrag.setListener(new FragmentCollagePart.OverlayListener() {
            @Override
            public void onVolumeChanged(int index, float volume) {
                // Same bounds rule as the trim listener. The volume is only stored on the overlay
                // here and is read back by playVideo.
                List<OverlayItem> overlays = mSurfaceView.getOverlays();
                if (index < overlays.size()) {
                    OverlayInfo info = (OverlayInfo) overlays.get(index);
                    info.setVolume(volume);
                }
            }

            @Override
            public void onRepeatChanged(int index, boolean isRepeat) {
                List<OverlayItem> overlays = mSurfaceView.getOverlays();
                if (index < overlays.size()) {
                    OverlayInfo info = (OverlayInfo) overlays.get(index);
                    Logger.log(TAG, "onRepeatChange: isRepeat:" + isRepeat);
                    info.setRepeat(isRepeat);
                }
            }
        });

        // No listener is set. Its color is read in onSurfaceCreated and goVideoGenerator.
        bgFrag = new FragmentCollageBg();
    }

    @Override
    protected boolean isEditorEmpty() {
        // A surface that does not exist yet counts as empty.
        return mSurfaceView == null || mSurfaceView.isEmpty();
    }

    @Override
    public void onSurfaceCreated() {
        // Re-applies the current background each time the surface is created. With curBgOp null,
        // the fragment's color is used.
        mSurfaceView.setBackground(curBgOp, bgFrag.getBgColor());
    }

    @Override
    public void onSurfaceChanged(boolean fixSurfaceSize) {
        // Posted to the main thread because showPlayIcons adds and removes views. The alphas
        // restored here are the ones onPause and onResume set to 0, so the editor becomes visible
        // again only once the surface reports its size.
        runOnUiThread(() -> {
            if (videoRl.getAlpha() != 1) {
                videoRl.setAlpha(1f);
            }
            if (toolbarView.getAlpha() != 1) {
                toolbarView.setAlpha(1f);
            }
            if (editorFl.getAlpha() != 1) {
                editorFl.setAlpha(1f);
            }

            updateTitle();
            showPlayIcons();
        });
        // Called right away, without waiting for the posted block to run.
        super.onSurfaceChanged(fixSurfaceSize);
    }

    @Override
    protected void onPreviewSizeFixed() {
        super.onPreviewSizeFixed();
        Logger.log(TAG, "onPreviewSizeFixed() threadId:" + Thread.currentThread().getId());
        // Called directly rather than posted, so this callback has to arrive on the main thread
        // for showPlayIcons to be valid.
        updateTitle();
        showPlayIcons();
    }

    private void updateTitle() {
        // play mode 2 shows the longest part, other modes the sum of all parts
        boolean longestOnly = videoPlayFrag.getVideoPlayMode() == 2;
        int durationMs = 0;
        if (mSurfaceView != null && mSurfaceView.getOverlays() != null) {
            for (OverlayItem item : mSurfaceView.getOverlays()) {
                OverlayInfo info = (OverlayInfo) item;
                if (longestOnly) {
                    if (info.getDuration() > durationMs) {
                        durationMs = info.getDuration();
                    }
                    continue;
                }
                durationMs += info.getDuration();
            }
        }
        // Tenths are truncated, not rounded. For parts of 4,300 and 2,750 ms the sum 7,050 gives 7
        // and (7,050 % 1000) / 100 = 0, so the text is 7.0 s. In mode 2 the longest part, 4,300,
        // gives 4.3 s.
        int seconds = durationMs / 1000;
        int tenths = durationMs % 1000 / 100;
        actionTv.setText(seconds + "." + tenths + " s");
    }

    private void showPlayIcons() {
        // MUST in main thread
        if (mSurfaceView != null && mSurfaceView.getOverlays() != null) {
            List<OverlayItem> overlays = mSurfaceView.getOverlays();

            // remove all play icons
            for (Map.Entry<Integer, View> entry : playButtons.entrySet()) {
                // Old buttons are detached from videoRl first. The loop below then stores each new
                // button under its overlay index, replacing the previous map entry for that index.
                videoRl.removeView(entry.getValue());
            }

            // create new icons
            for (int i = 0; i < overlays.size(); i++) {
                if (((OverlayInfo) overlays.get(i)).isVideo()) {
                    ImageButton button;
                    button = new ImageButton(this);
                    button.setOnClickListener(onPlayButtonClick);
                    // The drawable's intrinsic size becomes both the button size and the offset
                    // movePlayIcons uses to center it.
                    Drawable drawable = getResources().getDrawable(R.drawable.play_circle);
                    playIconWidth = drawable.getIntrinsicWidth();
                    playIconHeight = drawable.getIntrinsicHeight();
                    button.setBackgroundDrawable(drawable);

                    videoRl.addView(button);
                    // Layout params are read after addView because adding assigns videoRl's
                    // default params. The cast requires videoRl to be a FrameLayout. The params
                    // are changed in place, and movePlayIcons later commits them with
                    // setLayoutParams.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
                    params.width = playIconWidth;
                    params.height = playIconHeight;

                    playButtons.put(i, button);
                }
            }

            // Places the new buttons at once, since they are created without margins.
            movePlayIcons();
        }
    }

    @Override
    protected void pause() {
        super.pause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // videoRl is detached while paused, and the toolbar and editor frame are hidden. onResume
        // and onSurfaceChanged undo this.
        if (rootRl != null) rootRl.removeView(videoRl);
        View toolbar = toolbarView;
        if (toolbar != null) {
            toolbar.setAlpha(0f);
        }
        View editorFl = this.editorFl;
        if (editorFl != null) {
            editorFl.setAlpha(0f);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The index check prevents adding videoRl twice. Inserting at index 0 makes it the first
        // child drawn, behind its siblings. It stays at alpha 0 until onSurfaceChanged.
        if (rootRl != null && rootRl.indexOfChild(videoRl) == -1) {
            videoRl.setAlpha(0f);
            rootRl.addView(videoRl, 0);
        }
    }

    @Override
    protected boolean isOutParamsValid() {
        // Any empty cell blocks export.
        if (mSurfaceView.getNumOfEmpty() > 0) {
            AppAlertDialog dialog = new AppAlertDialog(this, getString(R.string.title_warning), getString(R.string.str_all_parts_not_filled), getString(android.R.string.ok));
            dialog.show();
            return false;
        }

        // The cast relies on getVideoParts returning an ArrayList, which the generator intent
        // needs as a parcelable list.
        videoParts = (ArrayList<VideoPart>) mSurfaceView.getVideoParts();
        String notFoundStr = null;
        long maxDurationUs = 0;

        boolean exists = false;
        // A null or empty list leaves exists false and takes the not-found path.
        if (videoParts != null && videoParts.size() > 0) {
            exists = true;
            for (VideoPart videoPart : videoParts) {
                if (!FileScanner.exists(videoPart.getLabel(), logInfo)) {
                    exists = false;
                    notFoundStr = videoPart.getLabel();
                    break;
                }
                // Keeps the longest part in microseconds. Parts of 45,000 and 72,500 ms give
                // 72,500,000, which is over the 60,000,000 limit below, and the dialog shows 72
                // after integer division.
                maxDurationUs = Math.max(maxDurationUs, videoPart.getDurationMs() * 1000L);
            }
        }

        if (!exists) {
            AppAlertDialog dialog = new AppAlertDialog(this, getString(R.string.title_warning)
                    , getString(R.string.str_file_not_exists, notFoundStr), getString(android.R.string.ok));
            dialog.show();
            return false;
        }

        final long outputDurationUs = maxDurationUs;
        Logger.log(TAG, "userConfirm:" + userConfirm + " outputDurationUs:" + outputDurationUs);
        // Returning false stops this attempt. Continue sets the flag and calls
        // prepareVideoGenerator, and with the flag set this branch is skipped on every later
        // check.
        if (!userConfirm && outputDurationUs > 60 * 1000000) {
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.AppDialogTheme)
                    .setTitle(R.string.title_suggestion)
                    .setMessage(getString(R.string.str_video_process_long_time, outputDurationUs / 1000000))
                    .setPositiveButton(R.string.menu_continue, (dialog1, which) -> {
                        userConfirm = true;
                        prepareVideoGenerator();

                    })
                    .setNegativeButton(android.R.string.cancel, (dialog12, which) -> {
                    })
                    .show();
            return false;
        }

        // When every part holds a photo, the first part is handed to ClipPreparer with a length
        // of at least 5 s. That length is the audio length in whole seconds: 12,400 ms gives 12,
        // and 3,000 ms gives 5. The id hashes seconds plus path, so the same file at different
        // lengths gets different ids. Returning false stops the caller, and export resumes from
        // the callback.
        if (mSurfaceView.getPhotoCount() == videoParts.size()) {
            VideoPart videoPart = videoParts.get(0);
            ImageModel imageModel = new ImageModel();
            imageModel.path = videoPart.getLabel();
            // Type 0 marks a photo, the same value onActivityResult lets through without video
            // checks.
            imageModel.mediaType = 0;
            int seconds = Math.max((int) (getAudioDurationMs() / 1000), 5);
            imageModel.id = (seconds + imageModel.path).hashCode();
            showBusyLayer();

            ClipPreparer.prepare(this, imageModel, seconds, () -> runOnUiThread(() -> {
                hideBusyLayer();
                // If the preparer left the type at 0, no video was produced and only a warning is
                // shown. Otherwise the prepared file's path replaces the part's label.
                if (imageModel.mediaType == 0) {
                    AppAlertDialog dialog = new AppAlertDialog(this, getString(R.string.title_warning),
                            getString(R.string.str_at_least_one_video), getString(android.R.string.ok));
                    dialog.show();
                } else {
                    videoPart.setLabel(imageModel.path);
                    videoPart.setLocked(true);
                    videoPart.setStartSec(0);
                    // The end value is seconds * 1000: a 12 s clip gives 12,000.
                    videoPart.setEndSec(seconds * 1000);

                    // Export continues by building the generator intent directly. videoParts
                    // already holds the updated first part.
                    goVideoGenerator(null);
                }
            }));
            return false;
        }
        return true;
    }

    @Override
    public void goVideoGenerator(Intent intent) {
        Class generatorClass = getActivityClass(101);
        Class serviceClass = getActivityClass(102);
        Intent generatorIntent = new Intent(this, generatorClass);
        generatorIntent.putExtra("INTENT_SERVICE_CLASS", serviceClass);
        generatorIntent.putExtra("INTENT_LAYOUT_INDEX", getLayoutIndex());
        generatorIntent.putParcelableArrayListExtra("INTENT_VIDEO_PARTS", videoParts);
        generatorIntent.putExtra("INTENT_VIDEO_RECORD_MODE", videoPlayFrag.getVideoPlayMode());
        // Type 1 is a blurred photo background and 2 a plain photo, and both send the op's first
        // path. Type 3 is a plain color. The color is sent in every case.
        int bgType;
        if (curBgOp != null) {
            bgType = curBgOp.isBlurBg() ? 1 : 2;
            generatorIntent.putExtra("INTENT_VIDEO_BG_PATH", curBgOp.getPaths()[0]);
        } else {
            bgType = 3;
        }
        generatorIntent.putExtra("INTENT_VIDEO_BG_TYPE", bgType);
        generatorIntent.putExtra("INTENT_VIDEO_BG_COLOR", bgFrag.getBgColor());
        generatorIntent.putExtra("INTENT_VIDEO_BORDER_WIDTH", mSurfaceView.getBorderWidth());
        generatorIntent.putExtra("INTENT_VIDEO_BORDER_RADIUS", mSurfaceView.getBorderRadius());
        super.goVideoGenerator(generatorIntent);
    }

    /**
     * Returns 0 here. Subclasses can override it to change the layout index sent to the generator.
     */
    protected int getLayoutIndex() {
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only on RESULT_OK, checks the returned data, and reports failures with
        // a toast, a Crashlytics log, or both.
        switch (requestCode) {
            case REQUEST_FOR_VIDEO: {
                if (resultCode == RESULT_OK) {
                    String[] paths = data.getStringArrayExtra("INTENT_PATHS");
                    // Exactly one path is accepted. Any other count, or a missing surface, goes to
                    // the error branch.
                    if (paths != null && paths.length == 1 && mSurfaceView != null) {
                        String videoPath = paths[0];
                        if (MediaInfoReader.isValidVideo(this, videoPath, logInfo)) {
                            // The second argument is true for videos and false for photos,
                            // matching the photo branch below.
                            mSurfaceView.addMedia(videoPath, true);
                        } else {
                            PremiumCheck.showToast(this, "The video you selected is not valid.");
                        }
                    } else {
                        PremiumCheck.showToast(this, "The video you selected is not valid.");
                        Crashlytics.log("BaseCollageActivity"
                                + "onActivityResult() mSurfaceView ==null ?" + (mSurfaceView == null)
                                + " paths==null?" + (paths == null));
                    }
                }
                break;
            }
            case REQUEST_FOR_PHOTO: {
                if (resultCode == RESULT_OK) {
                    String[] paths = data.getStringArrayExtra("INTENT_PATHS");
                    if (paths != null && paths.length == 1 && mSurfaceView != null) {
                        String picPath = paths[0];
                        mSurfaceView.addMedia(picPath, false);
                    } else {
                        Crashlytics.log("BaseCollageActivity"
                                + "onActivityResult() mSurfaceView ==null ?" + (mSurfaceView == null)
                                + " paths==null?" + (paths == null));
                    }
                }
                break;
            }
            case REQUEST_FOR_PHOTO_VIDEOS: {
                if (resultCode == RESULT_OK) {
                    List<ImageModel> models = data.getParcelableArrayListExtra("INTENT_IMAGE_MODELS");
                    if (models != null && mSurfaceView != null) {
                        List<ImageModel> paths = new ArrayList<>();
                        for (ImageModel model : models) {
                            // Photos are kept without checks. Videos are kept only if
                            // MediaInfoReader accepts them.
                            if (model.mediaType == 0 || MediaInfoReader.isValidVideo(this, model.path, logInfo)) {
                                paths.add(model);
                            }
                        }
                        // One toast covers any number of rejected items, and the accepted ones are
                        // still added.
                        if (paths.size() != models.size()) {
                            PremiumCheck.showToast(this, "Some videos/photos you selected is not valid.");
                        }
                        mSurfaceView.addMedia(paths);
                    } else {
                        PremiumCheck.showToast(this, "Some videos you selected is not valid.");
                        Crashlytics.log("BaseCollageActivity"
                                + "onActivityResult() mSurfaceView ==null ?" + (mSurfaceView == null)
                                + " paths==null?" + (models == null));
                    }
                }
                break;
            }

            case REQUEST_FOR_BG_PHOTO: {
                if (resultCode == RESULT_OK) {
                    String[] paths = data.getStringArrayExtra("INTENT_PATHS");
                    if (paths != null && paths.length == 1) {
                        String picPath = paths[0];
                        // Only curBgOp is replaced. The surface receives it through setBackground
                        // in onSurfaceCreated, and goVideoGenerator reads it at export.
                        curBgOp = new BgPhotoOperation("");
                        curBgOp.setPath(picPath);
                    } else {
                        PremiumCheck.showToast(this, "Error: Uri is empty, Please email us to fix it");
                    }
                }
                break;
            }
            case REQUEST_FOR_RECORD: {
                if (resultCode == RESULT_OK) {
                    // The recorder returns a single path under its own key, not a path array.
                    String videoPath = data.getStringExtra("INTENT_OUT_PATH");
                    if (videoPath != null && mSurfaceView != null) {
                        if (MediaInfoReader.isValidVideo(this, videoPath, logInfo)) {
                            mSurfaceView.addMedia(videoPath, true);
                        } else {
                            PremiumCheck.showToast(this, "The video you record is not valid.");
                        }
                    } else {
                        PremiumCheck.showToast(this, "The video you record is not valid.");
                    }
                }
                break;
            }
            default:
                // Request codes not handled here go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (curFrag == trimFrag) {
            // The trim fragment is flagged before the base class handles the back press.
            trimFrag.setBackCalled(true);
        }

        if (curFrag == partFrag) {
            // The order is: a part-fragment submenu consumes back first, then any back-stack entry
            // is popped, and only then is the surface cleared and the menu restored.
            if (partFrag != null && partFrag.onBackPressed()) {
                Logger.log(TAG, "fragment has submenu");
                return;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                return;
            }
            // finish() is called when either object is missing, and the steps below still run for
            // whichever one exists.
            if (mSurfaceView == null || menuFragment == null) {
                finish();
            }
            if (mSurfaceView != null) {
                mSurfaceView.clear();
                mSurfaceView.requestRender();
            }
            if (menuFragment != null) {
                curFrag = menuFragment;
                updateFragment();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isPlaying() {
        return super.isPlaying();
    }

    public void playMusic() {
        super.play();
    }

    public void stopMusic() {
        reset();
    }

    @Override
    public void onBtnClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_editor_music) {
            // Each branch skips the switch when the fragment is already current or attached.
            if (curFrag != musicFrag && !musicFrag.isAdded()) {
                Bundle arguments = musicFrag.getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                    try {
                        musicFrag.setArguments(arguments);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A fixed length of 100 is written into the fragment's existing arguments before
                // it is shown.
                arguments.putFloat("BUNDLE_VIDEO_LENGTH", 100);
                curFrag = musicFrag;
                updateFragment();
            }
        } else if (id == R.id.btn_editor_layout) {
            if (curFrag != layoutFrag && !layoutFrag.isAdded()) {
                curFrag = layoutFrag;
                updateFragment();
            }
        } else if (id == R.id.btn_editor_adjust) {
            if (curFrag != bgFrag && !bgFrag.isAdded()) {
                curFrag = bgFrag;
                updateFragment();
            }
        } else if (id == R.id.action_add) {
            // The picker may return at most as many items as there are empty cells. A full layout
            // only shows a toast.
            int numOfEmpty = mSurfaceView.getNumOfEmpty();
            if (numOfEmpty > 0) {
                pickMultipleVideo(numOfEmpty);
            } else {
                PremiumCheck.showToast(this, getString(R.string.str_all_parts_filled));
            }
        } else if (id == R.id.btn_editor_record) {
            if (curFrag != videoPlayFrag && !videoPlayFrag.isAdded()) {
                curFrag = videoPlayFrag;
                updateFragment();
            }
        }
        // The base handler runs for every id after the local handling.
        super.onBtnClick(view);
    }

    private void pickRecord(VideoItem item) {
        Class recordClass = getActivityClass(206);
        Class splashClass = getActivityClass(205);
        Intent intent = new Intent(this, recordClass);
        intent.putExtra("SplashScreen", splashClass);
        RectF rectF = ((ViewPortProvider) mSurfaceView).getViewPort();
        intent.putExtra("INTENT_EDITOR_RATIO", EditorRatio.compute(mSurfaceView, rectF));
        intent.putExtra("INTENT_VIDEO_MODEL", item);
        startActivityForResult(intent, REQUEST_FOR_RECORD);
    }

    public void pickVideo() {
        Intent intent = new Intent(this, getActivityClass(202));
        intent.setAction("ACTION_PICK");
        intent.putExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 1);
        // Minimum and maximum of 1 make this a single-video pick. Its result goes through the
        // REQUEST_FOR_VIDEO branch.
        intent.putExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 1);
        startActivityForResult(intent, REQUEST_FOR_VIDEO);
    }

    /**
     * One empty cell uses single pick, more uses multi-pick capped at the count, and zero or less
     * does nothing.
     */
    public void pickMultipleVideo(int numOfVideos) {
        if (numOfVideos > 0) {
            Intent intent = new Intent(this, getActivityClass(203));
            if (numOfVideos == 1) {
                intent.setAction("ACTION_PICK");
            } else {
                intent.setAction("ACTION_MULTIPLE_PICK");
                intent.putExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 1);
                intent.putExtra("INTENT_MULTIPLE_PICK_MAX_NUM", numOfVideos);
            }
            startActivityForResult(intent, REQUEST_FOR_PHOTO_VIDEOS);
        }
    }

    public void pickPhoto() {
        Intent intent = new Intent(this, getActivityClass(201));
        intent.setAction("ACTION_PICK");
        startActivityForResult(intent, REQUEST_FOR_PHOTO);
    }

    public void pickPhotoForBg() {
        // Uses the same picker as pickPhoto, but the request code routes the result to the
        // background branch.
        Intent intent = new Intent(this, getActivityClass(201));
        intent.setAction("ACTION_PICK");
        startActivityForResult(intent, REQUEST_FOR_BG_PHOTO);
    }

    public void pickRecord(int orientation) {
        Class recordClass = getActivityClass(206);
        Class splashClass = getActivityClass(205);
        Intent intent = new Intent(this, recordClass);
        intent.putExtra("SplashScreen", splashClass);
        // The result comes back under REQUEST_FOR_RECORD and is added as a video only if
        // MediaInfoReader accepts it.
        intent.putExtra("INTENT_DONE_TO_FINISH", true);
        startActivityForResult(intent, REQUEST_FOR_RECORD);
    }

    @Override
    public void addSticker(String[] paths) {
        mSurfaceView.addStickers(paths);
    }

    @Override
    public List<StickerOverlay> getStickers() {
        return mSurfaceView.getStickerOverlays();
    }

    @Override
    public void addText(String text) {
        mSurfaceView.addText(text);
    }

    @Override
    public List<TextOverlay> getTexts() {
        return mSurfaceView.getTextOverlays();
    }

    public void updateLayout(int index, BgOperation op) {
        // Re-renders and moves the play buttons onto the new cell rectangles.
        mSurfaceView.requestRender();
        movePlayIcons();
    }

    @Override
    protected void onRatioChange(int index, BgOperation op) {
        super.onRatioChange(index, op);
        // Only ratio operations move the buttons. Other operations change only what
        // super.onRatioChange changes.
        if (op instanceof RatioLayout) {
            movePlayIcons();
        }
    }

    public void updateBgColor(int color) {
        // Clearing the photo op makes goVideoGenerator report the color type 3.
        curBgOp = null;
        mSurfaceView.setBackground(null, color);
    }

    public void updateBgOp(BgOperation operation) {
        // The cast requires a BgPhotoOperation. A color of 0 is passed with the photo.
        curBgOp = (BgPhotoOperation) operation;
        mSurfaceView.setBackground(curBgOp, 0);
    }

    public void updateBorderWidth(float value) {
        // The new width is drawn only after requestRender. The getter reads it back from the
        // surface for the fragments.
        mSurfaceView.setBorderWidth(value);
        mSurfaceView.requestRender();
    }

    public float getBorderWidth() {
        return mSurfaceView.getBorderWidth();
    }

    public void updateBorderRadius(float value) {
        mSurfaceView.setBorderRadius(value);
        mSurfaceView.requestRender();
    }

    public float getBorderRadius() {
        return mSurfaceView.getBorderRadius();
    }

    @Override
    public void onMusicAdd(String path) {
        // The flag is true when the chosen path is one of the surface's own audio paths, that is,
        // sound taken from a collage video. It is set on the fragment before the base class adds
        // the music.
        boolean isVideo = false;
        String[] audioPaths = getAudioPaths();
        if (audioPaths != null) {
            for (String audioPath : audioPaths) {
                if (path.equals(audioPath)) isVideo = true;
            }
        }
        ((FragmentCollageMusic) musicFrag).setVideo(isVideo);

        super.onMusicAdd(path);
    }

    @Override
    public void onOverlaySelect(OverlayItem item) {
        // A null selection returns to the menu, a cell overlay opens or updates the part fragment,
        // and a layout item only clears the handlers. The base class sees every case.
        if (item == null) {
            if (curFrag != menuFragment && !menuFragment.isAdded()) {
                curFrag = menuFragment;
                updateFragment();
            }
        } else if (item instanceof OverlayInfo) {
            boolean show = false;
            if (curFrag != partFrag && !partFrag.isAdded()) {
                show = true;
            }
            // The fragment is updated even when it is already showing, so it reflects the newly
            // selected cell. It is swapped in only when it is not current.
            FragmentCollagePart.updateFrag(partFrag, (OverlayInfo) item, mSurfaceView.getOverlays(), show);
            if (show) {
                curFrag = partFrag;
                updateFragment();
            }
        } else if (item instanceof ItemOverlay) {
            clearHandlers();
        }

        super.onOverlaySelect(item);
    }

    @Override
    public void onOverlayMove(OverlayItem item) {
        // Dragging a layout item shifts the cells, so the buttons follow. Other items go to the
        // base class.
        if (item instanceof ItemOverlay) {
            movePlayIcons();
        } else {
            super.onOverlayMove(item);
        }
    }

    private void movePlayIcons() {
        CollageLayout layout = mSurfaceView.getLayout();
        List<OverlayItem> overlays = mSurfaceView.getOverlays();

        // Requires showPlayIcons to have run so the icon size is set. Entries are skipped when the
        // overlay is not a video or has no button.
        for (int i = 0; i < overlays.size(); i++) {
            OverlayInfo info = (OverlayInfo) overlays.get(i);
            View button = playButtons.get(i);
            if (info.isVideo() && button != null) {
                RectF cellRect = layout.getCellRect(i);

                int marginTop;
                int marginLeft;
                if (layout instanceof GridCollageLayout) {
                    // Cell rects are fractions of the view. A cell with left 0.5, width 0.5, top 0
                    // and height 0.5 in a 1000x800 view with a 96x96 icon gives left 750 - 48 =
                    // 702 and top 200 - 48 = 152, the icon centered in the cell.
                    marginTop = (int) ((cellRect.top + cellRect.height() / 2) * mSurfaceView.getHeight()) - playIconHeight / 2;
                    marginLeft = (int) ((cellRect.left + cellRect.width() / 2) * mSurfaceView.getWidth()) - playIconWidth / 2;
                } else {
                    // For other layouts the button is set at the cell's left edge without
                    // centering. With top 0.1 and bottom 0.4 on an 800 px view, the top margin is
                    // 0.5 * 800 = 400.
                    marginTop = (int) ((1 - cellRect.top - cellRect.bottom) * mSurfaceView.getHeight());
                    marginLeft = (int) (cellRect.left * mSurfaceView.getWidth());
                }

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
                // handlerMarginLeft from the base class shifts only the horizontal position.
                params.leftMargin = marginLeft + handlerMarginLeft;
                params.topMargin = marginTop;
                button.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts an entry into outState before the base class saves, so the bundle is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    private void playVideo(OverlayInfo info) {
        if (info != null) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_play_video);
            // The dialog is shown before its window attributes are read and re-applied.
            dialog.show();

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            if (dialog.getWindow() != null) {
                lp.copyFrom(dialog.getWindow().getAttributes());
                dialog.getWindow().setAttributes(lp);
            }

            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            final VideoView videoView = (VideoView) dialog.findViewById(R.id.play_vv);
            if (videoView != null) {
                final String path = info.getPath();
                // Playback starts at the overlay's start time with its volume on both channels.
                // start() waits for the seek to complete, so the preview never begins at 0 first.
                final int position = info.getStartTime();
                final float volume = info.getVolume();
                videoView.setVideoURI(Uri.parse(path));
                videoView.setOnPreparedListener(mp -> {
                    mp.setVolume(volume, volume);
                    videoView.seekTo(position);
                    mp.setOnSeekCompleteListener(mp1 -> videoView.start());
                });
            }
        }
    }

    public String[] getAudioPaths() {
        // Null until the surface exists. goAudioSelector shows nothing in that case.
        return mSurfaceView != null ? mSurfaceView.getAudioPaths() : null;
    }

    public void goAudioSelector() {
        // The dialog is created once and reused. Its arguments are refreshed with the current
        // audio paths before each show.
        if (musicListDialog == null) {
            musicListDialog = new MusicListDialog();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Bundle arguments = musicListDialog.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            musicListDialog.setArguments(arguments);
        }
        String[] audioPaths = getAudioPaths();
        // Skipped when there are no audio paths or the dialog is already attached.
        if (audioPaths != null && !musicListDialog.isAdded()) {
            arguments.putStringArray("MusicListDialog", audioPaths);
            musicListDialog.show(fragmentManager, "1");
        }
    }

    public void swapOverlays(int fIndex, int dIndex) {
        Logger.log(TAG, "fIndex:" + fIndex + " dIndex:" + dIndex);
        // A swap changes which indices hold videos, so the buttons are rebuilt for the new order
        // and then positioned.
        mSurfaceView.swapOverlays(fIndex, dIndex);
        showPlayIcons();
        movePlayIcons();
    }

    public void showVideoTrimFrag(int index) {
        List<OverlayItem> overlays = mSurfaceView.getOverlays();
        Logger.log(TAG, "videoTrim() index:" + index);
        // Opens only for an in-range video overlay when the trim fragment is not attached. The
        // arguments carry the path, index, length and current times that the trim listener later
        // writes back.
        if (index < overlays.size()) {
            OverlayInfo info = (OverlayInfo) overlays.get(index);
            if (info.isVideo() && !trimFrag.isAdded()) {
                try {
                    Bundle arguments = trimFrag.getArguments();
                    if (arguments == null) {
                        arguments = new Bundle();
                        trimFrag.setArguments(arguments);
                    }

                    arguments.putString("BUNDLE_VIDEO_PATH", info.getPath());
                    arguments.putInt("BUNDLE_VIDEO_INDEX", index);
                    arguments.putInt("BUNDLE_VIDEO_LENGTH", info.getVideoLength());
                    arguments.putInt("BUNDLE_VIDEO_START_TIME", info.getStartTime());
                    arguments.putInt("BUNDLE_VIDEO_END_TIME", info.getEndTime());

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Replacing into full_fl with a back-stack entry means a back press pops the
                    // trim screen. Exceptions from the transaction are reported instead of thrown.
                    transaction.replace(R.id.full_fl, trimFrag);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    curFrag = trimFrag;
                } catch (Exception e) {
                    e.printStackTrace();
                    reportException(e);
                }
            }
        }
    }
}
