/*
 * Runs a collage editor screen in which a GL collage view holds a grid of cells filled with
 * photos, videos or GIFs, together with a music track, a background, border settings and a play
 * mode. Toolbar buttons open the settings fragments or start the picker activities. Their results
 * come back through onActivityResult, keyed by the request-code constants, and go into collageView
 * or into the music track. fillDraft writes the collage state into a CollageDraft, and submitDraft
 * restores it from the initial draft only while draftSubmitted is false. Recording needs every
 * cell filled and at least one video, so an all-photo collage first has its first cell converted
 * to a video, which then finishes the activity.
 */
package app.collage.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import collage.draft.model.CollageDraft;
import app.collage.fragment.BorderSettingsFragment;
import app.collage.fragment.CollageMusicFragment;
import app.collage.fragment.CollagePartFragment;
import app.collage.fragment.CollageTrimFragment;
import app.collage.fragment.ModeFragment;
import app.collage.fragment.MusicTrackFragment;
import app.collage.fragment.PlaylistController;
import app.collage.fragment.PreviewFragment;
import app.collage.gl.BaseCollageGLSV;
import app.collage.gl.BaseEditorGLSV;
import app.collage.ui.BaseVideoUiActivity;
import app.collage.ui2.LayoutIds;
import app.collage.ui2.ResourceIds;
import app.collage.ui2.ViewIds;
import app.editor.overlay2.preview.GlPreviewView;
import app.editor.overlay2.widget.item.ClipItem;
import app.editor.overlay2.widget.item.MixedItem;
import app.base2.ActivityRefs;
import app.base2.AppPreferences;
import app.gradient.view.CropHandles;
import app.log.AppLog;
import c.h.a.d.media.AudioModel;
import app.base.service.draft.DraftModel;
import app.media.model.ImageModel;
import c.h.a.d.r.shader.GifAwareSource;
import c.h.a.d.r.shader.OpacitySource;
import app.media.util.PhotoToVideoUtils;
import app.media.util3.DraftUtils;
import app.media.util3.MediaProbe;
import app.motion.easing.SplitPatternBase;
import app.overlay.OverlayRegion;
import app.render.ViewPortProvider;
import app.collage.operation.Operation;
import com.media.editor.core.gl.operation.aspect.AspectOperation;
import app.collage.operation.effect.blur.BlurOperation;
import com.app.media.camera.effects.motion.layout.OverlayLayout;
import app.render.ui.TransformImageView;
import app.ui.dialog.MessageDialog;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.FileUtils;
import app.util.FormatUtils;
import app.util2.CrashReporter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.android.jni.VideoCodec;
import media.ffplayer.PlaybackManager;

import java.util.ArrayList;
import java.util.List;

