/*
 * Adapts a GL collage surface to the preview interface for a grid whose cells each take a photo or
 * a video. setItems appends one item per URI. fillEmptyItems and replaceSelectedItem probe videos
 * before filling cells. Stickers and text join the inherited textAndStickerOverlays list through
 * addOverlay. applyDraft defers loading a draft to queueEvent, while buildRegions reads each
 * cell's layout rectangles and item transform into OverlayRegion records, flipping the vertical
 * axis. The overlays list, selectedIndex, layout and logInfo are inherited state that these
 * methods share.
 */
package app.editor.overlay2;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;

import app.log.AppLog;
import app.util.AppUtils;
import app.collage.gl.MixedGlSurfaceView;
import app.render.ui.DrawableOverlay;
import app.render.ui.TransformImageView;
import app.collage.gl.overlay.FixedRatioOverlay;
import app.motion.easing.SplitPatternBase;
import app.collage.gl.listener.GlListener;
import collage.draft.model.CollageDraft;
import app.editor.overlay2.preview.GlPreviewView;
import app.editor.overlay2.widget.item.ClipItem;
import app.editor.overlay2.widget.item.MixedItem;
import app.overlay.OverlayRegion;
import app.media.util3.DraftUtils;
import app.media.util3.MediaProbe;
import app.media.model.ImageModel;
import c.h.a.d.media.VideoInfo;
import c.h.a.d.r.shader.GifAwareSource;
import c.h.a.d.r.shader.OpacitySource;
import app.media.util.VideoUtils;

import media.ffplayer.PlaybackManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Preview surface whose cells each hold a photo or a video. Every entry of overlays is cast to
 * MixedItem here and to ClipItem in swapItems and refreshItems, so each entry must be both.
 */
public class MixedOverlayView extends MixedGlSurfaceView implements GlPreviewView {

    /**
     * Receives each ready overlay in onOverlayReady; it may be null, and that use checks for it.
     */
    private final PlaybackManager playerManager;

    public MixedOverlayView(Context context, final PlaybackManager playerManager, GlListener parent, StringBuilder cache) {
        super(context, parent, cache);
        // Assigned after super() returns, so this value replaces anything the parent constructor
        // left in the inherited flag.
        showBorder = false;
        this.playerManager = playerManager;
    }

    /**
     * Called only from the event that applyDraft queues, so the screen and surface sizes passed to
     * DraftUtils are the ones current when the event runs, not when applyDraft was called.
     */
    private void applyState(final CollageDraft draft) {
        DraftUtils.applyToVideoOverlays(this, textAndStickerOverlays, draft,
        screenWidth, screenHeight, surfaceWidth, surfaceHeight, logInfo);
    }

    @Override
    public void applyDraft(CollageDraft draft) {
        // The lambda captures the draft object itself, so changes made to it before the event runs
        // are what applyState sees.
        queueEvent(() -> applyState(draft));
    }

    @Override
    public List<GifAwareSource> getStickerOverlays() {
        // Both overlay getters read the one shared textAndStickerOverlays list and leave it to
        // VideoUtils to pick the entries of each returned type.
        return VideoUtils.filterAudioTracks(textAndStickerOverlays);
    }

    @Override
    public List<OpacitySource> getTextOverlays() {
        return VideoUtils.filterVideoTracks(textAndStickerOverlays);
    }

    @Override
    public SplitPatternBase getLayout() {
        // Casts the inherited layout, so a layout of any other type throws ClassCastException
        // here.
        return (SplitPatternBase) layout;
    }

    @Override
    public void setEnableOverlayRotate(boolean enable) {
        //nothing
    }

    @Override
    public void addStickers(final String[] pathArray)
    {
        // A null array adds nothing, and so does an empty one, since the loop body never runs.
        if (pathArray != null) {
            for (int i = 0; i < pathArray.length; i++) {
                final File file = new File(pathArray[i]);
                // The second argument is 1 when the file does not exist. Only the last path in
                // the array passes true as the final argument, so a batch gets that flag once.
                addOverlay(new GifAwareSource(Uri.fromFile(file), file.exists() ? 0 : 1), i == pathArray.length - 1);
            }
        }
    }

