package app.base.service.draft;

import android.os.Parcel;
import android.os.Parcelable;

import c.h.a.d.media.AudioModel;
import c.h.a.d.media.overlay.ImageOverlay;

import java.util.List;

/**
 * What every saved project and every export request carries: identity, output size and place,
 * the soundtrack and the overlays laid over the video. Subclasses write their own fields after
 * these.
 */
public abstract class DraftModel implements Parcelable {
    public int draftId;
    public String draftName;
    public String thumbnailPath;
    public int durationMs;
    /** Index into the aspect ratio list. */
    public int ratioIndex;
    public int videoWidth;
    public int videoHeight;
    /** Write straight to outputPath instead of the gallery. */
    public boolean directOutput;
    public String outputPath;
    public float videoVolume;
    public AudioModel audioModel;
    /** Text and image overlays that are not GIFs. */
    public List<ImageOverlay> imageOverlays;
    public List<ImageOverlay> gifOverlays;
    /** Sticker overlays. */
    public List<ImageOverlay> opacityOverlays;

    public DraftModel() {
    }

    protected DraftModel(Parcel in) {
        // Same order as writeToParcel.
        draftId = in.readInt();
        draftName = in.readString();
        thumbnailPath = in.readString();
        durationMs = in.readInt();
        ratioIndex = in.readInt();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        directOutput = in.readInt() == 1;
        outputPath = in.readString();
        videoVolume = in.readFloat();
        audioModel = in.readParcelable(AudioModel.class.getClassLoader());
        imageOverlays = in.createTypedArrayList(ImageOverlay.CREATOR);
        gifOverlays = in.createTypedArrayList(ImageOverlay.CREATOR);
        opacityOverlays = in.createTypedArrayList(ImageOverlay.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(draftId);
        dest.writeString(draftName);
        dest.writeString(thumbnailPath);
        dest.writeInt(durationMs);
        dest.writeInt(ratioIndex);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(directOutput ? 1 : 0);
        dest.writeString(outputPath);
        dest.writeFloat(videoVolume);
        dest.writeParcelable(audioModel, flags);
        dest.writeTypedList(imageOverlays);
        dest.writeTypedList(gifOverlays);
        dest.writeTypedList(opacityOverlays);
    }
}
