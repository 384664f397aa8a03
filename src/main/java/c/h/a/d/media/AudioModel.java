/*
 * Holds the settings of one audio track (source, time range, format and playback values) and
 * carries them between components as a Parcelable. writeToParcel and the Parcel constructor handle
 * the same sixteen fields in the same order, and CREATOR is the static entry point Android uses to
 * rebuild an instance from a Parcel.
 */
package c.h.a.d.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class AudioModel
    implements Parcelable
{
    public String label;
    public String language;
    public Uri uri;
    public long durationUs;
    public long startTimeUs;
    public long endTimeUs;
    public boolean passthrough;
    public int channels;
    public int sampleRate;
    public int bitrate;
    public int encoding;
    public String mime;
    public int maxBufferSize;
    public float volume;
    /**
     * Volatile so that a write from one thread is seen by another without locking. It is still
     * copied into the Parcel like any other field.
     */
    public volatile boolean cancelled;
    public boolean ready;

    public AudioModel()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Lists only the format and timing fields. Label, language, uri, passthrough, cancelled and
     * ready are left out of the text.
     */
    public String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(" [encoding:");
        stringbuilder.append(encoding);
        stringbuilder.append(" channel:");
        stringbuilder.append(channels);
        stringbuilder.append(" volume:");
        stringbuilder.append(volume);
        stringbuilder.append(" bitrate:");
        stringbuilder.append(bitrate);
        stringbuilder.append(" mime:");
        stringbuilder.append(mime);
        stringbuilder.append(" maxBufferSize:");
        stringbuilder.append(maxBufferSize);
        stringbuilder.append(" durationUs:");
        stringbuilder.append(durationUs);
        stringbuilder.append(" sampleRate:");
        stringbuilder.append(sampleRate);
        stringbuilder.append(" startTimeUs:");
        stringbuilder.append(startTimeUs);
        stringbuilder.append(" endTimeUs:");
        stringbuilder.append(endTimeUs);
        stringbuilder.append("]");
        return stringbuilder.toString();
    }

    /**
     * Booleans go out as one byte each, 1 or 0, and the read side treats any non-zero byte as
     * true. Adding or moving a field here needs the same change at the same place in the Parcel
     * constructor, or every later field is read from the wrong offset.
     */
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(label);
        parcel.writeString(language);
        parcel.writeParcelable(uri, i);
        parcel.writeLong(durationUs);
        parcel.writeLong(startTimeUs);
        parcel.writeLong(endTimeUs);
        parcel.writeByte((byte)(passthrough ? 1 : 0));
        parcel.writeInt(channels);
        parcel.writeInt(sampleRate);
        parcel.writeInt(bitrate);
        parcel.writeInt(encoding);
        parcel.writeString(mime);
        parcel.writeInt(maxBufferSize);
        parcel.writeFloat(volume);
        parcel.writeByte((byte)(cancelled ? 1 : 0));
        parcel.writeByte((byte)(ready ? 1 : 0));
    }

    protected AudioModel(Parcel parcel)
    {
        label = parcel.readString();
        language = parcel.readString();
        // Uses Uri's own class loader so that the value written by writeParcelable can be rebuilt.
        uri = (Uri)parcel.readParcelable(Uri.class.getClassLoader());
        durationUs = parcel.readLong();
        startTimeUs = parcel.readLong();
        endTimeUs = parcel.readLong();
        boolean flag;
        if(parcel.readByte() != 0)
            flag = true;
        else
            flag = false;
        passthrough = flag;
        channels = parcel.readInt();
        sampleRate = parcel.readInt();
        bitrate = parcel.readInt();
        encoding = parcel.readInt();
        mime = parcel.readString();
        maxBufferSize = parcel.readInt();
        volume = parcel.readFloat();
        boolean flag1;
        if(parcel.readByte() != 0)
            flag1 = true;
        else
            flag1 = false;
        cancelled = flag1;
        boolean flag2;
        if(parcel.readByte() != 0)
            flag2 = true;
        else
            flag2 = false;
        ready = flag2;
    }

    /**
     * Required by Parcelable: Android looks up this static field by name to create single
     * instances and arrays from a Parcel.
     */
    public static final android.os.Parcelable.Creator<AudioModel> CREATOR = new android.os.Parcelable.Creator<AudioModel>() {

        public AudioModel createFromParcel(Parcel parcel)
        {
            return new AudioModel(parcel);
        }

        public AudioModel[] newArray(int i)
        {
            return new AudioModel[i];
        }

    }
;

}