public class BaseCollageActivity
   extends BaseVideoUiActivity
   implements PlaybackListener, ItemSelectListener {
	/**
	 * Current background; null means no background source, which fillDraft stores as type 1 with
	 * the fragment's colour.
	 */
	private BlurOperation backgroundSource;

	private MusicTrackFragment musicTrackFragment;

	protected CollageMusicFragment audioFragment;

	/**
	 * One entry per collage cell, sized in loadOperations and handed to collageView in
	 * addPreviewView.
	 */
	protected Uri[] partUris;
    
    protected int collageType;

	private CollagePartFragment overlayFragment;

	private PreviewFragment previewFragment;

	private CollageTrimFragment backgroundFragment;

	private BorderSettingsFragment borderFragment;

	protected final static String TAG = "BaseCollageActivity";

	/**
	 * VIDEO, PHOTO, GIF and MIX are the request codes of the matching pick methods, and
	 * onActivityResult dispatches on them.
	 */
	protected final static int VIDEO = 1001;

	protected final static int PHOTO = 1002;

	protected final static int GIF = 1003;

	protected final static int MIX = 1004;

	/**
	 * Request code for picking one photo to use as a blurred background, used by pickPhotoRequest.
	 */
	private final static int FOR_BACKGROUND = 100;

	private final static int MUSIC = 101;
	private final static int RENDER_REQUEST_CODE = 1006;

	private Handler handler;

	protected int templateIndex;

	private ModeFragment modeFragment;

	private Runnable pendingRunnable;

	protected PlaybackManager playerManager;

	protected GlPreviewView collageView;

	protected PlaylistController layoutListFragment;

	private CropHandles previewController;

	/**
	 * Border width saved by stopRecording while the view draws with width 0.
	 */
	private float savedBorderWidth;

	/**
	 * Cell regions built by collageView.buildRegions in canRecord and buildDraft, then read by
	 * fillDraft as draft.videoParts.
	 */
	private ArrayList<OverlayRegion> clips;

	/**
	 * Created empty in initFragments and never null after that, because getMusicDuration and
	 * fillDraft dereference it without a check.
	 */
	private AudioModel musicTrack;
	private View controlsView;

	private void updateTimeLabel() {
		titleView.setText(FormatUtils.formatTime(getVideoLength()));
	}

	private void onExitConfirmed(DialogInterface dialog, int which) {
		finish();
	}

	private void onDiscardAndExit(DialogInterface dialog, int which) {
		stopRecording();
		finish();
	}

	/**
	 * applyClipAnalysis shows dialogs and changes views, so the conversion callback moves it onto
	 * the UI thread.
	 */
	private void postClipAnalysis(ImageModel image, OverlayRegion overlay, int durationSeconds) {
		runOnUiThread(() -> applyClipAnalysis( image, overlay, durationSeconds));
	}

	private void updateViewPort() {
		// The viewport rectangle comes from the view's ViewPortProvider side, and the crop handles
		// are laid out inside it using the view's size and the preview's horizontal offset.
		RectF r	= ((ViewPortProvider) this.collageView).getViewPort();
		previewController.layoutHandles(r, this.collageView.getWidth(), this.collageView.getHeight(), previewOffsetX);
	}

	private void refreshPreview() {
		updateTimeLabel();
		playerManager.addOverlayButtons(previewContainer, previewOffsetX);
	}

	/**
	 * Finishes the photo-to-video step that canRecord starts. A mediaType still equal to 0 counts
	 * as a failed conversion and only shows a dialog. Otherwise the region is pointed at the
	 * converted clip, running from 0 to durationSeconds seconds, and the activity finishes with
	 * the generator intent.
	 */
	private void applyClipAnalysis(ImageModel image, OverlayRegion overlay, int durationSeconds) {
		hideProgress();
		
		if(image.mediaType == 0) {
			MessageDialog dialog = new MessageDialog(this, getString(ResourceIds.dialogTitle), getString(ResourceIds.conversionFailedMessage), getString(android.R.string.ok));
			dialog.show();
		} else {
			overlay.setUri(image.uri);
			overlay.setVideo(true);
			overlay.setStartTimeMs(0);
			overlay.setEndTimeMs(1000 * durationSeconds);
			finishWithResult(null);
		}
	}

	private void stopControllerAnim() {
		previewController.hideHandles();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Defaults to 1 when the starting intent has no collage type extra.
        collageType = this.getIntent().getIntExtra("INTENT_COLLAGE_TYPE", 1);
		playerManager = new PlaybackManager(this);
		// Registering as a lifecycle observer lets the playback manager follow this activity's
		// lifecycle events.
		getLifecycle().addObserver(playerManager);
		handler = new Handler();
        outputParams = new CollageDraft();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Undoes what onPause does: the preview, toolbar and controls are set back to full opacity,
	 * and then the time label and overlay buttons are rebuilt. Each alpha is written only if it
	 * differs from 1.
	 */
	private void resetPreview() {
		if(previewContainer.getAlpha() != 1f)
			previewContainer.setAlpha(1);
		if(toolbarView.getAlpha() != 1)
			toolbarView.setAlpha(1);
		if(controlsView.getAlpha() != 1)
			controlsView.setAlpha(1);
		updateTimeLabel();

		if(playerManager != null) {
			playerManager.addOverlayButtons(previewContainer, previewOffsetX);
			playerManager.requestOverlayUpdate();
		}
	}

	private void hideCollageOverlay() {
		collageView.hideOverlay();
	}

	private void refreshPreviewOnThread() {
		runOnUiThread(() -> refreshPreview());
	}

	/**
	 * Runs on the background thread started by saveThumbnail. Any failure is printed and sent to
	 * the crash reporter, so a failed save never reaches the caller.
	 */
	private void saveProjectFile(CollageDraft draft) {
		try {
			DraftUtils.saveDraft(draft, draftFile);
		} catch(Exception e) {
			e.printStackTrace();
			CrashReporter.reportException(e);
		}
	}

	@Override
	public void onSurfaceChanged(boolean success) {
		// resetPreview touches views, so it is posted to the UI thread. Draft restoration, the
		// background and handing the surface to the player run right away in this callback.
		runOnUiThread(() -> resetPreview());
		submitDraft();
		collageView.setBackground(backgroundSource, backgroundFragment.getSelectedColor());
		playerManager.onSurfaceCreated(collageView);
		super.onSurfaceChanged(success);
	}

	public void setBackground(Operation operation) {
		// The cast makes this setter accept only BlurOperation instances. The colour argument
		// passed to the view is always 0 here.
		backgroundSource = (BlurOperation)operation;
		collageView.setBackground(backgroundSource, 0);
	}

	@Override
	protected boolean canRecord() {
		// Recording is refused while any cell is empty; the user only sees a dialog.
		if(this.collageView.getNumOfEmpty() > 0) {
			MessageDialog dialog = new MessageDialog(this, getString(ResourceIds.dialogTitle), getString(ResourceIds.fillAllSlotsMessage), getString(android.R.string.ok));
			dialog.show();
			return false;
		}
		clips = (ArrayList<OverlayRegion>)collageView.buildRegions();
		// With no video in any cell, the first region's photo is converted into a clip. Its length
		// is the music length in whole seconds, but at least 3. With no music, getMusicDuration is
		// 0, so 0 / 1000 gives 0 and max gives 3 seconds. Returning false stops recording for now,
		// and the conversion callback finishes the activity instead.
		if(collageView.getNumOfVideo() == 0) {
			OverlayRegion overlay = clips.get(0);
			ImageModel image = new ImageModel();
			image.uri = overlay.getUri();
			image.mediaType = 0;
			int seconds = Math.max((int)(getMusicDuration() / 1000L), 3);
			// The id hashes the seconds written in front of the uri string, so the same photo
			// converted at two lengths gets two different ids.
			image.id = (seconds + image.uri.toString()).hashCode();
			showProgress();
			// The seconds go in as durationSeconds, so applyClipAnalysis sets the end
			// time to 1000 × seconds, e.g. 7 becomes 7000.
			PhotoToVideoUtils.convertAsync(image, seconds, () -> postClipAnalysis(image, overlay, seconds));
			return false;
		} else {
			return true;
		}
	}

	public void applyBorderRadius(float value) {
		collageView.setBorderRadius(value);
		collageView.requestRender();
	}

	public void applyBorderWidth(float value) {
		collageView.setBorderWidth(value);
		collageView.requestRender();
	}

	/**
	 * After any operation change the frame is redrawn, and the overlay buttons are laid out again
	 * if a player exists.
	 */
	public void onOverlayUpdated(int layer, Operation operation) {
		collageView.requestRender();
		if(playerManager != null) {
			playerManager.layoutOverlays(previewOffsetX);
			playerManager.requestOverlayUpdate();
		}
	}

	public void addMusic(Uri uri) {
		AppLog.debugWithTag("BaseCollageActivity", "onMusicAdd()");
		// The current track is cleared before the new file is probed. If the file is rejected, no
		// music remains (uri null, ready false) rather than the earlier track.
		musicTrack.uri = null;
		musicTrack.ready = false;
		Pair<Boolean, String>  validityResult = MediaProbe.probeValidity(uri, logBuilder);
		AudioModel audio = MediaProbe.probeMedia(uri, logBuilder);
		boolean isAudioOk = validityResult.first;
		// The new track is accepted only when the probe reports it valid, the model is ready and
		// it has a positive duration.
		if(isAudioOk && audio.ready && audio.durationUs > 0) {
			AppLog.debugWithTag("BaseCollageActivity", "Title:" + validityResult.second);
			musicTrack = audio;
			musicTrack.label = (String)validityResult.second;
			musicTrack.uri = uri;
			// The end time is set to the full length from the probed start, so the whole file
			// plays until it is trimmed. The volume resets to 1.
			musicTrack.endTimeUs = musicTrack.startTimeUs + musicTrack.durationUs;
			musicTrack.volume = 1.0f;
			updateTimeLabel();
			if(currentFragment == musicTrackFragment)
				musicTrackFragment.refreshUi();
		} else {
			AppUtils.showCenteredToast(this,"The music you added is not valid.");
		}
	}

	/**
	 * Every overlay in the collage view is cast to ClipItem. The result is empty when the view or
	 * its overlay list is null.
	 */
	public List<ClipItem> getOverlayItems() {
		List<ClipItem> items = new ArrayList<>();
		if(this.collageView != null) {
			List<TransformImageView>  overlays = this.collageView.getOverlays();
			if(overlays != null) {
				for(TransformImageView item : overlays) {
					items.add((ClipItem)item);
				}
			}
		}
		return items;
	}

	protected long getMusicDuration() {
		// The track times are in microseconds and the result is in milliseconds. For example, a
		// start of 2,000,000 and an end of 9,500,000 give 7,500. After resetMusic this is 0.
		return (musicTrack.endTimeUs - musicTrack.startTimeUs) / 1000L;
	}

	/** The cells' photos, offered as blurred backgrounds. */
	public List<Operation> getBlurBgOps() {
		return ((BaseCollageGLSV) collageView).getBlurBgOps();
	}

	public AudioModel getMusicTrack() {
		return musicTrack;
	}

	public float getBorderRadius() {
		return collageView.getBorderRadius();
	}

	public float getBorderWidth() {
		return collageView.getBorderWidth();
	}

	/**
	 * Only clips that carry audio are returned. With playable set, a clip must also have its audio
	 * enabled, so a muted clip counts for the editor but not for playback.
	 */
	public List<ClipItem> getSelectedOverlays(boolean playable) {
		List<ClipItem> items = new ArrayList<>();
		if(this.collageView != null) {
			List<TransformImageView> overlays = this.collageView.getOverlays();
			if(overlays != null) {
				for(TransformImageView item : overlays) {
					ClipItem clipItem = (ClipItem)item;
					if(clipItem.hasAudio()) {
						if(playable) {
							if(clipItem.isAudioEnabled()) {
								items.add(clipItem);
							}
						} else
							items.add(clipItem);
					}
				}
			}
		}
		return items;
	}

	public PlaybackManager getPlayerManager() {
		return playerManager;
	}

	@Override
	public void onImageCaptured(Bitmap bitmap) {
		collageView.setBorderWidth(this.savedBorderWidth);
		super.onImageCaptured(bitmap);
	}

	@Override
	public void onTextsAdded(String[] paths) {
		this.collageView.addStickers(paths);
	}

	@Override
	public void onStickerAdded(String path) {
		this.collageView.addText(path);
	}

	@Override
	protected boolean resetOverlays() {
		previewController.hideHandles();
		return super.resetOverlays();
	}

	@Override
	protected void showExitDialog() {
		// If a draft file already exists, the work is treated as saved and the activity leaves
		// without asking.
		if(this.draftFile != null && this.draftFile.exists()) {
			stopRecording();
			finish();
		} else {
			MaterialAlertDialogBuilder dialog = DialogHelper.INSTANCE.createDialog(this, ResourceIds.dialogTitle, ResourceIds.exitMessage);
			// The exit button just finishes. The save button first calls stopRecording and then
			// finishes.
			dialog.setNegativeButton(ResourceIds.exitLabel, (DialogInterface dialogInterface, int i) -> onExitConfirmed(dialogInterface, i));
			dialog.setPositiveButton(ResourceIds.saveLabel, (DialogInterface dialogInterface, int i) -> onDiscardAndExit(dialogInterface, i));
			dialog.show();
		}
	}

	@Override
	public double getVideoFramerate() {
		// Returns the highest frame rate among the clips, or 0 when there are no overlays.
		double maxFps = 0;
		if(this.collageView != null && this.collageView.getOverlays() != null) {
			for(TransformImageView item : this.collageView.getOverlays()) {
				ClipItem clip = (ClipItem)item;
				if(clip.getFrameRate() > maxFps) {
					maxFps = clip.getFrameRate();
				}
			}
		}
		return maxFps;
	}

	@Override
	public void onBtnClick(View view) {
		int viewId = view.getId();
		if(viewId == ViewIds.btnPreview) {
			// Preview is offered only when at least one cell holds video.
			if(collageView.getNumOfVideo() > 0) {
				showFragment(previewFragment, true);
			} else {
				Toast toast = Toast.makeText(this, "No video to preview", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else if(viewId == ViewIds.btnFilter) {
			showFragment(layoutListFragment, false);
		} else if(viewId == ViewIds.btnBackground) {
			showFragment(backgroundFragment, false);
		} else if(viewId == ViewIds.btnBorder) {
			showFragment(borderFragment, false);
		} else if(viewId == ViewIds.btnAdd) {
			// The picker is asked for at most as many items as there are empty cells. For example,
			// 2 empty cells allow 1 to 2 picks.
			int emptySlots = collageView.getNumOfEmpty();
			if(emptySlots > 0) {
				pickMixItems(emptySlots);
			} else {
				AppUtils.showCenteredToast(this, getString(ResourceIds.noEmptySlotMessage));
			}
		} else if(viewId == ViewIds.btnMode) {
			showFragment(modeFragment, false);
		} else if(viewId == ViewIds.btnMusicTrack) {
			if(!musicTrackFragment.isAdded()) {
				// Counts the clips whose audio will play, plus one for ready music. For example,
				// two unmuted clips and no music give 2, which opens the fragment with TYPE 1. A
				// single source gives TYPE 0.
				int totalItems = this.getSelectedOverlays(true).size() +
					(musicTrack != null && musicTrack.ready ? 1 : 0);
				// The arguments bundle is created once and reused, so later clicks overwrite TYPE
				// in the same bundle.
				Bundle args = musicTrackFragment.getArguments();
				if(args == null) {
					args = new Bundle();
					musicTrackFragment.setArguments(args);
				}
				if(totalItems > 1) {
					args.putInt("TYPE", 1);
					showFragment(musicTrackFragment, true);
				} else {
					args.putInt("TYPE", 0);
					showFragment(musicTrackFragment, false);
				}
			}
		} else if(viewId == ViewIds.btnMusic) {
			showFragment(audioFragment, false);
		}
		// The base class also handles every click after the collage-specific buttons.
		super.onBtnClick(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case FOR_BACKGROUND:
				if(resultCode == RESULT_OK) {
					// Exactly one picked image becomes the blurred background. Any other count
					// shows an error toast.
					List<ImageModel> result = data.getParcelableArrayListExtra("INTENT_IMAGE_MODELS");
					if(result != null && result.size() == 1) {
						backgroundSource = new BlurOperation(result.get(0).uri);
					} else {
						AppUtils.showCenteredToast(this, "Error: Uri is empty, Please email us to fix it");
					}
				}
				break;
            case VIDEO:
            case PHOTO:
            case GIF:
                if(resultCode == RESULT_OK) {
                    List<ImageModel> result = data.getParcelableArrayListExtra("INTENT_IMAGE_MODELS");
                    if(result != null && result.size() == 1 && collageView != null) {
                        ImageModel item = result.get(0);
                        // mediaType 1 is passed to replaceSelectedItem as true.
                        collageView.replaceSelectedItem(item.uri, item.mediaType == 1);
                    }
                }
                break;
            case MIX:
                if(resultCode == RESULT_OK) {
                    // A multi-pick fills the empty cells in the order the picker returned the
                    // items.
                    ArrayList<ImageModel> result = data.getParcelableArrayListExtra("INTENT_IMAGE_MODELS");
                    if(result != null && collageView != null)
                        collageView.fillEmptyItems(result);
                }
                break;
			case RENDER_REQUEST_CODE:
				if(resultCode == RESULT_OK) {
					// The rendered clip returned through RENDER_REQUEST_CODE replaces the selected
					// cell as a video.
					Uri result = data.getData();
					if(result != null && collageView != null) {
						collageView.replaceSelectedItem(result, true);
					}
				}
				break;
			case MUSIC:
				if(data != null && resultCode == RESULT_OK) {
					// Probing can throw on unreadable audio. The error is shown as a toast and
					// logged instead of reaching the activity.
					try {
						Uri audioUri = data.getData();
						AppLog.debugWithTag(TAG, "audio path:" + audioUri);
						if(audioUri != null) {
							addMusic(audioUri);
						}
					} catch(Exception e) {
						e.printStackTrace();
						AppUtils.showCenteredToast(this, "The music you add is not valid.");
						logError(e);
					}
				} else {
					AppLog.debugWithTag(TAG, "data is null.");
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Fading the preview, toolbar and controls out hides them while paused; resetPreview
		// brings them back once the surface is ready again.
		if(previewContainer != null)
			previewContainer.setAlpha(0);
		if(toolbarView != null)
			toolbarView.setAlpha(0);
		if(controlsView != null)
			controlsView.setAlpha(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void finishWithResult(Intent result) {
		// The passed intent is ignored. The result is always an intent for the video generator
		// activity that names the collage video service.
		Intent serviceIntent = new Intent(this, ActivityRefs.videoGeneratorActivity);
		serviceIntent.putExtra("INTENT_SERVICE_CLASS", ActivityRefs.collageVideoService);
		super.finishWithResult(serviceIntent);
	}

	@Override
	public DraftModel buildDraft() {
		DraftModel draft = null;
		if(this.collageView != null) {
			// Regions are rebuilt before super.buildDraft, which is what lets fillDraft read an
			// up-to-date clips list. With no collage view, this returns null.
			clips = (ArrayList<OverlayRegion>)collageView.buildRegions();
			draft = super.buildDraft();
		}
		return draft;
	}

	@Override
	protected void fillDraft() {
		super.fillDraft();
		CollageDraft draft = (CollageDraft)outputParams;
		draft.collageType = this.collageType;
		draft.layoutIndex = getTemplateIndex();
		draft.videoParts = clips;
		// The play mode is stored as well, because it changes how getVideoLength combines clip
		// lengths.
		draft.playMode = modeFragment.getMode();
		draft.isFadeIn = musicTrackFragment.isFadeIn();
		draft.isFadeOut = musicTrackFragment.isFadeOut();
		draft.durationMs = getVideoLength();
		draft.hasSpace = collageView.getLayout().hasSpacing();
		// 1: no background source, 2: image background, 3: colour background
		int backgroundType;
		if(backgroundSource != null) {
			if(backgroundSource.isImage()) {
				backgroundType = 2;
			} else {
				backgroundType = 3;
				draft.bgValue = backgroundSource.getColor();
			}
			// Both image and colour backgrounds also store their first path.
			draft.bgPath = backgroundSource.getPaths()[0];
		} else {
			backgroundType = 1;
			draft.bgValue = backgroundFragment.getSelectedColor();
		}
		draft.bgType = backgroundType;
		draft.borderWidth = collageView.getBorderWidth();
		draft.borderRadius = collageView.getBorderRadius();
		// Music is stored only when it is ready and has a uri; otherwise draft.audioModel
		// keeps its prior value.
		if(musicTrack.ready && musicTrack.uri != null) {
			draft.audioModel = musicTrack;
		}
		// An encoder preference of "0" selects MPEG. Any other value, including the default "1",
		// selects H264.
		String encoderId = AppPreferences.getCurrent().getString("PREF_VIDEO_ENCODER", "1");
		draft.fitMode = encoderId.equals("0")
			? VideoCodec.MPEG
			: VideoCodec.H264;
	}

	public void pickGif() {
		final Intent intent = new Intent(this, ActivityRefs.photoPickerActivity);
		intent.putExtra("INTENT_PICK_MIN_NUM", 1);
		intent.putExtra("INTENT_PICK_MAX_NUM", 1);
		intent.setAction("ACTION_PICK_GIF");
		startActivityForResult(intent, GIF);
	}

	@Override
	public void onOverlayUpdated(TransformImageView overlay) {
		// Moving a split-pattern divider only relays the overlays and, if the crop handles are
		// shown, refits them to the new viewport. Any other overlay change hides the handles and
		// goes to the base handler.
		if(overlay instanceof SplitPatternBase) {
			playerManager.layoutOverlays(previewOffsetX);
			if(previewController.isVisible()) {
				updateViewPortLater();
			}
		} else {
			runOnUiThread(() -> stopControllerAnim());
			super.onOverlayUpdated(overlay);
		}
	}

	@Override
	protected void initFragments() {
		super.initFragments();
		// The music model is created here, before any music can be added or measured.
		musicTrack = new AudioModel();
		previewFragment = new PreviewFragment();
		audioFragment = new CollageMusicFragment();
		audioFragment.setController(this);
		overlayFragment = new CollagePartFragment();
		overlayFragment.setPreviewController(this);
		overlayFragment.setOverlayListener(this);
		musicTrackFragment = new MusicTrackFragment();
		musicTrackFragment.setPlaybackListener(this);
		modeFragment = new ModeFragment();
		// Changing the mode changes the total length, so the time label is refreshed.
		modeFragment.setListener(() -> {
			updateTimeLabel();
		});
		backgroundFragment = new CollageTrimFragment();
		borderFragment = new BorderSettingsFragment();
	}

	public void pickMixItems(final int maxItems) {
		// Nothing is launched when no slots are free.
		if(maxItems > 0) {
			Intent intent = new Intent(this, ActivityRefs.photoPickerActivity);
			intent.setAction("ACTION_PICK_MIX");
			intent.putExtra("INTENT_PICK_MIN_NUM", 1);
			intent.putExtra("INTENT_PICK_MAX_NUM", maxItems);
			startActivityForResult(intent, MIX);
		}
	}

	@Override
	public void onItemSelected(ClipItem clip) {
		if(clip != null && collageView != null) {
			// The clip is refreshed and the frame is redrawn only when both the clip and the view
			// exist.
			clip.refresh();
			this.collageView.requestRender();
		}
	}

	@Override
	public void onOverlaySelected(TransformImageView overlay) {
		// The crop handles are hidden first and turned back on only for mixed items and split
		// patterns.
		previewController.setVisible(false);
		if(overlay == null) {
			// Deselecting closes all open fragments.
			popAllFragments();
		} else if(overlay instanceof ClipItem) {
			// Without overlays this returns before the base handler runs.
			if (this.collageView == null || this.collageView.getOverlays() == null || this.collageView.getOverlays().isEmpty())
				return;

			// The part fragment is shown only if it is neither current nor already added.
			// Otherwise the new clip is just delivered to the fragment that is already open.
			boolean show = currentFragment != overlayFragment && !overlayFragment.isAdded();

			CollagePartFragment.deliverOverlayResult(overlayFragment, (ClipItem)overlay, this.collageView.getOverlays(), show);

			if (show) {
				showFragment(overlayFragment, false);
			}
			if (overlay instanceof MixedItem) {
				previewController.setVisible(true);
			}
		} else if(overlay instanceof SplitPatternBase) {
			// Selecting a divider pattern shows the handles and skips the base selection handler.
			previewController.setVisible(true);
			updateViewPortLater();
			return;
		}
		if(previewController.isVisible()) {
			updateViewPortLater();
		} else {
			previewController.hideHandles();
		}
		super.onOverlaySelected(overlay);
	}

	@Override
	public List<GifAwareSource> getTextItems() {
		return this.collageView.getStickerOverlays();
	}

	@Override
	protected void onPreviewSizeFixed() {
		super.onPreviewSizeFixed();
		AppLog.debugWithTag(TAG, "onPreviewSizeFixed() threadId:" + Thread.currentThread().getId());
		updateTimeLabel();
		// Once the preview size is known, the overlay buttons are placed using the final
		// previewOffsetX.
		playerManager.addOverlayButtons(previewContainer, previewOffsetX);
	}

	@Override
	protected void setOverlayWidth(int width) {
		super.setOverlayWidth(width);
		previewController.showHandles();
	}

	/**
	 * Opens any app that offers audio content. If no app can take the request, the exception is
	 * only printed and nothing happens.
	 */
	public void pickAudio() {
		Intent intent = new Intent();
		intent.setType("audio/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		try {
			startActivityForResult(intent, MUSIC);
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void loadOperations(Intent startIntent) {
		super.loadOperations(startIntent);
		// The incoming part count defaults to 2, and the array holds that many empty slots until
		// cells are filled.
		hasInitialOperation = false;
		final int num = startIntent.getIntExtra("INTENT_NUM_OF_PARTS", 2);
		templateIndex = startIntent.getIntExtra("INTENT_TEMPLATE_INDEX", 0);
		partUris = new Uri[num];
	}

    @Override
    public List<OpacitySource> getStickerItems() {
        return this.collageView.getTextOverlays();
    }

	@Override
	protected void onOperationChanged(int layer, Operation operation) {
		super.onOperationChanged(layer, operation);
		// Only an aspect change moves the cells, so only then are the overlay buttons laid out
		// again.
		if(operation instanceof AspectOperation)
			playerManager.layoutOverlays(previewOffsetX);
	}

    @Override
    public void onPlaybackChanged(boolean isPlaying) {
        if(this.collageView != null && handler != null) {
            if(isPlaying) {
                // Playback hides the overlay at once. Pausing schedules a hide after 1500 ms and
                // first cancels any hide still pending, so repeated pauses leave only one
                // scheduled.
                this.collageView.hideOverlay();
            } else {
                if(pendingRunnable != null)
                    handler.removeCallbacks(pendingRunnable);
                pendingRunnable = () -> hideCollageOverlay();
                handler.postDelayed(pendingRunnable, 1500L);
            }
        }
    }

    @Override
    public void onProgressUpdated() {
        updateTimeLabel();
    }

    protected int getTemplateIndex() {
        return 0;
    }

    @Override
    protected void saveThumbnail(Bitmap bitmap) {
        super.saveThumbnail(bitmap);
        // The grid divider values are stored only when the layout is a split pattern. The draft
        // file is then written off the UI thread.
        if(this.outputParams instanceof CollageDraft) {
            CollageDraft draft = (CollageDraft)this.outputParams;
			OverlayLayout layout = this.collageView.getLayout();
			if(layout instanceof SplitPatternBase) {
				SplitPatternBase patternBase = (SplitPatternBase)layout;
				draft.gridPositions = patternBase.getValues();
			}
            new Thread(() -> saveProjectFile(draft)).start();
        }
    }

	public void onCancel() {

	}

	@Override
	protected void initViews() {
		setContentView(LayoutIds.activityCollage);
		super.initViews();
		controlsView = findViewById(ViewIds.controlsLayout);
		// The crop handles are built on previewContainer, which is read after super.initViews has
		// run.
		previewController = new CropHandles(previewContainer);
		showFragment(baseFragment, false);
	}

    @Override
    public int getVideoLength() {
        boolean hasVideo = false;
        int videoLength = 0;
        if(this.modeFragment != null) {
            // Mode 2 takes the longest clip, and any other mode adds the lengths. For example,
            // clips of 4000 ms and 6000 ms give 6000 in mode 2 and 10000 otherwise.
            boolean sequenceMode = this.modeFragment.getMode() == 2;
            if(this.collageView != null && this.collageView.getOverlays() != null) {
                for(TransformImageView overlay : this.collageView.getOverlays()) {
                    ClipItem clip = (ClipItem)overlay;
                    // hasVideo becomes true once any clip reports media and stays true.
                    if(hasVideo || clip.hasMedia()) {
                        hasVideo = true;
                    }
                    if(sequenceMode) {
                        if(clip.getDurationMs() > videoLength) {
                            videoLength = clip.getDurationMs();
                        }
                    } else
                        videoLength += clip.getDurationMs();
                }
            }
            // When clips add up to 0 ms but media is present, the music length is used, or 3000 ms
            // without music. This returns 0 when modeFragment is null.
            if(videoLength == 0 && hasVideo) {
                long duration = getMusicDuration();
                videoLength = duration > 0 ? (int)duration : 3000;
            }
        }
        AppLog.debugWithTag(TAG, "getVideoDurationMs() " + videoLength);
        return videoLength;
    }

	public void pickPhoto() {
		final Intent intent = new Intent(this, ActivityRefs.photoPickerActivity);
		intent.putExtra("INTENT_PICK_MIN_NUM", 1);
		intent.putExtra("INTENT_PICK_MAX_NUM", 1);
		intent.setAction("ACTION_PICK_PHOTO");
		startActivityForResult(intent, PHOTO);
	}

	@Override
	protected void submitDraft() {
		logBuilder.append(" restore()");
		if(initialDraft instanceof CollageDraft) {
			// The restore runs only while draftSubmitted is false, so a second surface change does
			// not apply the draft again.
			if(!draftSubmitted) {
				super.submitDraft();
				CollageDraft draft = (CollageDraft)this.initialDraft;
				if(modeFragment != null) {
					modeFragment.setMode(draft.playMode);
				}
				if(musicTrackFragment != null) {
					musicTrackFragment.setFadeIn(draft.isFadeIn);
					musicTrackFragment.setFadeOut(draft.isFadeOut);
				}
				int backgroundType = draft.bgType;
				// Type 2 with a path rebuilds an image background, and type 3 rebuilds a colour
				// background. Type 1 leaves backgroundSource as it is.
				if (backgroundType == 2 && draft.bgPath != null) {
					Uri backgroundUri = Uri.parse(draft.bgPath);
					this.backgroundSource = new BlurOperation(backgroundUri);
				} else if (backgroundType == 3) {
					this.backgroundSource = new BlurOperation(draft.bgValue);
				}
				if(this.backgroundFragment != null) {
					this.backgroundFragment.setSelectedColor(draft.bgValue);
				}
				// The saved music is restored only if its uri still probes as valid; otherwise the
				// empty track from initFragments stays.
				if(draft.audioModel != null && draft.audioModel.uri != null && MediaProbe.probeValidity(draft.audioModel.uri, logBuilder).first) {
					this.musicTrack = draft.audioModel;
				}
				if(collageView != null) {
					collageView.applyDraft(draft);
					((GLSurfaceView)this.collageView).queueEvent(() -> refreshPreviewOnThread());
				}
			}
		}
	}

	public void pickPhotoRequest() {
		final Intent intent = new Intent(this, ActivityRefs.photoPickerActivity);
		intent.putExtra("INTENT_PICK_MIN_NUM", 1);
		intent.putExtra("INTENT_PICK_MAX_NUM", 1);
		intent.setAction("ACTION_PICK_PHOTO");
		startActivityForResult(intent, FOR_BACKGROUND);
	}

    @Override
    protected void addPreviewView() {
        // The collage view serves as the base preview view, and it gets the cell uris before the
        // base class adds it.
        this.previewView = (BaseEditorGLSV) this.collageView;
		this.collageView.setItems(this.partUris);
		super.addPreviewView();
    }

	public void exportVideo(int exportMode) {
		final Intent intent = new Intent(this, ActivityRefs.splashActivity);
		intent.putExtra("SplashScreen", ActivityRefs.captureActivity);
		intent.putExtra("INTENT_DONE_TO_FINISH", true);
		// The output file name carries the export mode, so each mode writes to its own file.
		intent.putExtra("INTENT_OUT_PATH", FileUtils.getExternalFile("Videos", "collage_video_" + exportMode + ".mp4", true).getAbsolutePath());
		startActivityForResult(intent, RENDER_REQUEST_CODE);
	}

	@Override
	protected void setupToolbar() {
		super.setupToolbar();
		toolbarView.findViewById(ViewIds.btnPreview).setVisibility(View.VISIBLE);
		toolbarView.findViewById(ViewIds.btnAdd).setVisibility(View.VISIBLE);
	}

	public void pickVideo() {
		Intent intent = new Intent(this, ActivityRefs.photoPickerActivity);
		intent.putExtra("INTENT_PICK_MIN_NUM", 1);
		intent.putExtra("INTENT_PICK_MAX_NUM", 1);
		intent.setAction("ACTION_PICK_VIDEO");
		startActivityForResult(intent, VIDEO);
	}

	@Override
	protected void stopRecording() {
		// The width is zeroed while recording stops. onImageCaptured is the only place that puts
		// the saved value back.
		this.savedBorderWidth = collageView.getBorderWidth();
		collageView.setBorderWidth(0.0f);
		super.stopRecording();
	}

	public void resetMusic() {
		// Clearing the times makes getMusicDuration return 0, so getVideoLength falls back to 3000
		// ms for media cells with no length.
		musicTrack.ready = false;
		musicTrack.uri = null;
		musicTrack.endTimeUs = 0;
		musicTrack.startTimeUs = 0;
	}

	private void updateViewPortLater() {
		runOnUiThread(() -> updateViewPort());
	}

	public void moveItem(int fIndex, int dIndex) {
        AppLog.debugWithTag(TAG, "fIndex:" + fIndex + " dIndex:" + dIndex);
        // The two cells trade contents, and the overlay buttons are rebuilt to match the new
        // order.
        collageView.swapItems(fIndex, dIndex);
        playerManager.addOverlayButtons(previewContainer, previewOffsetX);
        playerManager.requestOverlayUpdate();
	}

	@Override
	protected boolean isConfirmedExit() {
		// Leaving needs no confirmation when there is no view or when it has no overlays.
		return collageView == null || collageView.hasNoOverlays();
	}

	public void clearBackgroundAt(int index) {
		// Drops the current background source.
		this.backgroundSource = null;
		this.collageView.setBackground(null, index);
	}

}