    @Override
    public void setItems(final Uri... videos)
    {
        // Each item gets its index within this call, 0, 1, 2 for three URIs, not its place in
        // overlays, so a second call numbers from 0 again.
        if (videos != null) {
            int i = 0;
            for (Uri video: videos) {
                MixedItem item = new MixedItem(getContext(), video, i);
                overlays.add(item);
                ++i;
            }
            // overlays is appended to and never cleared, so currentOverlay is whatever sits first
            // in the list, which need not be an item made by this call.
            currentOverlay = (DrawableOverlay) overlays.get(0);
        }
    }

    @Override
    public void fillEmptyItems(List<ImageModel> videos) {
        // Each model fills the first cell that reports no media. With two empty cells and three
        // photo models, the third model finds no cell, nothing happens and no message is shown.
        if (videos != null) {
            boolean hasInvalid = false;
            for (ImageModel imageModel: videos) {
                // Scanned from the start for every model, so the work grows with models times
                // cells.
                for (TransformImageView per: overlays) {
                    MixedItem item = (MixedItem)per;
                    if (!item.hasMedia()) {
                        // mediaType 1 takes the probing video path; any other value is treated as
                        // a photo URI.
                        if (imageModel.mediaType == 1) {
                            final VideoInfo videoInfo = MediaProbe.probeVideo(imageModel.uri, logInfo);
                            if (VideoUtils.isValidVideo(videoInfo)) {
                                item.setVideo(true);
                                item.setVideoInfo(videoInfo);
                            } else {
                                // An invalid video sets nothing on the item and leaves the add
                                // button shown, and the loop still moves on to the next model.
                                hasInvalid = true;
                                break;
                            }
                        } else {
                            item.setVideo(false);
                            item.setImageUri(imageModel.uri);
                        }
                        item.setShowAddButton(false);
                        break;
                    }
                }
            }
            // One toast covers every invalid video in the batch and appears only after all models
            // are processed.
            if (hasInvalid) {
                AppUtils.showCenteredToast(getContext(), "Some videos/photos you selected is not valid.");
            }
        }

    }

    @Override
    public void addText(String path) {
        if (path != null) {
            Uri uri = Uri.fromFile(new File(path));
            addOverlay(new OpacitySource(uri, ""), true);
        }
    }

    @Override 
    protected void onOverlayReady(final FixedRatioOverlay item) {
        if (playerManager != null) {
            playerManager.onRendered(item);
        }
    }

    @Override
    public int getNumOfVideo() {
        // Counts over every entry, so the result lies between 0 and overlays.size().
        int num = 0;
        for (TransformImageView per: overlays) {
            MixedItem item = (MixedItem)per;
            if (item.isVideo()) {
                ++num;
            }
        }
        return num;
    }

    @Override
    public int getNumOfEmpty() {
        // Counts cells that report no media; a fully filled grid gives 0.
        int num = 0;
        for (TransformImageView per: overlays) {
            MixedItem item = (MixedItem)per;
            if (!item.hasMedia()) {
                ++num;
            }
        }
        return num;
    }

    @Override
    public void replaceSelectedItem(final Uri pathUri, boolean isVideo) {
        // A selectedIndex of -1 or past the end, or a null URI, leaves the item unchanged and
        // shows no message.
        if (selectedIndex >= 0 && selectedIndex < overlays.size() && pathUri != null) {
            final MixedItem draw = (MixedItem)overlays.get(selectedIndex);
            if (isVideo) {
                // The video is probed before any setter runs, so a rejected video leaves the item
                // untouched and never reaches updateItem.
                final VideoInfo videoInfo = MediaProbe.probeVideo(pathUri, logInfo);
                if (!VideoUtils.isValidVideo(videoInfo)) {
                    AppUtils.showCenteredToast(getContext(), "The video you add is not valid.");
                    return;
                }
                draw.setVideo(true);
                draw.setVideoInfo(videoInfo);
            } else {
                draw.setVideo(false);
                draw.setImageUri(pathUri);
            }

            // updateItem receives the item only after its media and add-button state are both set.
            draw.setShowAddButton(false);
            updateItem(draw);
        }
    }

    @Override
    public void swapItems(final int from, final int to) {
        // Renumbers the whole list, not just from and to, so each item's position matches its list
        // index whatever reordering the parent did.
        super.swapItems(from, to);
        for (int i  = 0; i < overlays.size(); i ++) {
            ((ClipItem)overlays.get(i)).setPosition(i);
        }
    }

