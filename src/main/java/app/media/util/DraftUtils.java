/*
 * Saves and restores editing drafts as JSON and manages their folders under the app's external
 * Drafts directory. writeDraft and readDraft mirror each other: the draft's id, name, thumbnail,
 * duration, video volume, one optional audio track and three overlay lists sit under fixed keys,
 * and the audio and overlay helpers on both sides use the same key names. While writing, overlay
 * images in cache-named directories are copied next to the draft and the copy's URI is stored.
 * nextDraftFile picks a fresh numbered folder, listDraftFiles finds saved drafts by folder prefix
 * and deleteDraftFolder removes one.
 */
package app.media.util;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import app.log.AppLog;
import app.util.FileUtils;
import app.util.FileUtils2;
import c.h.a.d.media.AudioModel;
import c.h.a.d.media.overlay.ImageOverlay;
import app.base.service.draft.DraftModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftUtils {
    /**
     * Copies the file behind uri into draftFolder when it lies under resRootFolder or in a
     * cache-named directory, and returns a file URI for the copy. Otherwise, or when the copy did
     * not appear, it returns the input uri unchanged, including null. Only the URI's path is used,
     * so it must name a local file.
     */
    public static Uri copyFileIfNeeded(File draftFolder, Uri uri, String resRootFolder) {
        if (uri != null && uri.getPath() != null) {
            File src = new File(uri.getPath());
            boolean underPath = isUnderPath(resRootFolder, src);
            boolean isCacheFolder = isInCacheDir(src);
            //判断文件是否在cache目录下，cache目录下的文件如果存在copy到新的目录
            if (underPath || isCacheFolder) {
                // Cache files get the current millisecond time prefixed to their name, e.g.
                // <millis>photo.png. Files from under resRootFolder keep their plain name, so a
                // later copy of the same name lands on the same target.
                File dst = new File(draftFolder, (isCacheFolder ? System.currentTimeMillis() : "") + src.getName());
                AppLog.debugWithTag("DraftUtils", "copyFile()");
                FileUtils2.copyUri(uri, Uri.fromFile(dst));
                // Checking dst instead of trusting copyUri means a copy that produced nothing
                // falls back to the original URI.
                if (dst.exists()) {
                    uri = Uri.fromFile(dst);
                }
            }
        }
        return uri;
    }

    /**
     * String form of copyFileIfNeeded. The path is parsed as a URI, so a plain path like
     * /x/cache/a.png is handled through its path component; a null path is returned as null.
     */
    public static String copyPathIfNeeded(File draftFolder, String path, String resRootFolder) {
        String result = path;
        if (path != null) {
            Uri src = Uri.parse(path);
            Uri uri = copyFileIfNeeded(draftFolder, src, resRootFolder);
            result = uri.toString();
        }
        return result;
    }

    /**
     * Probes Drafts/<name>1/, Drafts/<name>2/ and so on, and returns the first draft.json that
     * does not exist, with its number. If name1 and name2 already hold a draft, the result is
     * name3's file and 3. It creates nothing and loops until it finds a free slot.
     */
    public static Pair<File, Integer> nextDraftFile(String draftName) {
        int index = 1;

        while (true) {
            File draftFile = FileUtils.getExternalFile("Drafts/" + draftName + index + "/", "draft.json", false);

            if (!draftFile.exists()) {
                return new Pair(draftFile, index);
            }

            ++index;
        }
    }

    /**
     * Returns the draft.json of each direct subfolder of the external Drafts directory whose name
     * starts with startsWith. Folders without that file are skipped, and the list is empty when
     * the directory is unavailable or unreadable; order follows listFiles.
     */
    public static List<File> listDraftFiles(Context context, String startsWith) {
        List<File> draftFiles = new ArrayList();
        File draftRootFolder = context.getExternalFilesDir("Drafts");
        if (draftRootFolder != null) {
            File[] files = draftRootFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory() && file.getName().startsWith(startsWith)) {
                        File draftFile = new File(file, "draft.json");
                        if (draftFile.exists()) {
                            draftFiles.add(draftFile);
                        }
                    }
                }
            }
        }
        return draftFiles;
    }

    /**
     * True only for an existing file whose parent or grandparent path ends with the text cache,
     * e.g. .../cache/a.jpg or .../cache/tmp/a.jpg. The test is a suffix match on the path string,
     * so a folder named mycache also counts.
     */
    private static boolean isInCacheDir(File file) {
        if (file != null && file.exists()) {
            if (file.getParent() != null && file.getParent().endsWith("cache")) {
                return true;
            }
            File parentFile = file.getParentFile();
            if (parentFile != null && parentFile.getParent() != null && parentFile.getParent().endsWith("cache")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A plain string prefix test on the absolute path. The file must exist, and a null root or
     * file gives false.
     */
    private static boolean isUnderPath(String rootPath, File dst) {
        if (rootPath != null && dst != null) {
            if (dst.exists() && dst.getAbsolutePath().startsWith(rootPath)) {
                return true;
            }
        }
        return false;
    }

    public static boolean uriFileExists(Uri uri) {
        if (uri != null && uri.getPath() != null) {
            File file = new File(uri.getPath());
            return file.exists();
        }
        return false;
    }

    /**
     * Reads the optional audioModel object into an AudioModel, or returns null when the key is
     * absent. name, path, audioUri and mime are optional; the numeric and boolean keys are
     * required, and a missing one throws JSONException. Keys map to fields as writeAudioModel
     * writes them: path to language, isRepeat to passthrough, channel to channels and hasAudio to
     * ready.
     */
    private static AudioModel parseAudioModel(JSONObject jMedia) throws JSONException {
        AudioModel audioModel = null;
        if (jMedia.has("audioModel")) {
            audioModel = new AudioModel();
            JSONObject jAudio = jMedia.getJSONObject("audioModel");
            if (jAudio.has("name")) {
                audioModel.label = jAudio.getString("name");
            }
            if (jAudio.has("path")) {
                audioModel.language = jAudio.getString("path");
            }
            if (jAudio.has("audioUri")) {
                audioModel.uri = Uri.parse(jAudio.getString("audioUri"));
            }
            audioModel.durationUs = jAudio.getLong("durationUs");
            audioModel.startTimeUs = jAudio.getLong("startTimeUs");
            audioModel.endTimeUs = jAudio.getLong("endTimeUs");
            audioModel.passthrough = jAudio.getBoolean("isRepeat");
            audioModel.channels = jAudio.getInt("channel");
            audioModel.sampleRate = jAudio.getInt("sampleRate");
            audioModel.bitrate = jAudio.getInt("bitrate");
            audioModel.encoding = jAudio.getInt("encoding");
            if (jAudio.has("mime")) {
                audioModel.mime = jAudio.getString("mime");
            }
            audioModel.maxBufferSize = jAudio.getInt("maxBufferSize");
            audioModel.volume = (float) jAudio.getDouble("volume");
            audioModel.ready = jAudio.getBoolean("hasAudio");
        }
        return audioModel;
    }

    /**
     * Fills draft from jDraft and does nothing if either is null. draftId and durationMs are
     * required, and other scalars are overwritten only when present. The audio model and the three
     * overlay lists are always reassigned, to null when their key is missing.
     */
    public static void readDraft(DraftModel draft, JSONObject jDraft) throws JSONException {
        if (draft != null && jDraft != null) {
            draft.draftId = jDraft.getInt("draftId");
            if (jDraft.has("draftName")) {
                draft.draftName = jDraft.getString("draftName");
            }
            if (jDraft.has("thumbPath")) {
                draft.thumbnailPath = jDraft.getString("thumbPath");
            }
            draft.durationMs = jDraft.getInt("durationMs");
            draft.audioModel = parseAudioModel(jDraft);
            if (jDraft.has("videoVolume")) {
                draft.videoVolume = (float) jDraft.getDouble("videoVolume");
            }
            // texts, stickers and gifs feed imageOverlays, opacityOverlays and gifOverlays,
            // matching the keys writeDraft uses.
            draft.imageOverlays = parseModelList(jDraft, "texts");
            draft.opacityOverlays = parseModelList(jDraft, "stickers");
            draft.gifOverlays = parseModelList(jDraft, "gifs");
        }
    }

    /**
     * Builds ImageOverlay objects from the array under key, skipping entries without imageUri.
     * Returns null when the key is absent or the array is empty, so a list saved empty reads back
     * as null.
     */
    private static List<ImageOverlay> parseModelList(JSONObject jDraft, String key) throws JSONException {
        List<ImageOverlay> list = null;
        if (jDraft.has(key)) {
            JSONArray jImages = jDraft.getJSONArray(key);
            if (jImages.length() > 0) {
                list = new ArrayList();
                for (int i = 0; i < jImages.length(); ++i) {
                    JSONObject jImage = jImages.getJSONObject(i);
                    if (jImage.has("imageUri")) {
                        ImageOverlay image = new ImageOverlay(jImage);
                        list.add(image);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Deletes each entry directly inside the folder that holds draftFile, then the folder itself.
     * Deletion is not recursive: a subfolder with content stays, and then the folder delete fails
     * too. Each result is only logged.
     */
    public static void deleteDraftFolder(File draftFile) {
        if (draftFile != null && draftFile.exists()) {
            File draftFolder = draftFile.getParentFile();
            if (draftFolder != null && draftFolder.listFiles() != null) {
                for (File file : draftFolder.listFiles()) {
                    AppLog.debugWithTag("DraftUtils", "remove file:" + file.delete());
                }
            }
            AppLog.debugWithTag("DraftUtils", "remove draftFolder:" + draftFolder.delete());
        }
    }

    /**
     * Writes audioModel in the layout parseAudioModel reads, plus a version of 1 that the reader
     * does not look at. org.json's put drops a key whose value is null, so a null label, language
     * or mime leaves its key out. The reader accepts that because those keys are optional.
     */
    private static void writeAudioModel(AudioModel audioModel, JSONObject jDraft) throws JSONException {
        if (audioModel != null) {
            JSONObject jAudio = new JSONObject();
            jAudio.put("version", 1);
            jAudio.put("name", audioModel.label);
            jAudio.put("path", audioModel.language);
            if (audioModel.uri != null) {
                jAudio.put("audioUri", audioModel.uri.toString());
            }
            jAudio.put("durationUs", audioModel.durationUs);
            jAudio.put("startTimeUs", audioModel.startTimeUs);
            jAudio.put("endTimeUs", audioModel.endTimeUs);
            jAudio.put("isRepeat", audioModel.passthrough);
            jAudio.put("channel", audioModel.channels);
            jAudio.put("sampleRate", audioModel.sampleRate);
            jAudio.put("bitrate", audioModel.bitrate);
            jAudio.put("encoding", audioModel.encoding);
            jAudio.put("mime", audioModel.mime);
            jAudio.put("maxBufferSize", audioModel.maxBufferSize);
            jAudio.put("volume", audioModel.volume);
            jAudio.put("hasAudio", audioModel.ready);

            jDraft.put("audioModel", jAudio);
        }
    }


    /**
     * Counterpart of readDraft. When draftName is null, the name of draftFile is stored instead,
     * so draftFile must be non-null then. draftFile is also handed to writeModelList as the copy
     * destination for cached overlay images.
     */
    public static void writeDraft(File draftFile, DraftModel draft, JSONObject jDraft) throws JSONException {
        if (draft != null && jDraft != null) {
            jDraft.put("draftId", draft.draftId);
            jDraft.put("draftName", draft.draftName == null ? draftFile.getName() : draft.draftName);
            jDraft.put("thumbPath", draft.thumbnailPath);
            jDraft.put("durationMs", draft.durationMs);
            writeAudioModel(draft.audioModel, jDraft);
            jDraft.put("videoVolume", draft.videoVolume);
            writeModelList(draftFile, draft.imageOverlays, "texts", jDraft);
            writeModelList(draftFile, draft.opacityOverlays, "stickers", jDraft);
            writeModelList(draftFile, draft.gifOverlays, "gifs", jDraft);
        }
    }

    /**
     * Serialises the overlays that have an image URI into a JSON array under key; a non-null list
     * is always written, even when empty. With a null root, copyFileIfNeeded copies only images in
     * cache-named directories, placing them under draftFile, and stores the copy's URI when the
     * copy exists.
     */
    private static void writeModelList(File draftFile, List<ImageOverlay> imageOverlays, String key, JSONObject jDraft) throws JSONException {
        if (imageOverlays != null) {
            JSONArray jImages = new JSONArray();
            for (ImageOverlay imageOverlay : imageOverlays) {
                if (imageOverlay.getImageUri() != null) {
                    JSONObject jImage = new JSONObject();
                    jImage.put("version", 1);
                    jImage.put("imageUri", copyFileIfNeeded(draftFile, imageOverlay.getImageUri(), null).toString());
                    jImage.put("drawMode", imageOverlay.getDrawMode());
                    jImage.put("imageSource", imageOverlay.getImageSource());
                    jImage.put("displayWidth", imageOverlay.getDisplayWidth());
                    jImage.put("displayHeight", imageOverlay.getDisplayHeight());
                    jImage.put("imageWidth", imageOverlay.getImageWidth());
                    jImage.put("imageHeight", imageOverlay.getImageHeight());
                    jImage.put("centerX", imageOverlay.getCenterX());
                    jImage.put("centerY", imageOverlay.getCenterY());
                    jImage.put("baseScale", imageOverlay.getBaseScale());
                    jImage.put("angle", imageOverlay.getAngle());
                    jImage.put("widthRatio", imageOverlay.getWidthRatio());
                    jImage.put("heightRatio", imageOverlay.getHeightRatio());
                    jImage.put("flipH", imageOverlay.getFlipH());
                    jImage.put("flipV", imageOverlay.getFlipV());
                    jImage.put("fragAngle", imageOverlay.getFragAngle());
                    jImage.put("startF", imageOverlay.getStartF());
                    jImage.put("endF", imageOverlay.getEndF());
                    jImage.put("effectIndex", imageOverlay.getEffectIndex());
                    jImages.put(jImage);
                }
            }
            jDraft.put(key, jImages);
        }
    }
}
