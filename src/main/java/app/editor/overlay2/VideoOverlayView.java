/*
 * Backs the collage preview interface with a GL surface whose cells are VideoItem entries that can
 * each hold a video or a photo. setItems appends items. fillEmptyItems and replaceSelectedItem
 * probe and assign media, clearing the add button and highlight of each item they fill. Stickers
 * and text join the inherited textAndStickerOverlays list through addOverlay. applyDraft defers
 * loading a draft to queueEvent, and buildRegions turns every cell, filled or not, into an
 * OverlayRegion using the layout's cell rect unchanged. overlays, selectedIndex, layout and
 * logInfo are inherited and shared across these methods.
 */
package app.editor.overlay2;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;

import app.log.AppLog;
import app.util.AppUtils;
import app.collage.gl.VideoGlSurfaceView;
import app.render.ui.DrawableOverlay;
import app.render.ui.TransformImageView;
import app.collage.gl.overlay.FixedRatioOverlay;
import com.app.media.camera.effects.motion.layout.OverlayLayout;
import app.collage.gl.listener.GlListener;
import collage.draft.model.CollageDraft;
import app.editor.overlay2.preview.GlPreviewView;
import app.editor.overlay2.widget.item.ClipItem;
import app.editor.overlay2.widget.item.VideoItem;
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

public class VideoOverlayView extends VideoGlSurfaceView implements GlPreviewView {

    /**
     * Optional; onOverlayReady skips the call when it is null.
     */
    private final PlaybackManager playerManager;

    public VideoOverlayView(Context context, final PlaybackManager playerManager, GlListener parent, StringBuilder cache) {
        super(context, parent, cache);
        this.playerManager = playerManager;
    }

    /**
     * Reached only through the event applyDraft queues, so DraftUtils gets the sizes current when
     * that event runs.
     */
    private void applyState(final CollageDraft draft) {
        DraftUtils.applyToImageOverlays(this, draft, textAndStickerOverlays, screenWidth, screenHeight, surfaceWidth, surfaceHeight, logInfo);
    }

    @Override
    public void applyDraft(CollageDraft draft) {
        // Queued rather than run inline, so the draft is applied later, from the surface's event
        // queue.
        queueEvent(() -> applyState(draft));
    }

    @Override
    public List<GifAwareSource> getStickerOverlays() {
        // Both overlay getters filter the single shared textAndStickerOverlays list through
        // VideoUtils.
        return VideoUtils.filterAudioTracks(textAndStickerOverlays);
    }

    @Override
    public List<OpacitySource> getTextOverlays() {
        return VideoUtils.filterVideoTracks(textAndStickerOverlays);
    }

    @Override
    public OverlayLayout getLayout() {
        // Returned as the inherited OverlayLayout, with no cast.
        return layout;
    }

    @Override
    public void setEnableOverlayRotate(boolean enable) {
        //nothing
    }

    @Override
    public void addStickers(final String[] pathArray)
    {
        // A null array adds nothing; otherwise each path adds one sticker, even when its file is
        // missing.
        if (pathArray != null) {
            for (int i = 0; i < pathArray.length; i++) {
                final File file = new File(pathArray[i]);
                // The second argument is 1 when the file is missing. Only the last path of the
                // batch passes true as the final argument.
                addOverlay(new GifAwareSource(Uri.fromFile(file), file.exists() ? 0 : 1), i == pathArray.length - 1);
            }
        }
    }

    @Override
    public void setItems(final Uri... videos)
    {
        if (videos != null) {
            int i = 0;
            for (Uri video: videos) {
                // The third constructor argument is fixed at 0 and the fourth is the index within
                // this call, so each call numbers its items from 0.
                VideoItem item = new VideoItem(getContext(), video, 0, i);
                overlays.add(item);
                ++i;
            }
            // Items are appended, so currentOverlay is the first item in the list, not necessarily
            // one created here.
            currentOverlay = (DrawableOverlay) overlays.get(0);
        }
    }

