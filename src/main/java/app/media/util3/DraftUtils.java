/*
 * Reads and writes collage drafts as JSON files, duplicates a draft with its media passed through
 * copy helpers into a new draft folder, lists saved drafts newest first, and restores a draft into
 * overlay views and overlay clips. Collage-specific fields are handled here, while shared draft
 * fields, draft file naming and listing, and file copying go through the helper class of the same
 * name in app.media.util. readDraft and saveDraft, like readVideoPart and writeVideoPart, use
 * matching keys, so a field changed in one must change in its pair. The apply methods expect one
 * video part per overlay view, in the same order.
 */
package app.media.util3;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Pair;

import app.collage.gl.BaseEditorGLSV;
import app.picker.ui.ListDialogFragment;
import app.render.ui.DrawableOverlay;
import app.render.ui.TransformImageView;
import app.editor.overlay2.MixedOverlayView;
import app.editor.overlay2.VideoOverlayView;
import app.editor.overlay2.widget.item.MixedItem;
import app.editor.overlay2.widget.item.VideoItem;
import app.media.util.VideoUtils;
import app.motion.easing.SplitPatternBase;
import app.overlay.OverlayRegion;
import app.log.AppLog;
import app.util.FileUtils;
import app.util.FormatUtils;
import c.h.a.d.media.VideoInfo;
import c.h.a.d.media.overlay.ImageOverlay;
import c.h.a.d.media.overlay.TimedEffect;
import c.h.a.d.r.shader.GifAwareSource;
import c.h.a.d.r.shader.OpacitySource;
import app.base.service.draft.DraftModel;
import collage.draft.model.CollageDraft;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftUtils {
    /**
     * Returns null when the old draft can't be read or the new file doesn't exist after saving;
     * saveDraft swallows JSON errors, so the existence check is the only failure signal here. The
     * model is a fresh object read from disk, so redirecting its paths leaves the old draft file's
     * JSON unchanged.
     */
    public static Pair<CollageDraft, File> duplicateDraft(File oldFile) {
        CollageDraft model = readDraft(oldFile);
        if (model == null) return null;
        AppLog.debugWithTag("DraftUtils", "duplicate() draftName:" + model.draftName + " draftId:" + model.draftId);
        // nextDraftFile returns an untyped pair whose first element is the new draft file; its
        // parent folder is the destination for every copy below.
        final Pair<?, ?> pair = app.media.util.DraftUtils.nextDraftFile("video-collage-");
        final File newFile = (File) pair.first;
        final File newFolder = newFile.getParentFile();

        final File oldParent = oldFile.getParentFile();
        // Without a parent folder, an empty string is passed as the old folder to the copy
        // helpers.
        final String oldFolder = oldParent != null ? oldParent.getAbsolutePath() : "";

        model.bgPath = app.media.util.DraftUtils.copyPathIfNeeded(newFolder, model.bgPath, oldFolder);
        model.thumbnailPath = app.media.util.DraftUtils.copyPathIfNeeded(newFolder, model.thumbnailPath, oldFolder);

        if (model.videoParts != null) {
            for (OverlayRegion part : model.videoParts) {
                part.setUri(app.media.util.DraftUtils.copyFileIfNeeded(newFolder, part.getUri(), oldFolder));
            }
        }

        // Opacity, GIF and plain image overlays all keep their media in an ImageOverlay URI, so
        // they are merged into one list and redirected the same way.
        List<ImageOverlay> imageOverlays = new ArrayList<>();
        if (model.opacityOverlays != null) {
            imageOverlays.addAll(model.opacityOverlays);
        }
        if (model.gifOverlays != null) {
            imageOverlays.addAll(model.gifOverlays);
        }
        if (model.imageOverlays != null) {
            imageOverlays.addAll(model.imageOverlays);
        }

        for (ImageOverlay io : imageOverlays) {
            io.setImageUri(app.media.util.DraftUtils.copyFileIfNeeded(newFolder, io.getImageUri(), oldFolder));
        }

        saveDraft(model, newFile);

        if (!newFile.exists()) return null;
        return new Pair<>(model, newFile);
    }

    /**
     * Each dialog item keeps the whole pair as its source, so a chosen item leads back to both the
     * model and its file. A null list gives an empty result; a null pair inside it throws.
     */
    public static List<ListDialogFragment.Item> toDraftInfos(List<Pair<CollageDraft, File>> drafts) {
        List<ListDialogFragment.Item> list = new ArrayList<>();
        if (drafts != null) {
            for (int i = 0; i < drafts.size(); i++) {
                ListDialogFragment.Item item = new ListDialogFragment.Item();
                CollageDraft source = drafts.get(i).first;
                item.title = source.draftName;
                item.imageUri = source.thumbnailPath;
                item.subtitle = FormatUtils.formatTime(source.durationMs);
                item.source = drafts.get(i);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Copies an overlay's saved transform onto a new clip. resetTransform runs first so nothing
     * from an earlier state mixes with the saved values. The clip must also implement TimedEffect
     * or the casts that set its start and end throw; the two call sites pass OpacitySource and
     * GifAwareSource clips.
     */
    private static void applyClipProperties(DrawableOverlay clip, ImageOverlay imageOverlay, float projectWidth, float projectHeight) {
        clip.resetTransform();
        // The project size is truncated to whole pixels here, so 719.8 becomes 719, while the
        // float size is kept for the image dimensions.
        clip.onViewSizeChanged((int) projectWidth, (int) projectHeight);
        clip.setImageWidth(projectWidth);
        clip.setImageHeight(projectHeight);
        clip.setTranslateX(imageOverlay.getCenterX());
        clip.setTranslateY(imageOverlay.getCenterY());
        clip.setZoomScale(imageOverlay.getBaseScale());
        clip.setResetPending(false);
        clip.setFrameWidth(imageOverlay.getImageWidth());
        clip.setFrameHeight(imageOverlay.getImageHeight());
        clip.setAngle(imageOverlay.getAngle());
        clip.setScaleX(imageOverlay.getWidthRatio());
        clip.setScaleY(imageOverlay.getHeightRatio());
        ((TimedEffect) clip).setStartF(imageOverlay.getStartF());
        ((TimedEffect) clip).setEndF(imageOverlay.getEndF());
        clip.setResetPending(false);
        clip.setImageSize(projectWidth, projectHeight);
    }

    /**
     * Returns null when the file can't be read or any required key is missing, since getInt,
     * getDouble and getBoolean throw JSONException for absent keys and the outer catch discards
     * the whole draft. Only bgPath, gridPositions and videoParts are optional at this level.
     */
    private static CollageDraft readDraft(File file) {
        String json = FileUtils.readFile(file);
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                CollageDraft model = new CollageDraft();
                model.playMode = object.getInt("playMode");
                model.bgType = object.getInt("bgType");
                model.bgValue = object.getInt("bgValue");
                model.bgPath = object.has("bgPath") ? object.getString("bgPath") : null;
                model.borderRadius = (float) object.getDouble("borderRadius");
                model.borderWidth = (float) object.getDouble("borderWidth");
                model.collageType = object.getInt("collageType");
                model.layoutIndex = object.getInt("layoutIndex");
                model.hasSpace = object.getBoolean("hasSpace");
                model.isFadeIn = object.getBoolean("isFadeIn");
                model.isFadeOut = object.getBoolean("isFadeOut");
                // Stored under the key resoIndex, which saveDraft writes as well.
                model.ratioIndex = object.getInt("resoIndex");

                model.gridPositions = readGridPositions(object);

                // videoParts stays null when the key is absent or the array is empty. This matches
                // saveDraft, which omits empty lists.
                if (object.has("videoParts")) {
                    JSONArray partArray = object.getJSONArray("videoParts");
                    if (partArray.length() > 0) {
                        model.videoParts = new ArrayList<>();
                        for (int i = 0; i < partArray.length(); i++) {
                            JSONObject partObject = partArray.getJSONObject(i);
                            if (partObject != null) {
                                // A part that fails to parse is dropped on its own, so the draft
                                // still loads with fewer parts; the apply methods then see a count
                                // mismatch and restore no tiles.
                                try {
                                    OverlayRegion part = readVideoPart(partObject);
                                    if (part != null) {
                                        model.videoParts.add(part);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Shared draft fields are read last into the same model; if this throws
                // JSONException, the outer catch returns null for the whole draft.
                app.media.util.DraftUtils.readDraft(model, object);
                return model;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Drafts whose files fail to parse are left out without notice. The sort comparator passes
     * right before left, so a file modified at 2000 comes ahead of one modified at 1000.
     */
    public static List<Pair<CollageDraft, File>> loadDrafts(Context context) {
        List<File> files = app.media.util.DraftUtils.listDraftFiles(context, "video-collage-");
        List<Pair<CollageDraft, File>> drafts = new ArrayList<>();
        for (File file : files) {
            CollageDraft model = readDraft(file);
            if (model != null && file != null) {
                drafts.add(new Pair<>(model, file));
            }
        }
        // newest first
        Collections.sort(drafts, (left, right) -> Long.compare(right.second.lastModified(), left.second.lastModified()));
        return drafts;
    }

    /**
     * Parses the string from writeGridPositions. Its trailing space adds no entry because
     * String.split drops trailing empty strings, so "0.5 0.25 " gives two values. A token that
     * can't be parsed leaves 0 at its index instead of failing the draft; without the key, null is
     * returned.
     */
    private static float[] readGridPositions(JSONObject object) throws JSONException {
        if (object.has("gridPositions")) {
            String gridPositionsS = object.getString("gridPositions");
            String[] positions = gridPositionsS.split(" ");
            float[] gridPositions = new float[positions.length];
            for (int j = 0; j < gridPositions.length; j++) {
                try {
                    gridPositions[j] = Float.parseFloat(positions[j]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return gridPositions;
        }
        return null;
    }

    /**
     * The _top key alone decides whether a rect exists; once it is present the other three keys
     * are required and a missing one throws.
     */
    private static RectF readRectF(JSONObject object, String prefix) throws JSONException {
        RectF region = null;
        if (object.has(prefix + "_top")) {
            region = new RectF();
            region.top = (float) object.getDouble(prefix + "_top");
            region.bottom = (float) object.getDouble(prefix + "_bottom");
            region.left = (float) object.getDouble(prefix + "_left");
            region.right = (float) object.getDouble(prefix + "_right");
        }
        return region;
    }

    /**
     * Each key feeds the same property that writeVideoPart read it from, for example "centerX"
     * with centerX. Keep the two methods paired when adding a field.
     */
    private static OverlayRegion readVideoPart(JSONObject object) throws JSONException {
        // Each rect is optional and gated by its _top key, and the uri is optional; every other
        // key is required, and a missing one throws out to readDraft, which then skips this part.
        OverlayRegion model = null;
        if (object != null) {
            model = new OverlayRegion();
            if (object.has("partRectF_top")) {
                model.setPartRect(readRectF(object, "partRectF"));
            }

            if (object.has("borderlessRectF_top")) {
                model.setBorderlessRect(readRectF(object, "borderlessRectF"));
            }

            if (object.has("imageRectF_top")) {
                model.setImageRect(readRectF(object, "imageRectF"));
            }
            model.setPip(object.getBoolean("isPip"));
            if (object.has("uri")) {
                model.setUri(Uri.parse(object.getString("uri")));
            }
            model.setVideo(object.getBoolean("isVideo"));
            model.setVolume((float) object.getDouble("volume"));
            model.setHasAudio(object.getBoolean("hasAudio"));
            model.setRepeat(object.getBoolean("isRepeat"));
            model.setRotationDegrees(object.getInt("rotation"));
            model.setPartIndex(object.getInt("partIndex"));
            model.setStartTimeMs(object.getInt("startTimeMs"));
            model.setEndTimeMs(object.getInt("endTimeMs"));
            model.setCenterX((float) object.getDouble("centerX"));
            model.setCenterY((float) object.getDouble("centerY"));
            model.setBaseScale((float) object.getDouble("baseScale"));
            model.setScaleX((float) object.getDouble("sX"));
            model.setScaleY((float) object.getDouble("sY"));
            model.setFrameWidth((float) object.getDouble("fW"));
            model.setFrameHeight((float) object.getDouble("fH"));
            model.setDisplayWidth((float) object.getDouble("disWidth"));
            model.setDisplayHeight((float) object.getDouble("disHeight"));
            model.setMuted(object.getBoolean("isMuted"));
        }
        return model;
    }

    /**
     * Rebuilds overlay clips from the draft and appends them to cms in this order: opacity
     * overlays, then GIF overlays, then plain image overlays. Nothing happens when preview or
     * model is null; cms must be non-null.
     */
    public static void addResourceClips(BaseEditorGLSV preview, List<TransformImageView> cms, DraftModel model, float projectWidth, float projectHeight) {
        if (preview != null && model != null) {
            if (model.opacityOverlays != null) {
                for (ImageOverlay img : model.opacityOverlays) {
                    Uri src = img.getImageUri();
                    // Opacity overlays are kept only when the helper finds their file; a missing
                    // one is logged and skipped rather than failing the restore.
                    if (app.media.util.DraftUtils.uriFileExists(src)) {
                        OpacitySource clip = new OpacitySource(src, "");
                        applyClipProperties(clip, img, projectWidth, projectHeight);
                        cms.add(clip);
                    } else {
                        AppLog.errorWithTag("DraftUtils", "uri not exits:" + (src == null ? "" : src));
                    }
                }
            }

            List<ImageOverlay> others = new ArrayList<>();
            if (model.gifOverlays != null) {
                others.addAll(model.gifOverlays);
            }
            if (model.imageOverlays != null) {
                others.addAll(model.imageOverlays);
            }

            for (ImageOverlay overlay : others) {
                Uri src = overlay.getImageUri();
                if (src == null) continue;

                String path = src.getPath();
                if (path == null) continue;

                File file = new File(path);
                int type = overlay.getImageSource();
                // Source type 0 is kept only if its local file exists, type 1 is kept without any
                // file check, and every other type is logged as not found and skipped.
                boolean exists = (type == 0 && file.exists()) || type == 1;
                if (exists) {
                    GifAwareSource clip = new GifAwareSource(src, type);
                    applyClipProperties(clip, overlay, projectWidth, projectHeight);
                    cms.add(clip);
                } else {
                    AppLog.errorWithTag("DraftUtils", "resource not found:" + type + " " + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Border settings and grid positions go to the view and its layout first, then part i fills
     * overlay i. Tiles are restored only when both counts match, and only into overlays without
     * media and from parts with a URI, so overlays that already report media are left as they are.
     * Overlay clips are added whether or not the tiles were restored; nothing happens when the
     * draft or its videoParts is null.
     */
    public static void applyToVideoOverlays(MixedOverlayView overlay, List<TransformImageView> cms, CollageDraft model, int w, int h, float pw, float ph, StringBuilder builder) {
        if (model != null && model.videoParts != null) {
            overlay.setBorderRadius(model.borderRadius);
            overlay.setBorderWidth(model.borderWidth);

            SplitPatternBase pointShape = overlay.getLayout();
            if (pointShape != null) {
                pointShape.setValues(model.gridPositions);
            }

            List<TransformImageView> overlays = overlay.getOverlays();
            if (overlays.size() == model.videoParts.size()) {
                for (int i = 0; i < overlays.size(); i++) {
                    OverlayRegion part = model.videoParts.get(i);

                    MixedItem vo = (MixedItem) overlays.get(i);
                    if (!vo.hasMedia() && part.getUri() != null) {
                        if (part.isVideo()) {
                            // probe video file to check whether the file is valid video
                            VideoInfo vi = MediaProbe.probeVideo(part.getUri(), builder);
                            if (VideoUtils.isValidVideo(vi)) {
                                vo.setVideo(true);
                                vo.setVideoInfo(vi);
                                vo.onViewSizeChanged(w, h);
                                vo.setOverlayRegion(part);
                            } else {
                                AppLog.errorWithTag("DraftUtils", "not valid video file");
                            }
                        } else {
                            // Image tiles also receive the project size pw by ph as their image
                            // size, which video tiles do not.
                            vo.setVideo(false);
                            vo.setImageUri(part.getUri());
                            vo.onViewSizeChanged(w, h);
                            vo.setImageWidth(pw);
                            vo.setImageHeight(ph);
                            vo.setOverlayRegion(part);
                        }
                    }
                }
            } else {
                AppLog.errorWithTag("DraftUtils", "overlays.size != videoParts.size");
            }

            addResourceClips(overlay, cms, model, pw, ph);
        }
    }

    /**
     * Same restore as applyToVideoOverlays but for a video overlay view: grid positions are not
     * applied, and playback is turned off after the tiles are filled and before the overlay clips
     * are added.
     */
    public static void applyToImageOverlays(VideoOverlayView videoDrawer, CollageDraft model, List<TransformImageView> cms,
                                            int videoSurfaceWidth, int videoSurfaceHeight, float p_width, float p_height, StringBuilder stringBuilder) {
        if (model != null && model.videoParts != null) {
            videoDrawer.setBorderRadius(model.borderRadius);
            videoDrawer.setBorderWidth(model.borderWidth);

            List<TransformImageView> overlays = videoDrawer.getOverlays();
            if (overlays.size() == model.videoParts.size()) {
                for (int i = 0; i < overlays.size(); i++) {
                    OverlayRegion part = model.videoParts.get(i);

                    VideoItem imageOverlay = (VideoItem) overlays.get(i);
                    if (!imageOverlay.hasMedia() && part.getUri() != null) {
                        if (part.isVideo()) {
                            // probe video file to check whether the file is valid video
                            VideoInfo imageFile = MediaProbe.probeVideo(part.getUri(), stringBuilder);
                            if (VideoUtils.isValidVideo(imageFile)) {
                                imageOverlay.setVideo(true);
                                imageOverlay.setVideoInfo(imageFile);
                                imageOverlay.onViewSizeChanged(videoSurfaceWidth, videoSurfaceHeight);
                                imageOverlay.setOverlayRegion(part);
                            } else {
                                AppLog.errorWithTag("DraftUtils", "not valid video file");
                            }
                        } else {
                            imageOverlay.setVideo(false);
                            imageOverlay.setImageUri(part.getUri());
                            imageOverlay.onViewSizeChanged(videoSurfaceWidth, videoSurfaceHeight);
                            imageOverlay.setImageWidth(p_width);
                            imageOverlay.setImageHeight(p_height);
                            imageOverlay.setOverlayRegion(part);
                        }
                    }
                }
            } else {
                AppLog.errorWithTag("DraftUtils", "overlays.size != videoParts.size");
            }
            videoDrawer.setPlaybackEnabled(false);
            addResourceClips(videoDrawer, cms, model, p_width, p_height);
        }
    }

    /**
     * Builds one JSON object: collage fields here, the video parts array only when there is at
     * least one, then shared fields through the helper's writeDraft. The background path and part
     * URIs go through the copy helpers with the target file's folder as destination. A
     * JSONException stops the save before anything is written and is only printed.
     */
    public static void saveDraft(CollageDraft oldModel, File file) {
        AppLog.debugWithTag("DraftUtils", "saveDraft()");
        JSONObject object = new JSONObject();
        try {
            File newFolder = file.getParentFile();
            object.put("version", 1);

            writeGridPositions(object, oldModel.gridPositions);
            object.put("playMode", oldModel.playMode);
            object.put("bgType", oldModel.bgType);
            object.put("bgValue", oldModel.bgValue);
            object.put("bgPath", app.media.util.DraftUtils.copyPathIfNeeded(newFolder, oldModel.bgPath, null));
            object.put("borderRadius", oldModel.borderRadius);
            object.put("borderWidth", oldModel.borderWidth);
            object.put("collageType", oldModel.collageType);
            object.put("layoutIndex", oldModel.layoutIndex);
            object.put("hasSpace", oldModel.hasSpace);
            object.put("isFadeIn", oldModel.isFadeIn);
            object.put("isFadeOut", oldModel.isFadeOut);
            object.put("resoIndex", oldModel.ratioIndex);

            if (oldModel.videoParts != null && oldModel.videoParts.size() > 0) {
                JSONArray array = new JSONArray();
                object.put("videoParts", array);
                for (OverlayRegion part : oldModel.videoParts) {
                    writeVideoPart(newFolder, part, array);
                }
            }

            app.media.util.DraftUtils.writeDraft(newFolder, oldModel, object);

            AppLog.debugWithTag("DraftUtils", "writeData()");
            FileUtils.writeFile(file, object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each value is followed by a space, so {0.5, 0.25} becomes "0.5 0.25 "; a null array writes
     * no key and reads back as null.
     */
    private static void writeGridPositions(JSONObject object, float[] gridPositions) throws JSONException {
        if (gridPositions != null) {
            StringBuilder builder = new StringBuilder();
            for (float gridPosition : gridPositions) {
                builder.append(gridPosition);
                builder.append(" ");
            }
            object.put("gridPositions", builder.toString());
        }
    }

    /**
     * NaN and infinite sides are written as 0 because the float widens to double and
     * JSONObject.put rejects non-finite doubles with a JSONException, which would abort the whole
     * save.
     */
    private static void writeRectF(JSONObject object, String prefix, RectF region) throws JSONException {
        object.put(prefix + "_top", Float.isNaN(region.top) || Float.isInfinite(region.top) ? 0 : region.top);
        object.put(prefix + "_left", Float.isNaN(region.left) || Float.isInfinite(region.left) ? 0 : region.left);
        object.put(prefix + "_bottom", Float.isNaN(region.bottom) || Float.isInfinite(region.bottom) ? 0 : region.bottom);
        object.put(prefix + "_right", Float.isNaN(region.right) || Float.isInfinite(region.right) ? 0 : region.right);
    }

    /**
     * Keys match readVideoPart one to one, and a null part or array is skipped. The uri is stored
     * as the string of the URI returned by copyFileIfNeeded for the target folder.
     */
    private static void writeVideoPart(File newFolder, OverlayRegion model, JSONArray array) throws JSONException {
        AppLog.debugWithTag("DraftUtils", "saveVideoPart()");
        if (model != null && array != null) {
            JSONObject object = new JSONObject();
            object.put("version", 1);

            if (model.getPartRect() != null) {
                writeRectF(object, "partRectF", model.getPartRect());
            }
            if (model.getBorderlessRect() != null) {
                writeRectF(object, "borderlessRectF", model.getBorderlessRect());
            }
            if (model.getImageRect() != null) {
                writeRectF(object, "imageRectF", model.getImageRect());
            }

            object.put("isPip", model.isPip());
            if (model.getUri() != null) {
                object.put("uri", app.media.util.DraftUtils.copyFileIfNeeded(newFolder, model.getUri(), null).toString());
            }
            object.put("isVideo", model.isVideo());
            object.put("volume", model.getVolume());
            object.put("hasAudio", model.hasAudio());
            object.put("isRepeat", model.isRepeat());
            object.put("rotation", model.getRotationDegrees());

            object.put("partIndex", model.getPartIndex());
            object.put("startTimeMs", model.getStartTimeMs());
            object.put("endTimeMs", model.getEndTimeMs());
            object.put("centerX", model.getCenterX());
            object.put("centerY", model.getCenterY());
            object.put("baseScale", model.getBaseScale());
            object.put("sX", model.getScaleX());
            object.put("sY", model.getScaleY());
            object.put("fW", model.getFrameWidth());
            object.put("fH", model.getFrameHeight());
            object.put("disWidth", model.getDisplayWidth());
            object.put("disHeight", model.getDisplayHeight());
            object.put("isMuted", model.isMuted());

            array.put(object);
        }
    }
}
