/*
 * Holds one part of a video layout: three rectangles, selection, lock and visibility state, a
 * start and end in whole seconds, a speed and a track number. It can be sent through an Android
 * Parcel and sorted by on-screen position. The public constructor sets only region, display
 * rectangle and selection. Everything else comes from setters or from the Parcel constructor,
 * which reads fields back in exactly the order writeToParcel writes them. compareTo looks only at
 * region.
 */
package com.velsavex.corevideo.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class VideoPart implements Parcelable, Comparable<VideoPart> {
    private RectF region;
    private RectF cropRect;
    private RectF displayRect;
    private boolean selected;
    private String label;
    private boolean locked;
    private int startSec;
    private int endSec;
    private float speed;
    private int track;
    private boolean visible;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public RectF getDisplayRect() {
        return displayRect;
    }

    /**
     * Converts whole seconds to milliseconds without applying speed: a part from 5 to 12 seconds
     * gives 7 * 1000 = 7000.
     */
    public long getDurationMs() {
        return (endSec - startSec) * 1000;
    }

    public int getEndSec() {
        return endSec;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public RectF getRegion() {
        return region;
    }

    public String getLabel() {
        return label;
    }

    public int getStartSec() {
        return startSec;
    }

    public int getTrack() {
        return track;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Writes the region, display and crop rectangles as four floats each (left, top, right,
     * bottom). Then come selected, label, locked, start, end, speed, track and visible, with each
     * boolean written as a byte of 1 or 0. All three rectangles are dereferenced, so a part built
     * with the public constructor needs setCropRect before it is parcelled.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(region.left);
        parcel.writeFloat(region.top);
        parcel.writeFloat(region.right);
        parcel.writeFloat(region.bottom);

        parcel.writeFloat(displayRect.left);
        parcel.writeFloat(displayRect.top);
        parcel.writeFloat(displayRect.right);
        parcel.writeFloat(displayRect.bottom);

        parcel.writeFloat(getCropRect().left);
        parcel.writeFloat(getCropRect().top);
        parcel.writeFloat(getCropRect().right);
        parcel.writeFloat(getCropRect().bottom);

        parcel.writeByte((byte) (selected ? 1 : 0));

        parcel.writeString(label);

        parcel.writeByte((byte) (isLocked() ? 1 : 0));

        parcel.writeInt(startSec);
        parcel.writeInt(endSec);
        parcel.writeFloat(speed);
        parcel.writeInt(track);
        parcel.writeByte((byte) (visible ? 1 : 0));
    }

    public VideoPart(RectF region, RectF displayRect, boolean selected) {
        this.region = region;
        this.displayRect = displayRect;
        this.selected = selected;
    }

    public void setEndSec(int endSec) {
        this.endSec = endSec;
    }

    public void setStartSec(int startSec) {
        this.startSec = startSec;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    /**
     * Must mirror writeToParcel field for field. A byte of 1 reads as true and any other byte as
     * false. A new field has to go in at the same position in both methods.
     */
    private VideoPart(Parcel parcel) {
        float left = parcel.readFloat();
        float top = parcel.readFloat();
        float right = parcel.readFloat();
        float bottom = parcel.readFloat();

        region = new RectF(left, top, right, bottom);

        left = parcel.readFloat();
        top = parcel.readFloat();
        right = parcel.readFloat();
        bottom = parcel.readFloat();

        displayRect = new RectF(left, top, right, bottom);

        left = parcel.readFloat();
        top = parcel.readFloat();
        right = parcel.readFloat();
        bottom = parcel.readFloat();

        setCropRect(new RectF(left, top, right, bottom));
        selected = parcel.readByte() == 1;

        label = parcel.readString();

        locked = parcel.readByte() == 1;

        startSec = parcel.readInt();
        endSec = parcel.readInt();
        speed = parcel.readFloat();
        track = parcel.readInt();
        visible = parcel.readByte() == 1;
    }

    /**
     * Android calls createFromParcel to rebuild a part from the bytes writeToParcel produced.
     */
    public static final Creator<VideoPart> CREATOR = new Creator<VideoPart>() {
        @Override
        public VideoPart createFromParcel(Parcel parcel) {
            return new VideoPart(parcel);
        }

        @Override
        public VideoPart[] newArray(int i) {
            return new VideoPart[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(@NonNull VideoPart compared) {

        // Orders parts top to bottom, then left to right; overlapping parts compare equal.
        float x1 = region.top;
        float x2 = region.top + region.height();

        float y1 = region.left;
        float y2 = region.left + region.width();

        float x3 = compared.region.top;
        float x4 = compared.region.top + compared.region.height();

        float y3 = compared.region.left;
        float y4 = compared.region.left + compared.region.width();

        // Touching edges count as apart because the test is <=. A region with top 0 and height 50
        // ends at 50, so against a region whose top is 50 this returns -1.
        if (x2 <= x3) {
            return -1;
        }

        if (x4 <= x1) {
            return 1;
        }

        // Reached only when the vertical spans overlap. A region at left 0 with width 100 ends at
        // 100, so against a region starting at left 100 this returns -1.
        if (y2 <= y3) {
            return -1;
        }
        if (y4 <= y1) {
            return 1;
        }

        return 0;
    }
}