    @Override
    public void fillEmptyItems(List<ImageModel> videos) {
        // Each model fills the first cell without media. An invalid video fills nothing, so the
        // next model retries that same cell, and models beyond the number of empty cells are
        // dropped without a message.
        if (videos != null) {
            boolean hasInvalid = false;
            for (ImageModel imageModel:videos) {
                for (TransformImageView per: overlays) {
                    VideoItem item = (VideoItem)per;
                    if (!item.hasMedia()) {
                        // mediaType 1 is probed as a video; any other value goes straight to
                        // setImageUri.
                        if (imageModel.mediaType == 1) {
                            final VideoInfo videoInfo = MediaProbe.probeVideo(imageModel.uri, logInfo);
                            if (VideoUtils.isValidVideo(videoInfo)) {
                                item.setVideo(true);
                                item.setVideoInfo(videoInfo);
                            } else {
                                // Nothing is set for an invalid video, and the item keeps its add
                                // button and highlight.
                                hasInvalid = true;
                                break;
                            }
                        } else {
                            item.setVideo(false);
                            item.setImageUri(imageModel.uri);
                        }
                        item.setShowAddButton(false);
                        item.setHighlighted(false);
                        break;
                    }
                }
            }
            // A single toast after the loop, however many videos failed.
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
        // Counts items reporting isVideo across every cell, giving 0 up to overlays.size().
        int num = 0;
        for (TransformImageView per: overlays) {
            VideoItem item = (VideoItem)per;
            if (item.isVideo()) {
                ++num;
            }
        }
        return num;
    }

    @Override
    public int getNumOfEmpty() {
        // Counts cells without media; a fully filled grid gives 0.
        int num = 0;
        for (TransformImageView per: overlays) {
            VideoItem item = (VideoItem)per;
            if (!item.hasMedia()) {
                ++num;
            }
        }
        return num;
    }

    @Override
    public void replaceSelectedItem(final Uri pathUri, boolean isVideo) {
        // An out-of-range selectedIndex or a null URI leaves the item untouched and shows no
        // message.
        if (selectedIndex >= 0 && selectedIndex < overlays.size() && pathUri != null) {
            final VideoItem draw = (VideoItem)overlays.get(selectedIndex);
            if (isVideo) {
                // Probing comes before any setter, so a rejected video returns with the item
                // unchanged.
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

            draw.setShowAddButton(false);
            // The highlight is cleared along with the add button before updateItem sees the
            // item.
            draw.setHighlighted(false);
            updateItem(draw);
        }
    }

    @Override
    public void swapItems(final int from, final int to) {
        super.swapItems(from, to);
        // Gives every item its list index after the parent's swap, so the getPosition value that
        // buildRegions reads matches list order.
        for (int i  = 0; i < overlays.size(); i ++) {
            ((ClipItem)overlays.get(i)).setPosition(i);
        }
    }

    @Override
    public void updateBorder() {
        // Refreshes borders on a new thread for each call, and the caller does not wait; unlike
        // the mixed view, no render is requested afterwards.
        new Thread(() -> refreshItems()).start();

    }

    private void refreshItems() {
        if (overlays != null) {
            for (TransformImageView image: overlays) {
                ((ClipItem)image).refreshBorder(this);
            }
        }
    }

    @Override
    public List<OverlayRegion> buildRegions() {
        // Every cell yields a region, including cells without media, and syncTransform runs on
        // each item before its values are read.
        final List<OverlayRegion> output = new ArrayList<>(overlays.size());
        for (int i = 0; i < overlays.size(); i++) {
            final VideoItem item = (VideoItem)overlays.get(i);
            item.syncTransform();
            // The part index comes from the item's stored position, which swapItems keeps equal to
            // i, while the rect is looked up by list index i.
            final int index = item.getPosition();
            final RectF rect = layout.getCellRect(i);
            final int rotationDegrees = item.getRotationDegrees();
            final boolean isSelected = item.isSelected();
            final OverlayRegion region = new OverlayRegion();
            // The cell rect is used unflipped, and the same instance serves as both the carrier
            // rect and the borderless rect.
            region.setPartRect(rect);
            region.setBorderlessRect(rect);
            region.setRotationDegrees(rotationDegrees);
            // The item's selection flag is stored as hasAudio.
            region.setHasAudio(isSelected);
            region.setPartIndex(index);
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
                    + " scaleX:" + item.getZoomScale()
                    + " surfaceView width:" + getWidth()
                    + " surfaceView height:" + getHeight()
                    + " Image Width:" + item.getImageWidth()
                    + " Image Height:" + item.getImageHeight());
            final RectF rectF = item.getImageRect();
            AppLog.debugWithTag("CmGLSV", "imageRectF:" + rectF);

            region.setImageRect(rectF);
            region.setVideo(item.isVideo());
            // The URI comes from the video or the image getter, chosen by the isVideo flag that
            // was just stored.
            if (item.isVideo()) {
                region.setUri(item.getVideoUri());
            } else {
                region.setUri(item.getImageUri());
            }
            AppLog.debugWithTag("CmGLSV", "videoStartMs:" + item.getStartTime() + " videoEndMs:" + item.getEndTime());
            region.setStartTimeMs(item.getStartTime());
            region.setEndTimeMs(item.getEndTime());
            // When the item is muted, volume 0 replaces its stored volume in the export.
            region.setVolume(item.isMuted() ? 0.f : item.getVolume());
            output.add(region);
        }

        return output;
    }
}
