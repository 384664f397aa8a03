package app.editor.overlay2.preview;

import android.net.Uri;

import app.media.model.ImageModel;
import app.overlay.OverlayRegion;
import app.render.ui.TransformImageView;
import c.h.a.d.r.shader.GifAwareSource;
import c.h.a.d.r.shader.OpacitySource;
import collage.draft.model.CollageDraft;
import com.app.media.camera.effects.motion.layout.OverlayLayout;

import java.util.List;

/**
 * The collage preview as the editor screen and the player see it: one cell per part of the
 * layout, each a ClipItem, plus the sticker and text layers over them.
 */
public interface GlPreviewView {

    int getWidth();

    int getHeight();

    void requestRender();

    OverlayLayout getLayout();

    /** The cells, in layout order. */
    List<TransformImageView> getOverlays();

    /** One empty cell per uri. */
    void setItems(Uri... uris);

    /** Fills the empty cells in order; photos when mediaType is not 1. */
    void fillEmptyItems(List<ImageModel> media);

    void replaceSelectedItem(Uri uri, boolean isVideo);

    void swapItems(int from, int to);

    int getNumOfEmpty();

    int getNumOfVideo();

    /** Each cell as the draft and the renderer keep it. */
    List<OverlayRegion> buildRegions();

    void applyDraft(CollageDraft draft);

    /** GIF and sticker layers. */
    void addStickers(String[] paths);

    /** A rendered text layer. */
    void addText(String path);

    List<GifAwareSource> getStickerOverlays();

    List<OpacitySource> getTextOverlays();

    float getBorderWidth();

    void setBorderWidth(float width);

    float getBorderRadius();

    void setBorderRadius(float radius);

    void setBackground(app.collage.operation.Operation operation, int color);

    /** Takes the selection frame off the preview. */
    void hideOverlay();

    /** True when leaving loses nothing: no cell holds media. */
    boolean hasNoOverlays();
}
