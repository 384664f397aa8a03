/*
 * An image overlay loaded straight from its path. CREATOR rebuilds it from a Parcel, so it comes
 * back with its layout and time window.
 */
package com.velsavex.corevideo.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class TextItem extends BaseItem {

    public TextItem(String path) {
        super(path);
    }

    protected TextItem(Parcel in) {
        super(in);
    }

    @Override
    protected String resolvePath(Context context) throws Exception {
        return path;
    }

    public static final Parcelable.Creator<BaseItem> CREATOR = new Parcelable.Creator<BaseItem>() {
        @Override
        public BaseItem createFromParcel(Parcel parcel) {
            return new TextItem(parcel);
        }

        @Override
        public TextItem[] newArray(int i) {
            return new TextItem[i];
        }
    };

}
