/*
 * A Parcelable holder for one media item's metadata and selection count. Only `id`, `mediaType`
 * and `path` go through a parcel. The other fields come back as 0 after unparceling.
 */
package com.velsavex.corephoto.view.multiphotoselector.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ImageModel implements Parcelable {

    public static final Parcelable.Creator<ImageModel> CREATOR = new Parcelable.Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel source) {
            return new ImageModel(source);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };
    public long dateModified;
    public long dateTaken;
    public long id;
    public int mediaType;
    public String path;
    public int selectedCount;
    public int width;
    public int height;

    public ImageModel() {
    }

    @Override
    @NonNull
    public String toString() {
        // For example, id 42 with path "/a.jpg" gives "42 /a.jpg".
        return id + " " + path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of long, int, string must match the reads in the Parcel constructor
        // exactly, or the fields would be read from the wrong bytes.
        dest.writeLong(id);
        dest.writeInt(mediaType);
        dest.writeString(path);
    }

    protected ImageModel(Parcel parcel) {
        id = parcel.readLong();
        mediaType = parcel.readInt();
        path = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
