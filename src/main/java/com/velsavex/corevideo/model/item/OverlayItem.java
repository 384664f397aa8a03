/*
 * Copies the text, color, placement, size, styling, time range and layer of an overlay into an
 * object that can travel through an Android Parcel. The class has no setters. Values come either
 * from an OverlayItem2 that is also a TimedOverlayItem, or back out of a Parcel written by
 * writeToParcel, and getters are the only way to read them.
 */
package com.velsavex.corevideo.model.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.velsavex.corephoto.editor.overlay.item.OverlayItem2;

public class OverlayItem implements Parcelable {

    private String text;
    private int color;
    private float posX;
    private float posY;
    private float rotation;
    private float scale;
    private float width;
    private float height;
    private float opacity;
    private float strokeWidth;
    private float cornerRadius;
    private float shadowRadius;
    private float shadowDy;
    private float glowRadius;
    private float startTime;
    private float endTime;
    private float borderWidth;
    private int layer;

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getOpacity() {
        return opacity;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getPosY() {
        return posY;
    }

    public float getPosX() {
        return posX;
    }

    public int getColor() {
        return color;
    }

    public int getLayer() {
        return layer;
    }

    public float getEndTime() {
        return endTime;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public float getGlowRadius() {
        return glowRadius;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public float getScale() {
        return scale;
    }

    public String getText() {
        return text;
    }

    public float getRotation() {
        return rotation;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(text);
        parcel.writeInt(color);
        parcel.writeFloat(posX);
        parcel.writeFloat(posY);
        parcel.writeFloat(rotation);
        parcel.writeFloat(scale);
        parcel.writeFloat(width);
        parcel.writeFloat(height);
        parcel.writeFloat(opacity);
        parcel.writeFloat(strokeWidth);
        parcel.writeFloat(borderWidth);
        parcel.writeFloat(cornerRadius);
        parcel.writeFloat(shadowRadius);
        parcel.writeFloat(shadowDy);
        parcel.writeFloat(glowRadius);
        parcel.writeFloat(startTime);
        parcel.writeFloat(endTime);
        parcel.writeInt(layer);
    }

    /**
     * Geometry and style come through OverlayItem2 getters, but the time range and layer exist
     * only on TimedOverlayItem. The argument must therefore be one, or the first cast throws
     * ClassCastException.
     */
    public OverlayItem(OverlayItem2 overlayItem) {
        rotation = overlayItem.getRotation();
        scale = overlayItem.getScale();
        color = overlayItem.getColor();
        posX = overlayItem.getPosX();
        posY = overlayItem.getPosY();
        text = overlayItem.getText();
        width = overlayItem.getWidth();
        height = overlayItem.getHeight();
        opacity = overlayItem.getOpacity();
        strokeWidth = overlayItem.getStrokeWidth();
        borderWidth = overlayItem.getBorderWidth();
        cornerRadius = overlayItem.getCornerRadius();
        shadowRadius = overlayItem.getShadowRadius();
        shadowDy = overlayItem.getShadowDy();
        glowRadius = overlayItem.getGlowRadius();

        // These are the same start and end values FragmentOverlayTrim reads from a
        // TimedOverlayItem to place its range bar.
        startTime = ((TimedOverlayItem) overlayItem).getStartTime();
        endTime = ((TimedOverlayItem) overlayItem).getEndTime();
        layer = ((TimedOverlayItem) overlayItem).getLayer();
    }

    /**
     * Reads in writeToParcel's order; the two methods form one format and must change together.
     */
    private OverlayItem(Parcel parcel) {
        text = parcel.readString();
        color = parcel.readInt();
        posX = parcel.readFloat();
        posY = parcel.readFloat();
        rotation = parcel.readFloat();
        scale = parcel.readFloat();
        width = parcel.readFloat();
        height = parcel.readFloat();
        opacity = parcel.readFloat();
        strokeWidth = parcel.readFloat();
        borderWidth = parcel.readFloat();
        cornerRadius = parcel.readFloat();
        shadowRadius = parcel.readFloat();
        shadowDy = parcel.readFloat();
        glowRadius = parcel.readFloat();
        startTime = parcel.readFloat();
        endTime = parcel.readFloat();
        layer = parcel.readInt();
    }

    /**
     * Android uses this static CREATOR field to rebuild items, and newArray to build arrays of
     * them.
     */
    public static final Creator<OverlayItem> CREATOR = new Creator<OverlayItem>() {
        @Override
        public OverlayItem createFromParcel(Parcel parcel) {
            return new OverlayItem(parcel);
        }

        @Override
        public OverlayItem[] newArray(int i) {
            return new OverlayItem[i];
        }
    };
}