    @Override
    public void updateBorder() {
        // Each call starts a fresh thread and returns at once, so the caller never waits for the
        // borders, and two quick calls can run refreshItems at the same time.
        Thread t = new Thread(() -> refreshItems());
        t.start();
    }

    private void refreshItems() {
        if (overlays != null) {
            for (TransformImageView image: overlays) {
                ((ClipItem)image).refreshBorder(this);
            }
            // One redraw is requested after every item's border has been refreshed.
            requestRender();
        }
    }
    @Override
    public List<OverlayRegion> buildRegions() {
        // Empty cells still add a default OverlayRegion, so output index i always matches cell
        // index i.
        final List<OverlayRegion> output = new ArrayList<>(overlays.size());
        for (int i = 0; i < overlays.size(); i++) {
            final OverlayRegion region = new OverlayRegion();
            final MixedItem item = (MixedItem)overlays.get(i);
            if (item.hasMedia()) {
                item.syncTransform();
                // layout rects hold left, top, width and height; flip them vertically
                RectF rect = layout.getCellRect(i);
                RectF carrier = new RectF();
                // Example: left 0.1, top 0.2, width 0.5, height 0.3 gives top 1 − 0.2 − 0.3 = 0.5,
                // bottom 0.8, left 0.1, right 0.6.
                carrier.top = 1.f - rect.top - rect.bottom;
                carrier.bottom = carrier.top + rect.bottom;
                carrier.left = rect.left;
                carrier.right = carrier.left + rect.right;

                // The crop rect gets the same flip and the same conversion from width and height
                // to edges as the cell rect.
                rect = layout.getCropRect(i);
                final RectF cropRect = new RectF();
                cropRect.top = 1.f - rect.top - rect.bottom;
                cropRect.bottom = cropRect.top + rect.bottom;
                cropRect.left = rect.left;
                cropRect.right = cropRect.left + rect.right;

                final int rotationDegrees = item.getRotationDegrees();
                final boolean isSelected = item.isSelected();
                region.setPartRect(carrier);
                region.setBorderlessRect(cropRect);
                region.setRotationDegrees(rotationDegrees);
                // The item's selection state is what gets stored as hasAudio.
                region.setHasAudio(isSelected);
                region.setPartIndex(i);
                // Stored in the draft as centerX, centerY, baseScale, sX, sY, fW, fH, disWidth, disHeight.
                region.setCenterX(item.getTranslateX());
                region.setCenterY(item.getTranslateY());
                region.setBaseScale(item.getZoomScale());
                region.setScaleX(item.getScaleX());
                region.setScaleY(item.getScaleY());
                region.setFrameWidth(item.getFrameWidth());
                region.setFrameHeight(item.getFrameHeight());
                region.setDisplayWidth(item.getImageWidth());
                region.setDisplayHeight(item.getImageHeight());
                region.setMuted(item.isMuted());
                region.setRepeat(item.isRepeat());
                AppLog.debugWithTag("CmGLSV", "centerX:" + item.getTranslateX()
                + " centerY:" + item.getTranslateY()
                + " widthRatio:" + item.getScaleX()
                + " heightRatio:" + item.getScaleY()
                + " scale:" + item.getZoomScale()
                + " surfaceView width:" + getWidth()
                + " surfaceView height:" + getHeight()
                + " Image Width:" + item.getImageWidth()
                + " Image Height:" + item.getImageHeight());
                final RectF rectF = item.getImageRect();
                AppLog.debugWithTag("CmGLSV", "imageRectF:" + rectF);

                region.setImageRect(rectF);
                region.setVideo(item.isVideo());
                if (item.isVideo()) {
                    region.setUri(item.getVideoUri());
                } else {
                    region.setUri(item.getImageUri());
                }
                AppLog.debugWithTag("CmGLSV", "videoStartMs:" + item.getStartTime() + " videoEndMs:" + item.getEndTime());
                region.setStartTimeMs(item.getStartTime());
                region.setEndTimeMs(item.getEndTime());
                // A muted item exports volume 0 whatever its stored volume, while the mute flag
                // itself is stored separately above.
                region.setVolume(item.isMuted() ? 0.f : item.getVolume());
            }
            output.add(region);
        }

        return output;
    }
}
