/*
 * An image overlay whose source file is first copied into the app cache and then loaded. CREATOR
 * rebuilds it from a Parcel through the BaseItem parcel constructor.
 */
package com.velsavex.corevideo.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velsavex.corevideo.utils.FileUtils;

import java.io.File;

public class StickerItem extends BaseItem {

    protected StickerItem(Parcel in) {
        super(in);
    }

    public StickerItem(String path) {
        super(path);
    }

    public static final Parcelable.Creator<BaseItem> CREATOR = new Parcelable.Creator<BaseItem>() {
        @Override
        public StickerItem createFromParcel(Parcel parcel) {
            return new StickerItem(parcel);
        }

        @Override
        public StickerItem[] newArray(int i) {
            return new StickerItem[i];
        }
    };

    @Override
    protected String resolvePath(Context context) throws Exception {
        File tempFile = new File(context.getCacheDir(), ".sticker.png");
        FileUtils.copyFile(context, path, tempFile.getAbsolutePath());
        return tempFile.getAbsolutePath();
    }


}
