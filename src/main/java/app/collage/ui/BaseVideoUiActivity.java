/*
 * Hosts a video collage editor screen: a GL preview inside a square container, a toolbar, stacked
 * option panels, a GIPHY picker, and two corner handles that scale, rotate or delete the selected
 * sticker or text overlay. onCreate reads an optional draft and its aspect ratio, then, once
 * storage permission is granted, runs loadOperations, isVideoValid, initFragments and initViews in
 * that order. GL callbacks from GlListener are posted to the UI thread, and they drive the handle
 * placement and the thumbnail saving. The done button leads to the resolution dialog or to
 * finishWithResult, which fills outputParams and starts the export activity with request code 102.
 * onActivityResult closes this screen when that activity asks it to.
 */
package app.collage.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;
import com.giphy.sdk.ui.themes.GPHTheme;
import com.giphy.sdk.ui.views.GiphyDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.ads.BannerAd;
import app.base2.AppPreferences;
import app.base2.BaseApp;
import app.log.AppLog;
import app.util.BitmapIO;
import app.util.BitmapProcessor;
import app.util.PermissionUtils;
import app.util.DialogHelper;
import app.util2.CrashReporter;
import app.collage.catalog.GradientCatalog;
import app.collage.gl.listener.GlListener;
import app.collage.operation.Operation;
import com.media.editor.core.gl.operation.aspect.AspectOperation;
import app.collage.overlay.PhotoOverlay;
import app.collage.overlay.StickerOverlay;
import app.render.ui.TransformImageView;
import app.collage.gl.BaseEditorGLSV;
import app.sticker.ui.StickerFragment;
import app.sticker.ui.TextEditorFragment;
import com.media.editor.video.R;
import c.h.a.d.media.overlay.ImageOverlay;
import app.video.player.VideoResoDialog;
import app.video.progress.ProgressBarView;
import c.h.a.d.r.shader.GifAwareSource;
import c.h.a.d.r.shader.OpacitySource;
import app.base.service.draft.DraftModel;
import app.trim.Selectable;
import app.trim.grid.ClipGridFragment;
import app.trim.grid.DefaultGridFragment;
import app.trim.grid.EmptyStateFragment;
import app.trim.grid.ThumbnailGridFragment;
import app.trim.overlay.TrimOverlayFragment;
import app.media.util.DraftUtils;
import app.media.util.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaseVideoUiActivity extends AppCompatActivity implements GlListener {

	private static final String TAG = "BaseVideoUIActivity";

	/**
	 * GL preview surface that renders the operation and overlays; it must be set before initViews,
	 * because addPreviewView adds it to the container and sets its ratio, and rendering, handle
	 * layout and the touch handlers dereference it.
	 */
	protected BaseEditorGLSV previewView;
	private BannerAd bannerHelper;
	private GiphyDialogFragment gifDialog;
	private VideoResoDialog resolutionDialog;

	protected Fragment stickerPickerFragment;
	private DefaultGridFragment filterFragment;

	/**
	 * Panel for the selected sticker or text; applyOverlaySelection opens it, and pops it when
	 * another kind of view is selected.
	 */
	private TrimOverlayFragment editFragment;
	private TextEditorFragment stickerFragment;
	private StickerFragment textFragment;

	/**
	 * Top of the back stack, refreshed by onBackStackChanged from the name of the last entry; null
	 * when the stack is empty.
	 */
	protected Fragment currentFragment;
	/**
	 * Empty panel; showFragment hides it under any other panel added to the fragment container,
	 * and returning to it hides the dark overlay.
	 */
	protected Fragment baseFragment;

	private List<Operation> operations;
	protected Operation currentOperation;

	/**
	 * Width-to-height ratio of the preview; starts at 1 (square), is taken from a reopened draft
	 * in onCreate and is replaced when an AspectOperation is picked.
	 */
	private float aspectRatio = 1.0f;
	/**
	 * True while a sticker or text overlay is selected; while it is false, layoutOverlays keeps
	 * the handles off-screen.
	 */
	protected boolean hasSelection;

	/**
	 * Overlay the corner handles act on; set on selection and layout, cleared once
	 * handleOverlayRelease removes it.
	 */
	private TransformImageView selectedItem;

	private View loadingOverlay;
	protected Toolbar toolbar;
	protected TextView titleView;
	protected View toolbarView;

	/**
	 * Screen position of previewView, filled on ACTION_DOWN and reused by every following
	 * ACTION_MOVE to turn raw touch coordinates into preview coordinates.
	 */
	private final int[] locationOnScreen = new int[2];

	/**
	 * Gesture state captured on ACTION_DOWN: the overlay centre in preview coordinates, the touch
	 * offset from it, that offset's length and the zoom at that moment; ACTION_MOVE scales and
	 * rotates relative to these.
	 */
	private float
			initialDistance, pivotY, pivotX, scale, startDx, startDy;
	private float initialRotation;

	protected boolean hasInitialOperation;
	/**
	 * Lets finishWithResult start only one export per resume; onResume clears it.
	 */
	private boolean generated;

	/**
	 * Time of the last sticker or text submission, used to debounce the done button.
	 */
	protected long lastClickTime;

	protected DraftModel outputParams;
	protected DraftModel initialDraft;
	protected StringBuilder logBuilder;

	/**
	 * Lets submitDraft run only once per activity instance; onCreate clears it.
	 */
	protected boolean draftSubmitted;

	protected File draftFile;

	/**
	 * Both are set to the container width once layout has run, so the preview is square.
	 */
	protected int previewWidth;
	protected int previewHeight;
	/**
	 * Width of a corner handle, measured once on its first layout; layoutOverlays subtracts half
	 * of it to centre each handle on a corner.
	 */
	private int overlayWidth;
	/**
	 * Left offset of the preview within the screen width, computed in updatePreviewLayout and
	 * added to the x position of each handle.
	 */
	protected int previewOffsetX;

	protected ViewGroup previewParent;
	protected ViewGroup previewContainer;
	protected ImageView overlayStart;
	protected ImageView overlayEnd;
	protected ImageView playIcon;
	protected ImageView pauseIcon;
	private ImageView stopIcon;

	/**
	 * Ratio of the preview's laid-out size, or 1 when there is no preview; before layout a zero
	 * height gives Infinity, or NaN when the width is zero too.
	 */
	private float previewAspectRatio() {
		return previewView != null ? (previewView.getWidth() * 1.0f / previewView.getHeight()) : 1.0f;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logBuilder = new StringBuilder(TAG);
		final Intent intent = getIntent();
		// A draft is reopened only when both extras are present; a missing object or one that is
		// not a DraftModel leaves initialDraft null, and the ratio then stays at 1.
		if (intent.hasExtra("INTENT_DRAFT") && intent.hasExtra("INTENT_DRAFT_PATH")) {
			final Parcelable draftExtra = intent.getParcelableExtra("INTENT_DRAFT");
			if (draftExtra instanceof DraftModel) {
				initialDraft = (DraftModel) draftExtra;
			}
			final String draftPath = intent.getStringExtra("INTENT_DRAFT_PATH");
			if (draftPath != null) {
				draftFile = new File(draftPath);
			}
			applyDraftAspectRatio();
		}
		draftSubmitted = false;
		// Loading and view setup wait for storage permission; without it,
		// onRequestPermissionsResult retries this step after the user answers.
		checkPermissionsAndLoad();
	}

	/**
	 * Takes the aspect ratio stored in the draft that is being reopened.
	 */
	private void applyDraftAspectRatio() {
		if (initialDraft != null) {
			final int ratioIndex = initialDraft.ratioIndex;
			// Index 0 and indexes past the end of the catalog list keep the square default; the
			// entry at the index must be an AspectOperation, or the cast throws.
			if (ratioIndex != 0) {
				final List<Operation> aspectOperations = GradientCatalog.getAspectOperations();
				if (ratioIndex < aspectOperations.size()) {
					aspectRatio = ((AspectOperation) aspectOperations.get(ratioIndex)).getRatio();
				}
			}
		}
	}

	/**
	 * Creates the editing fragments and wires their listeners.
	 */
	protected void initFragments() {
		final FragmentManager fm = getSupportFragmentManager();
		// The listener keeps currentFragment and the dark overlay in step with the back stack; it
		// is added before any panel is shown, so it sees every change.
		fm.addOnBackStackChangedListener(() -> onBackStackChanged(fm));

		baseFragment = new EmptyStateFragment();
		stickerFragment = new TextEditorFragment();
		textFragment = new StickerFragment();
		// Each submission also stamps lastClickTime, which makes onBtnClick ignore the done button
		// for 1.5 seconds.
		stickerFragment.setOnImageSavedListener(this::onStickerSubmitted);
		textFragment.setListener(this::onTextsSubmitted);

		filterFragment = new DefaultGridFragment();
		// The ratio grid reports through onOperationChanged, while the operations grid in
		// stickerPickerFragment reports through onOperationSelected.
		filterFragment.setSelectionListener(this::onOperationChanged);
		stickerPickerFragment = new ClipGridFragment();
		((ThumbnailGridFragment) stickerPickerFragment).setSelectionListener(this::onOperationSelected);

		editFragment = new TrimOverlayFragment();
	}

	/**
	 * Sets up the toolbar for this activity.
	 */
	protected void setupToolbar() {
		// The toolbar is looked up under previewParent, so initViews must set previewParent before
		// calling this.
		toolbar = previewParent.findViewById(R.id.activity_toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		toolbar.setContentInsetsAbsolute(0, 0);

		// A custom title view replaces the action bar title; its right icon is hidden.
		toolbarView = getLayoutInflater().inflate(R.layout.edit_title_layout, new LinearLayout(this), false);
		titleView = toolbarView.findViewById(R.id.edit_title);
		titleView.setVisibility(View.VISIBLE);
		toolbarView.findViewById(R.id.edit_title_icon_right).setVisibility(View.GONE);

		toolbar.addView(toolbarView);
	}

	private void onExitConfirmed(DialogInterface dialog, int which) {
		finish();
	}

	protected boolean canRecord() {
		return true;
	}

	protected void stopRecording() {
		// finishWithResult calls this right before handing the draft to the export activity.
		previewView.requestCapture(false);
	}

	private void setupPreviewLayout() {
		previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself, so the sizing runs on the first layout only; height
				// is copied from width, so a 1080-pixel-wide container becomes 1080 by 1080.
				previewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				ViewGroup.LayoutParams params = previewContainer.getLayoutParams();
				previewHeight = previewWidth = previewContainer.getWidth();
				params.height = previewHeight;
				params.width = previewWidth;

				previewContainer.setLayoutParams(params);
				previewContainer.requestLayout();
				onPreviewSizeFixed();
			}
		});
	}

	/**
	 * Called once the preview container has been made square.
	 */
	protected void onPreviewSizeFixed() {
		AppLog.debugWithTag(TAG, "onPreviewSizeFixed previewWidth:" + previewWidth);
	}

	public void onPreviewSizeChanged() {
		// runOnUiThread runs the relayout at once on the UI thread and posts it from any other
		// thread.
		runOnUiThread(this::updatePreviewLayout);
	}

	protected void onStartPlayback() {
		AppLog.debugWithTag(TAG, "start()");
	}

	protected void pausePlayback() {
		AppLog.debugWithTag(TAG, "pause()");
		// Shows both the play and pause icons and hides the stop icon; any icon can be absent from
		// the layout, hence the null checks.
		if (playIcon != null) {
			playIcon.setVisibility(View.VISIBLE);
		}

		if (pauseIcon != null) {
			pauseIcon.setVisibility(View.VISIBLE);
		}

		if (stopIcon != null) {
			stopIcon.setVisibility(View.GONE);
		}
	}

	protected void onStopPlayback() {
		AppLog.debugWithTag(TAG, "stop()");
		// Leaves only the play icon visible.
		if (playIcon != null) {
			playIcon.setVisibility(View.VISIBLE);
		}

		if (pauseIcon != null) {
			pauseIcon.setVisibility(View.GONE);
		}

		if (stopIcon != null) {
			stopIcon.setVisibility(View.GONE);
		}
	}

	protected boolean isConfirmedExit() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// When the current panel is Selectable and isAvailable returns true, the press only logs
		// and nothing is popped.
		if (currentFragment instanceof Selectable && ((Selectable) currentFragment).isAvailable()) {
			AppLog.debugWithTag(TAG, "fragment has submenu");
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack();
		} else if (!isConfirmedExit()) {
			showExitDialog();
		} else {
			finish();
		}
	}

	public void onBtnClick(View view) {
		// The dark loading overlay also acts as back, so tapping outside a panel closes it.
		final int id = view.getId();
		if (id == R.id.btn_operations) {
			showFragment(stickerPickerFragment, false);
		} else if (id == R.id.btn_ratio) {
			showFragment(filterFragment, false);
		} else if (id == R.id.btn_sticker) {
			// textFragment holds the sticker picker and stickerFragment the text editor
			showTextPicker();
		} else if (id == R.id.btn_text) {
			showStickerPicker();
		} else if (id == R.id.btn_gif) {
			showGifPicker();
		} else if (id == R.id.btn_back) {
			onBackPressed();
		} else if (id == R.id.loading_overlay_dark) {
			onBackPressed();
		} else if (id == R.id.btn_done) {
			// ignore clicks shortly after a sticker or text was added
			if (System.currentTimeMillis() - lastClickTime < 1500L) {
				return;
			}
			onDoneClick();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 102 is the request code finishWithResult uses; only a successful result carrying
		// INTENT_DONE_TO_FINISH closes this activity too, and the same flag is passed back to its
		// caller.
		if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				AppLog.debugWithTag(TAG, "onActivityResult generated doneTask");
				if (data != null && data.getBooleanExtra("INTENT_DONE_TO_FINISH", false)) {
					final Intent result = new Intent();
					result.putExtra("INTENT_DONE_TO_FINISH", true);
					setResult(RESULT_OK, result);
					finish();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void showExitDialog() {
		// Yes finishes the activity through onExitConfirmed; No only dismisses the dialog.
		final MaterialAlertDialogBuilder builder = DialogHelper.createDialog(this, R.string.exit_dialog_title, R.string.exit_dialog_message);
		builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
		builder.setPositiveButton(android.R.string.yes, (dialog, which) -> this.onExitConfirmed(dialog, which));
		builder.show();
	}

	@Override
	public void onSurfaceChanged(boolean success) {
		// The loading overlay is hidden whether the surface change succeeded or not.
		runOnUiThread(this::hideProgress);
	}

	public List<Operation> getOperations() {
		return operations;
	}

	@SuppressLint("ClickableViewAccessibility")
	protected void initViews() {
		// The dark overlay lies behind any open panel; onBackStackChanged toggles it.
		loadingOverlay = findViewById(R.id.loading_overlay_dark);

		previewParent = findViewById(R.id.preview_parent);
		previewContainer = previewParent.findViewById(R.id.preview_layout);

		final ProgressBarView progressBar = findViewById(R.id.progress_bar);
		playIcon = previewContainer.findViewById(R.id.play_icon);
		pauseIcon = previewContainer.findViewById(R.id.pause_icon);
		if (pauseIcon != null) {
			pauseIcon.setVisibility(View.GONE);
		}
		stopIcon = previewContainer.findViewById(R.id.stop_icon);
		overlayStart = findViewById(R.id.overlay_start);
		overlayEnd = findViewById(R.id.overlay_end);
		// The handle width is known only after layout, so it is read once there and the listener
		// removes itself.
		overlayStart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				setOverlayWidth(overlayStart.getWidth());
				overlayStart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		// The start handle scales and rotates the selected overlay; the end handle deletes it.
		overlayStart.setOnTouchListener((touchedView, event) -> onLeftOverlayTouch(touchedView, event));
		overlayEnd.setOnTouchListener((touchedView, event) -> onRightOverlayTouch(touchedView, event));

		// setupToolbar, setupPreviewLayout and addPreviewView rely on previewParent and
		// previewContainer, which are found above.
		setupToolbar();

		setupPreviewLayout();

		addPreviewView();

		setupBannerAd();
	}

	public float getAspectRatio() {
		return aspectRatio;
	}

	protected void addPreviewView() {
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		// Index 0 makes the GL view the first child, so it is drawn beneath the icons already in
		// the container.
		previewContainer.addView(previewView, 0, layoutParams);
		previewView.setWhRatio(aspectRatio);
	}

	private void setupBannerAd() {
		int sWidth = BaseApp.getScreenWidthOf(this);
		int sHeight = BaseApp.getScreenHeightOf(this);
		AppLog.debugWithTag(TAG, "sWidth:" + sWidth + " sHeight:" + sHeight);

		// The banner appears only on tall screens: 1080x2160 gives 2.0 and shows it, while
		// 1080x1920 gives about 1.78 and does not; bannerHelper then stays null, which onDestroy
		// checks.
		if ((sHeight * 1.0f / sWidth) >= 2.0f) {
			ViewGroup viewGroup = findViewById(R.id.banner_ad);
			viewGroup.setVisibility(View.VISIBLE);
			bannerHelper = new BannerAd(this, viewGroup);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppLog.debugWithTag(TAG, "onStart()");
		onStartPlayback();
	}

	@Override
	protected void onResume() {
		AppLog.debugWithTag(TAG, "onResume()");
		super.onResume();
		if (previewView != null) {
			previewView.onResume();
		}
		// Clearing generated allows another export after coming back from the export activity.
		generated = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLog.debugWithTag(TAG, "onPause()");
		if (previewView != null) {
			previewView.onPause();
		}
	}

	@Override
	protected void onStop() {
		AppLog.debugWithTag(TAG, "onStop()");
		onStopPlayback();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (bannerHelper != null) {
			bannerHelper.destroy();
		}
		AppLog.debugWithTag(TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		AppLog.debugWithTag(TAG, "trimMemoryLevel:" + level);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// On grant the whole load sequence is retried; otherwise the result goes to the superclass
		// and nothing loads.
		if (PermissionUtils.hasStoragePermission(this)) {
			checkPermissionsAndLoad();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void onProgressChanged(int progress) {
	}

	@Override
	public void onSurfaceCreated() {
	}

	@Override
	public void onFirstFrame() {
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onRecordStatus(int status) {
	}

	@Override
	public void onOverlayRemoved(TransformImageView image) {
	}

	@Override
	public void onOverlaySelected(TransformImageView imageView) {
		// Selection changes views, so it is posted to the UI thread.
		runOnUiThread(() -> applyOverlaySelection(imageView));
	}

	@Override
	public void onOverlayUpdated(TransformImageView imageView) {
		updateOverlayAsync(imageView);
	}

	@Override
	public void onImageCaptured(Bitmap bitmap) {
		runOnUiThread(() -> saveThumbnail(bitmap));
	}

	protected void loadOperations(Intent intent) {
		// Starts with the first catalog entry; an empty list would make get(0) throw.
		operations = GradientCatalog.getOperationList(false, false);
		currentOperation = operations.get(0);
		hasInitialOperation = true;
	}

	protected void setOverlayWidth(int width) {
		overlayWidth = width;
		// Moving the handles to x = -3000 hides them off-screen; their visibility is never
		// changed.
		overlayStart.setX(-3000);
		overlayEnd.setX(-3000);
	}

	public void onTextsAdded(String[] imagePaths) {
	}

	protected void saveThumbnail(final Bitmap bitmap) {
		// onImageCaptured posts this to the UI thread, so it writes outputParams and draftFile
		// on the same thread as fillDraft. buildDraft fills and returns the existing outputParams
		// rather than a new object.
		outputParams = buildDraft();
		// A reopened draft keeps its id and name.
		if (initialDraft != null) {
			outputParams.draftId = initialDraft.draftId;
			outputParams.draftName = initialDraft.draftName;
		}

		// Without an existing draft file, DraftUtils supplies a new file and id that override any
		// id copied above; the name becomes draft- plus the id, for example draft-7 for id 7.
		if (draftFile == null || !draftFile.exists()) {
			final Pair pair = DraftUtils.nextDraftFile("video-collage-");
			this.draftFile = (File) pair.first;
			outputParams.draftId = (Integer) pair.second;
			outputParams.draftName = "draft-" + outputParams.draftId;
		}

		// The thumbnail is written next to the draft file at 0.6 scale. If writing fails,
		// thumbnailPath keeps its previous value.
		final File thumbnailFile = new File(draftFile.getParentFile(), "thumb.png");
		try {
			final String filepath = thumbnailFile.getAbsolutePath();
			BitmapIO.writeBitmap(BitmapProcessor.scaleBitmap(bitmap, 0.6f, true, true), filepath);
			outputParams.thumbnailPath = Uri.fromFile(thumbnailFile).toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void submitDraft() {
		// Does nothing until saveThumbnail has produced outputParams, and only the first call
		// after onCreate gets through.
		if (outputParams == null || draftSubmitted) {
			return;
		}

		draftSubmitted = true;

		// Sets the ratio grid back to the reopened draft's ratio index.
		if (filterFragment != null && initialDraft != null) {
			filterFragment.setSelectedIndex(initialDraft.ratioIndex);
		}
	}

	protected void showTextDialog(int textCount) {
		pausePlayback();
		// The same arguments Bundle is reused and overwritten on each call.
		Bundle bundle = textFragment.getArguments();
		if (bundle == null) {
			textFragment.setArguments(bundle = new Bundle());
		}
		// Example: with 3 texts already added, the picker allows 7 more.
		bundle.putInt("MAX_STICKER_COUNT", 10 - textCount);
		showFragment(textFragment, true);
	}

	protected void popAllFragments() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Pops down to a single entry: with 3 entries two are popped and the bottom one stays;
		// with one entry or none the loop does nothing.
		for (int i = fragmentManager.getBackStackEntryCount() - 1; i > 0; i--) {
			fragmentManager.popBackStackImmediate();
		}
	}

	private void onBackStackChanged(FragmentManager fragmentManager) {
		AppLog.debugWithTag(TAG, "onBackStackChanged() count:" + fragmentManager.getBackStackEntryCount());

		// Computed before currentFragment is updated, so it tells whether the panel just left was
		// a StickerFragment or a TextEditorFragment.
		boolean hasSticker = (currentFragment instanceof StickerFragment
				|| currentFragment instanceof TextEditorFragment);

		final int count = fragmentManager.getBackStackEntryCount();
		if (count > 0) {
			// showFragment names each back-stack entry after the tag of the fragment it adds, so
			// the entry name finds that fragment.
			currentFragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
		} else {
			currentFragment = null;
		}

		// Returning to the base panel from a sticker or text panel keeps the overlay selection;
		// returning from any other panel drops it. An empty stack leaves currentFragment null, so
		// the dark overlay shows.
		if (currentFragment == baseFragment) {
			loadingOverlay.setVisibility(View.GONE);
			if (!hasSticker) {
				resetOverlays();
			}
		} else {
			loadingOverlay.setVisibility(View.VISIBLE);
		}
	}

	public void applyOperation() {
		previewView.setOperation(currentOperation);
	}

	protected boolean resetOverlays() {
		// Always returns false; hasSelection is cleared even when a null view skips hiding the
		// handles, deselecting and rendering.
		hasSelection = false;
		if (overlayStart != null && overlayEnd != null && previewView != null) {
			overlayStart.setX(-3000);
			overlayEnd.setX(-3000);
			previewView.deselect();
			renderPreview();
		}
		return false;
	}

	private void showLoadingView() {
		if (findViewById(R.id.loading_overlay).getVisibility() == View.GONE) {
			findViewById(R.id.loading_overlay).setVisibility(View.VISIBLE);
		}
	}

	public void onBtnClickLoading() {
	}

	private void hideLoadingView() {
		if (findViewById(R.id.loading_overlay).getVisibility() == View.VISIBLE) {
			findViewById(R.id.loading_overlay).setVisibility(View.GONE);
		}
	}

	private boolean onLeftOverlayTouch(View view, MotionEvent event) {
		return handleOverlayTouch(event);
	}

	private boolean onRightOverlayTouch(View v, MotionEvent event) {
		return handleOverlayRelease(event);
	}

	@Override
	public void showProgress() {
		runOnUiThread(this::showLoadingView);
	}

	@Override
	public void hideProgress() {
		runOnUiThread(this::hideLoadingView);
	}

	public void showGifPicker() {
		// The dialog is built once with a dark theme, a g rating, a confirmation screen and five
		// content types, then reused; the selection listener is replaced on every show.
		if (gifDialog == null) {
			GPHSettings gifSettings = new GPHSettings();
			gifSettings.setTheme(GPHTheme.Dark);
			GPHContentType[] typesToShow2 = new GPHContentType[]{GPHContentType.recents, GPHContentType.emoji,
					GPHContentType.sticker, GPHContentType.text, GPHContentType.gif};
			gifSettings.setMediaTypeConfig(typesToShow2);
			gifSettings.setShowConfirmationScreen(true);
			gifSettings.setRating(RatingType.g);
			gifDialog = GiphyDialogFragment.Companion.newInstance(gifSettings);
		}
		gifDialog.setGifSelectionListener(new GiphyDialogFragment.GifSelectionListener() {
			@Override
			public void onDismissed() {
			}

			@Override
			public void didSearchTerm(String s) {

			}
		});
		try {
			final FragmentManager fm = getSupportFragmentManager();
			gifDialog.show(fm, "gify_dialog");
			// Pending transactions are executed so the dialog shows now; any exception is printed
			// and reported rather than thrown.
			fm.executePendingTransactions();
		} catch (Exception e) {
			e.printStackTrace();
			logError(e);
		}
	}

	public void showTextPicker() {
		// getTextItems returns null in this class, so it must be overridden to return a list
		// before this picker is used.
		showTextDialog(getTextItems().size());
	}

	public void showStickerPicker() {
		pausePlayback();
		showFragment(stickerFragment, true);
	}

	public void onStickerAdded(String path) {
	}

	/**
	 * Adds the fragment to the back stack, removing an existing instance with the same tag first.
	 *
	 * @param fragment the new fragment.
	 * @param overlay  true to add it to the overlay container; otherwise it goes to the fragment
	 *                 container and replaces the currently shown panel.
	 */
	public void showFragment(Fragment fragment, boolean overlay) {
		// A null fragment, one already added or the current one is ignored, so repeated taps do
		// nothing.
		if (fragment == null || fragment.isAdded() || (currentFragment == fragment)) {
			return;
		}

		try {
			final String destKey = fragment.getClass().getName();
			final FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction trans = fm.beginTransaction();

			// An instance already under this tag is removed in its own committed transaction
			// before the new one is added, so the tag maps to one fragment.
			Fragment existingFragment = fm.findFragmentByTag(destKey);
			if (existingFragment != null) {
				trans.remove(existingFragment);
				trans.commit();
				trans = fm.beginTransaction();
			}

			if (overlay) {
				trans.add(R.id.overlay_container, fragment, destKey);
			} else {
				// A container panel replaces whichever panel is above the base; the pop is queued
				// first, so it runs before the add when pending transactions execute.
				if (currentFragment != baseFragment) {
					fm.popBackStack();
				}

				trans.add(R.id.fragment_container, fragment, destKey);
				if (fragment != baseFragment) {
					trans.hide(baseFragment);
				}
			}

			trans.addToBackStack(destKey);
			// Because pending transactions run at once, the back-stack listener has already
			// updated currentFragment when this returns.
			trans.commitAllowingStateLoss();
			fm.executePendingTransactions();
		} catch (Exception e) {
			e.printStackTrace();
			logError(e);
		}
	}

	public double getVideoFramerate() {
		return 0.0d;
	}

	public void addTextOverlay(String textOverlay) {
		// A null text is ignored; otherwise it goes to onTextsAdded as a one-element array.
		if (textOverlay != null) {
			onTextsAdded(new String[]{textOverlay});
		}
	}

	public List<GifAwareSource> getTextItems() {
		return null;
	}

	public List<OpacitySource> getStickerItems() {
		return null;
	}

	public TransformImageView getSelectedOverlay() {
		return selectedItem;
	}

	public void renderPreview() {
		previewView.requestRender();
	}

	private void onOperationSelected(int selectedIndex, Operation operation) {
		// A null selection is ignored; otherwise the preview switches to the chosen operation at
		// once.
		if (operation == null) {
			return;
		}
		this.currentOperation = operation;
		applyOperation();
	}

	protected void onOperationChanged(int index, Operation operation) {
		// Only aspect entries change the preview; any other operation from the ratio grid is
		// ignored.
		if (operation instanceof AspectOperation) {
			aspectRatio = ((AspectOperation) operation).getRatio();
			onPreviewSizeChanged();
		}
	}

	private void onStickerSubmitted(String param, String result) {
		onStickerAdded(param);
		lastClickTime = System.currentTimeMillis();
	}

	private void onTextsSubmitted(String[] caption) {
		onTextsAdded(caption);
		lastClickTime = System.currentTimeMillis();
	}

	/**
	 * Positions the overlay handles for the given item on the UI thread.
	 */
	private void updateOverlayAsync(final TransformImageView overlay) {
		runOnUiThread(() -> layoutOverlays(overlay));
	}

	private void layoutOverlays(final TransformImageView overlay) {
		// With no selection, or a null overlay, both handles are parked off-screen.
		if (!hasSelection || overlay == null) {
			overlayStart.setX(-3000);
			overlayEnd.setX(-3000);
			return;
		}

		selectedItem = overlay;

		// Translation is measured from the preview centre, so half the preview size is added
		// below.
		float xBase = overlay.getTranslateX();
		float yBase = overlay.getTranslateY();

		float overlayW = overlay.getFrameWidth() * overlay.getZoomScale();
		float overlayH = overlay.getFrameHeight() * overlay.getZoomScale();
		float horizontalOverlayW2 = overlayW * overlayW / 4.0f;
		float verticalOverlayH2 = overlayH * overlayH / 4.0f;
		// Half the diagonal of the zoomed frame: for 200 by 100 at zoom 1 it is sqrt(10000 +
		// 2500), about 111.8.
		double centerDistance = Math.sqrt(horizontalOverlayW2 + verticalOverlayH2);
		// Angle from the centre to the +x,+y corner, plus the overlay angle: unrotated 200 by 100
		// gives about 0.464 rad, so dx is 100 and dy is 50 and the start handle sits on that
		// corner.
		double startEdgeA = Math.atan2(overlayH, overlayW);
		double startA = overlay.getAngle() + startEdgeA;
		float dxA = (float) (centerDistance * Math.cos(startA));
		float dyA = (float) (centerDistance * Math.sin(startA));
		int handleW = overlayWidth;
		// Half the handle width is subtracted to centre the handle on the corner; the halves use
		// integer division, and y gets no offset.
		int startspot = (int) (previewOffsetX + xBase + previewView.getWidth() / 2 - handleW / 2 + dxA);
		int startspoty = (int) (0 + yBase + previewView.getHeight() / 2 - handleW / 2 + dyA);
		overlayStart.setX(startspot);
		overlayStart.setY(startspoty);

		// The opposite corner, atan2(-h, -w): for the same frame dx is -100 and dy is -50.
		float endEdgeA = (float) Math.atan2(-overlayH, -overlayW);
		double endA = overlay.getAngle() + endEdgeA;
		float dxB = (float) (centerDistance * Math.cos(endA));
		float dyB = (float) (centerDistance * Math.sin(endA));
		int endspotx = (int) (previewOffsetX + xBase + previewView.getWidth() / 2 - handleW / 2 + dxB);
		int endspoty = (int) (0 + yBase + previewView.getHeight() / 2 - handleW / 2 + dyB);
		overlayEnd.setX(endspotx);
		overlayEnd.setY(endspoty);
	}

	protected boolean isVideoValid() {
		return true;
	}

	private void showInvalidVideoDialog() {
		final MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme);
		alertDialog.setTitle("Not Valid Video File");
		alertDialog.setMessage("We cannot find a video stream in your selected video file");
		alertDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> onInvalidFileDismissed(dialog, which));
		alertDialog.show();
	}

	private void onInvalidFileDismissed(DialogInterface dialog, int which) {
		finish();
	}

	private void applyOverlaySelection(TransformImageView view) {
		// Only stickers and texts (OpacitySource or GifAwareSource) get handles and the edit
		// panel; any other selection hides the handles and pops the panels when the edit panel is
		// current.
		if (view instanceof OpacitySource || view instanceof GifAwareSource) {
			hasSelection = true;
			updateOverlayAsync(view);
			selectedItem = view;

			// The panel opens only when it is neither current nor added; updateIfAdded receives
			// the same flag.
			boolean showDialog = (currentFragment != editFragment
					&& !editFragment.isAdded());
			TrimOverlayFragment.updateIfAdded(editFragment, view, showDialog);
			if (showDialog) {
				showFragment(editFragment, false);
			}
		} else {
			overlayStart.setX(-3000);
			overlayEnd.setX(-3000);
			hasSelection = false;

			if (currentFragment == editFragment) {
				popAllFragments();
			}
		}
	}

	protected void fillDraft() {
		final float ratio = previewAspectRatio();
		// The output size comes from the saved size preference, default 720, scaled to the preview
		// ratio.
		final Point videoSize = VideoUtils.getScaledSize(AppPreferences.getCurrent().getString("PREF_OUTPUT_VIDEO_SIZE", "720"), ratio);

		// outputParams must already be non-null; this fills it in place.
		outputParams.ratioIndex = filterFragment.getSelectedIndex();
		outputParams.videoWidth = videoSize.x;
		outputParams.videoHeight = videoSize.y;

		List<GifAwareSource> textOverlays = getTextItems();
		//reset old values
		outputParams.imageOverlays = null;
		// Both lists are reset first, so a fill with no texts leaves null rather than older
		// entries; items are split by isGif, so one list can be empty while the other is not.
		outputParams.gifOverlays = null;
		if (textOverlays != null && textOverlays.size() > 0) {
			final List<ImageOverlay> imageOverlays = new ArrayList<>();
			final List<ImageOverlay> gifOverlays = new ArrayList<>();
			for (GifAwareSource item : textOverlays) {
				if (item.isGif()) {
					gifOverlays.add(new ImageOverlay(item));
				} else {
					imageOverlays.add(new ImageOverlay(item));
				}
			}

			outputParams.imageOverlays = imageOverlays;
			outputParams.gifOverlays = gifOverlays;
		}

		List<OpacitySource> opacitySources = getStickerItems();
		//reset old values
		outputParams.opacityOverlays = null;
		if (opacitySources != null && opacitySources.size() > 0) {
			final List<ImageOverlay> imageOverlays = new ArrayList<>();
			for (TransformImageView item : opacitySources) {
				imageOverlays.add(new ImageOverlay(item));
			}
			outputParams.opacityOverlays = imageOverlays;
		}
	}

	public DraftModel buildDraft() {
		fillDraft();
		return outputParams;
	}

	public void finishWithResult(Intent intent) {
		AppLog.debugWithTag(TAG, " isGenerated:" + generated);

		// A repeated call before the next onResume returns here, so only one export activity
		// starts.
		if (generated) {
			return;
		}

		generated = true;
		fillDraft();

		intent.putExtra("INTENT_PARAMS", outputParams);
		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			// Notification 123 is cancelled before the export starts.
			manager.cancel(123);
		}

		stopRecording();
		// Request code 102 is the one onActivityResult checks.
		startActivityForResult(intent, 102);
	}

	protected boolean handleOverlayRelease(MotionEvent event) {
		// Any touch event on the end handle removes the selected item and clears the reference, so
		// later events of the same gesture do nothing; a PhotoOverlay goes through
		// removeStickerOverlay and a StickerOverlay through removeTextOverlay.
		final TransformImageView selectedItem = this.selectedItem;
		if (selectedItem != null) {
			if (selectedItem instanceof PhotoOverlay) {
				previewView.removeStickerOverlay(selectedItem);
			} else if (selectedItem instanceof StickerOverlay) {
				previewView.removeTextOverlay(selectedItem);
			}
			this.selectedItem = null;
		}

		return true;
	}

	private boolean handleOverlayTouch(MotionEvent event) {
		final int action = event.getAction();
		if (selectedItem != null) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					previewView.getLocationOnScreen(locationOnScreen);
					float xAbs = event.getRawX() - locationOnScreen[0];
					float yAbs = event.getRawY() - locationOnScreen[1];
					// The pivot is the overlay centre in preview coordinates; the touch offset
					// from it sets the reference distance and direction.
					pivotX = selectedItem.getTranslateX() + previewView.getWidth() / 2;
					pivotY = selectedItem.getTranslateY() + previewView.getHeight() / 2;
					startDx = xAbs - pivotX;
					startDy = yAbs - pivotY;
					scale = selectedItem.getZoomScale();
					initialDistance = (float) Math.sqrt(startDx * startDx + startDy * startDy);
					initialRotation = selectedItem.getAngle();
					break;
				case MotionEvent.ACTION_MOVE:
					float x = event.getRawX() - locationOnScreen[0];
					float y = event.getRawY() - locationOnScreen[1];
					float currentDistance = (float) Math.sqrt((x - pivotX) * (x - pivotX) + (y - pivotY) * (y - pivotY));
					// Scale is relative to the gesture start: from zoom 1.5 at distance 100,
					// moving to 180 gives 1.8, so zoom 2.7. Touching exactly at the pivot makes
					// initialDistance 0, and the result is then Infinity or NaN, which fails the
					// check below.
					float newScale = currentDistance / initialDistance;
					final float minScale = 3.0f;
					// The value named minScale acts as an upper bound: at distance 220 the product
					// would be 3.3, so neither zoom nor angle changes on that move.
					if (newScale * scale < minScale) {
						selectedItem.setZoomScale(scale * newScale);
						// Rotation follows the finger only when hasInitialOperation is set.
						if (hasInitialOperation) {
							final float angle = (float) angleDelta(startDx, startDy, (x - pivotX), (y - pivotY));
							float newAngle = angle + initialRotation;
							// snap to multiples of 90 degrees
							double mod = newAngle % (Math.PI / 2);
							// Example: newAngle 1.60 leaves a remainder of about 0.029, within
							// 0.08, so part is 1 and the angle snaps to pi/2; % keeps the sign of
							// newAngle, so an angle just short of a multiple, such as 1.55, stays
							// as it is.
							if (Math.abs(mod) <= 0.08d) {
								int part = (int) (newAngle / (Math.PI / 2));
								newAngle = (float) (Math.PI * part / 2.0f);
							}
							selectedItem.setAngle(newAngle);
						}
						renderPreview();
					}
					break;
			}
		}
		return true;
	}

	/**
	 * Signed angle from the first vector to the second, not wrapped, so it lies in (-2pi, 2pi);
	 * from (1, 0) to (0, 1) it is pi/2.
	 */
	private static double angleDelta(float px1, float py1, float px2, float py2) {
		double theta1 = Math.atan2(py2, px2);
		double theta2 = Math.atan2(py1, px1);
		return theta1 - theta2;
	}

	private void updatePreviewLayout() {
		final BaseEditorGLSV previewView = this.previewView;
		previewView.setWhRatio(aspectRatio);
		GradientCatalog.applyRatio(previewContainer, aspectRatio, previewView);

		final int width = previewView.getLayoutParams().width;
		// Example: a 1080-pixel screen and an 810-pixel preview give an offset of 135.
		final int offsetX = (BaseApp.getScreenWidthOf(this) - width) / 2;
		previewOffsetX = offsetX; //total pixel offset from left

		// Overlay rotation is enabled only when the ratio is exactly 1.
		previewView.setEnableOverlayRotate(1.0f == aspectRatio);
		previewView.requestRender();
	}

	public int getVideoLength() {
		return 0;
	}

	protected void logError(Exception e) {
		// logBuilder is never reset, so each report carries every earlier message from this
		// activity.
		logBuilder.append(" Message:").append(e.getMessage());
		CrashReporter.logMessage(logBuilder.toString());
		CrashReporter.reportException(e);
	}

	private void checkPermissionsAndLoad() {
		if (PermissionUtils.hasStoragePermission(this)) {
			// Operations load before the validity check; an invalid video skips fragment and view
			// setup and goes to onLoadFailed.
			loadOperations(getIntent());
			if (isVideoValid()) {
				initFragments();
				initViews();
			} else {
				onLoadFailed(new Exception("Input Video is not Valid."));
			}
		} else {
			PermissionUtils.requestStoragePermission(this, true);
		}
	}

	protected void onLoadFailed(Exception e) {
		final boolean writePermissionGranted = PermissionUtils.hasStoragePermission(this);
		logBuilder.append(" isWritePermissionGranted:").append(writePermissionGranted);
		logError(e);

		// OK in that dialog finishes the activity.
		runOnUiThread(this::showInvalidVideoDialog);
	}

	private void showResolutionDialog() {
		if (resolutionDialog == null) {
			resolutionDialog = new VideoResoDialog();
		}

		// A dialog already shown is left alone; otherwise its reused arguments are refreshed with
		// length, ratio, frame rate and the size flag before showing.
		if (!resolutionDialog.isAdded()) {
			try {
				Bundle args = resolutionDialog.getArguments();
				if (args == null) {
					args = new Bundle();
					resolutionDialog.setArguments(args);
				}
				args.putInt("BUNDLE_VIDEO_LENGTH", getVideoLength());
				args.putFloat("BUNDLE_VIDEO_RESO_RATIO", previewAspectRatio());
				args.putDouble("BUNDLE_VIDEO_FRAMERATE", getVideoFramerate());
				args.putBoolean("BUNDLE_SHOW_VIDEO_SIZE", isShowVideoSize());
				final FragmentManager fm = getSupportFragmentManager();
				resolutionDialog.show(fm, "videoResoDialog");
				fm.executePendingTransactions();
			} catch (Exception e) {
				e.printStackTrace();
				CrashReporter.reportException(e);
			}
		}
	}

	public boolean isShowVideoSize() {
		return true;
	}

	protected void onDoneClick() {
		// canRecord is always true in this class.
		if (!canRecord()) {
			return;
		}

		// With the preference on (default true) the resolution dialog is shown; otherwise export
		// starts directly.
		final boolean askForResolution = AppPreferences.getCurrent().getBoolean("PREF_ALWAYS_ASK_RESO", true);
		if (askForResolution) {
			showResolutionDialog();
		} else {
			finishWithResult(null);
		}
	}

}
