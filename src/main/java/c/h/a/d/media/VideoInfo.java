/*
 * Carries probed facts about one video (location, size, rotation, bitrates, duration, which
 * streams exist and whether it is valid) and passes them through a Parcel. Identity is narrower
 * than the data: equals and hashCode look only at the uri and durationMs, so two instances with
 * different sizes or bitrates still compare equal.
 */
package c.h.a.d.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable
{
    public Uri uri;
    public float rotation;
    public float pixelAspect;
    public float displayScale;
    public int audioBitrate;
    public int videoBitrate;
    public int durationMs;
    public float height;
    public float width;
    public boolean hasAudio;
    public boolean hasVideo;
    public boolean isValid;
    public double frameRate;

    public VideoInfo()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    public boolean equals(Object obj)
    {
        // A null uri matches only another null uri; otherwise Uri.equals decides, and the
        // durations must also be equal. This pairs with hashCode below, which mixes the same two
        // fields.
        return (obj instanceof VideoInfo) && (((VideoInfo)obj).uri == null ? uri == null : ((VideoInfo)obj).uri.equals(uri)) && ((VideoInfo)obj).durationMs == durationMs;
    }

    public int hashCode()
    {
        // Example: a uri hash of 10 and a durationMs of 5000 give 31 * 10 + 5000 = 5310. A null
        // uri counts as 0.
        return 31 * (uri == null ? 0 : uri.hashCode()) + durationMs;
    }

    public String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(" [width:");
        stringbuilder.append(width);
        stringbuilder.append(" height:");
        stringbuilder.append(height);
        stringbuilder.append(" rotation:");
        stringbuilder.append(rotation);
        stringbuilder.append(" durationMs:");
        stringbuilder.append(durationMs);
        stringbuilder.append(" hasAudio:");
        stringbuilder.append(hasAudio);
        stringbuilder.append(" hasVideo:");
        stringbuilder.append(hasVideo);
        stringbuilder.append("] ");
        return stringbuilder.toString();
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // The uri travels as its string form and is written as null when absent. The Parcel
        // constructor parses it back only when it is non-null, so a null uri round-trips as null.
        if(uri != null)
            parcel.writeString(uri.toString());
        else
            parcel.writeString(null);
        parcel.writeFloat(rotation);
        parcel.writeFloat(pixelAspect);
        parcel.writeFloat(displayScale);
        parcel.writeInt(audioBitrate);
        parcel.writeInt(videoBitrate);
        parcel.writeInt(durationMs);
        parcel.writeFloat(height);
        parcel.writeFloat(width);
        // The order of these writes must match the reads in the Parcel constructor, field for
        // field.
        parcel.writeByte((byte)(hasAudio ? 1 : 0));
        parcel.writeByte((byte)(hasVideo ? 1 : 0));
        parcel.writeByte((byte)(isValid ? 1 : 0));
    }

    protected VideoInfo(Parcel parcel)
    {
        String uriString = parcel.readString();
        if(uriString != null)
            uri = Uri.parse(uriString);
        rotation = parcel.readFloat();
        pixelAspect = parcel.readFloat();
        displayScale = parcel.readFloat();
        audioBitrate = parcel.readInt();
        videoBitrate = parcel.readInt();
        durationMs = parcel.readInt();
        height = parcel.readFloat();
        width = parcel.readFloat();
        hasAudio = parcel.readByte() != 0;
        hasVideo = parcel.readByte() != 0;
        isValid = parcel.readByte() != 0;
    }

    public static final android.os.Parcelable.Creator<VideoInfo> CREATOR = new android.os.Parcelable.Creator<VideoInfo>() {

        public VideoInfo createFromParcel(Parcel parcel)
        {
            return new VideoInfo(parcel);
        }

        public VideoInfo[] newArray(int i)
        {
            return new VideoInfo[i];
        }

    }
;

}
