/*
 * Collage draft model that adds video parts, background, border, layout, fade and grid-position
 * settings to the base draft and can be sent through a Parcel. writeToParcel and the Parcel
 * constructor must keep exactly the same field order, with the base class fields first, because
 * Parcel data carries no field names.
 */
package collage.draft.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.jni.VideoCodec;

import app.overlay.OverlayRegion;
import app.base.service.draft.DraftModel;

import java.util.List;

public class CollageDraft extends DraftModel {
    public List<OverlayRegion> videoParts;

    public int playMode = 2;
    public int bgType = 1;
    public int bgValue = 0xFFFFFF;
    public String bgPath;
    public float borderRadius;
    public float borderWidth = .01f;
    public int collageType;
    public int layoutIndex;

    public boolean hasSpace;
    public VideoCodec fitMode;
    public boolean isFadeIn;
    public boolean isFadeOut;
    public float[] gridPositions;

    public CollageDraft() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.videoParts);
        dest.writeInt(this.playMode);
        dest.writeInt(this.bgType);
        dest.writeInt(this.bgValue);
        dest.writeString(this.bgPath);
        dest.writeFloat(this.borderRadius);
        dest.writeFloat(this.borderWidth);
        dest.writeInt(this.collageType);
        dest.writeInt(this.layoutIndex);
        dest.writeInt(this.hasSpace ? 1 : 0);
        // The enum travels by its name and null stays null; on reading, valueOf throws if the name
        // is not a VideoCodec constant.
        dest.writeString(this.fitMode == null ? null : this.fitMode.name());
        dest.writeInt(this.isFadeIn ? 1 : 0);
        dest.writeInt(this.isFadeOut ? 1 : 0);

        // The length goes before the array, and the array is written only when non-empty; the
        // constructor reads the length first and skips the array for 0, so an empty array comes
        // back as null.
        dest.writeInt(this.gridPositions != null ? this.gridPositions.length : 0);
        if (this.gridPositions != null && this.gridPositions.length > 0) {
            dest.writeFloatArray(this.gridPositions);
        }
    }

    protected CollageDraft(Parcel in) {
        super(in);
        this.videoParts = in.createTypedArrayList(OverlayRegion.CREATOR);
        this.playMode = in.readInt();
        this.bgType = in.readInt();
        this.bgValue = in.readInt();
        this.bgPath = in.readString();
        this.borderRadius = in.readFloat();
        this.borderWidth = in.readFloat();
        this.collageType = in.readInt();
        this.layoutIndex = in.readInt();
        // Booleans are stored as ints with 1 for true, so any other value reads back as false.
        this.hasSpace = in.readInt() == 1;
        final String _fitMode = in.readString();
        this.fitMode = _fitMode == null ? null : VideoCodec.valueOf(_fitMode);
        this.isFadeIn = in.readInt() == 1;
        this.isFadeOut = in.readInt() == 1;

        int positionLength = in.readInt();
        if (positionLength > 0) {
            gridPositions = new float[positionLength];
            in.readFloatArray(gridPositions);
        }
    }

    public static final Parcelable.Creator<CollageDraft> CREATOR = new Parcelable.Creator<CollageDraft>() {
        @Override
        public CollageDraft createFromParcel(Parcel in) {
            return new CollageDraft(in);
        }

        @Override
        public CollageDraft[] newArray(int size) {
            return new CollageDraft[size];
        }
    };
}
