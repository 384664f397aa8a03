/*
 * Captures the placement of one image layered over a video: its source, size, position, scale,
 * rotation, flips, and the start and end span and effect index it applies to. Instances are built
 * from a JSONObject, from a live TransformImageView, or from a Parcel. After construction every
 * field except the image uri is fixed, and the getters expose the values read-only. The Parcel
 * path writes and reads the fields in one shared order.
 */
package c.h.a.d.media.overlay;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.render.ui.TransformImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageOverlay
        implements Parcelable {
    /**
     * Final fields are assigned once in each constructor. Only imageUri has a setter, so the image
     * can be swapped while the placement stays the same.
     */
    private final float flipH;
    private final float flipV;
    private final float widthRatio;
    private final float heightRatio;
    private final float startF;
    private final float endF;
    private final int effectIndex;
    private Uri imageUri;
    private final int fragAngle;
    private final int drawMode;
    private final int imageSource;
    private final float displayWidth;
    private final float displayHeight;
    private final float imageWidth;
    private final float imageHeight;
    private final float centerX;
    private final float centerY;
    private final float baseScale;
    private final float angle;

    public Uri getImageUri() {
        return this.imageUri;
    }

    public float getImageWidth() {
        return this.imageWidth;
    }

    public float getStartF() {
        return this.startF;
    }

    public float getWidthRatio() {
        return this.widthRatio;
    }

    public void setImageUri(Uri uri) {
        this.imageUri = uri;
    }

    public float getAngle() {
        return this.angle;
    }

    public float getBaseScale() {
        return this.baseScale;
    }

    public float getCenterX() {
        return this.centerX;
    }

    public float getCenterY() {
        return this.centerY;
    }

    public float getDisplayHeight() {
        return this.displayHeight;
    }

    public float getDisplayWidth() {
        return this.displayWidth;
    }

    public int getDrawMode() {
        return this.drawMode;
    }

    public int getEffectIndex() {
        return this.effectIndex;
    }

    public float getEndF() {
        return this.endF;
    }

    public float getFlipH() {
        return this.flipH;
    }

    public float getFlipV() {
        return this.flipV;
    }

    public int getFragAngle() {
        return this.fragAngle;
    }

    public float getHeightRatio() {
        return this.heightRatio;
    }

    public float getImageHeight() {
        return this.imageHeight;
    }

    public int getImageSource() {
        return this.imageSource;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The uri is written as a string, or as null when unset. The remaining fields follow in the
     * same order the Parcel constructor reads them, so a change here needs the same change there.
     */
    public void writeToParcel(Parcel pOut, int pFlags) {
        if (this.imageUri != null) {
            pOut.writeString(this.imageUri.toString());
        } else {
            pOut.writeString(null);
        }
        pOut.writeInt(this.drawMode);
        pOut.writeInt(this.imageSource);
        pOut.writeFloat(this.displayWidth);
        pOut.writeFloat(this.displayHeight);
        pOut.writeFloat(this.imageWidth);
        pOut.writeFloat(this.imageHeight);
        pOut.writeFloat(this.centerX);
        pOut.writeFloat(this.centerY);
        pOut.writeFloat(this.baseScale);
        pOut.writeFloat(this.angle);
        pOut.writeFloat(this.widthRatio);
        pOut.writeFloat(this.heightRatio);
        pOut.writeFloat(this.flipH);
        pOut.writeFloat(this.flipV);
        pOut.writeInt(this.fragAngle);
        pOut.writeFloat(this.startF);
        pOut.writeFloat(this.endF);
        pOut.writeInt(this.effectIndex);
    }

    /**
     * Every key is required: a missing key, or a value that cannot be read as the requested type,
     * throws JSONException and no object is made. The four size keys are read as ints and then
     * widened to float, so a JSON value of 720.6 becomes 720.0. fragAngle goes the other way: it
     * is read as a double and cast to int, which truncates 89.9 to 89.
     */
    public ImageOverlay(JSONObject jsonObject) throws JSONException {
        this.imageUri = Uri.parse(jsonObject.getString("imageUri"));
        this.drawMode = jsonObject.getInt("drawMode");
        this.imageSource = jsonObject.getInt("imageSource");
        this.displayWidth = (float) jsonObject.getInt("displayWidth");
        this.displayHeight = (float) jsonObject.getInt("displayHeight");
        this.imageWidth = (float) jsonObject.getInt("imageWidth");
        this.imageHeight = (float) jsonObject.getInt("imageHeight");
        this.centerX = (float) jsonObject.getDouble("centerX");
        this.centerY = (float) jsonObject.getDouble("centerY");
        this.baseScale = (float) jsonObject.getDouble("baseScale");
        this.angle = (float) jsonObject.getDouble("angle");
        this.widthRatio = (float) jsonObject.getDouble("widthRatio");
        this.heightRatio = (float) jsonObject.getDouble("heightRatio");
        this.flipH = (float) jsonObject.getDouble("flipH");
        this.flipV = (float) jsonObject.getDouble("flipV");
        this.fragAngle = (int) jsonObject.getDouble("fragAngle");
        this.startF = (float) jsonObject.getDouble("startF");
        this.endF = (float) jsonObject.getDouble("endF");
        this.effectIndex = jsonObject.getInt("effectIndex");
    }

    /**
     * Copies the view's current state, and the names do not line up one to one. imageWidth and
     * imageHeight come from the frame size, while displayWidth and displayHeight come from the
     * image size. drawMode comes from the scale type, centerX and centerY from the translation,
     * and widthRatio and heightRatio from the view's scale. The view must also implement
     * TimedEffect, or the casts below throw ClassCastException.
     */
    public ImageOverlay(TransformImageView transformImageView) {
        this.imageWidth = transformImageView.getFrameWidth();
        this.imageHeight = transformImageView.getFrameHeight();
        this.drawMode = transformImageView.getScaleType();
        this.imageSource = transformImageView.getIndex();
        this.displayWidth = transformImageView.getImageWidth();
        this.displayHeight = transformImageView.getImageHeight();
        this.imageUri = transformImageView.getImageUri();
        this.centerX = transformImageView.getTranslateX();
        this.centerY = transformImageView.getTranslateY();
        this.baseScale = transformImageView.getZoomScale();
        this.angle = transformImageView.getAngle();
        this.widthRatio = transformImageView.getScaleX();
        this.heightRatio = transformImageView.getScaleY();
        this.flipH = transformImageView.getFlipHorizontal();
        this.flipV = transformImageView.getFlipVertical();
        this.fragAngle = transformImageView.getRotationDegrees();
        // Start, end and effect index are taken from the TimedEffect side of the same view object.
        this.startF = ((TimedEffect) transformImageView).getStartF();
        this.endF = ((TimedEffect) transformImageView).getEndF();
        this.effectIndex = ((TimedEffect) transformImageView).getEffectIndex();
    }

    /**
     * Private, so outside code rebuilds instances through CREATOR. A null uri string leaves
     * imageUri null.
     */
    private ImageOverlay(Parcel parcel) {
        String imageUriStr = parcel.readString();
        if (imageUriStr != null) {
            this.imageUri = Uri.parse(imageUriStr);
        }

        drawMode = parcel.readInt();
        imageSource = parcel.readInt();
        displayWidth = parcel.readFloat();
        displayHeight = parcel.readFloat();
        imageWidth = parcel.readFloat();
        imageHeight = parcel.readFloat();
        centerX = parcel.readFloat();
        centerY = parcel.readFloat();
        baseScale = parcel.readFloat();
        angle = parcel.readFloat();
        widthRatio = parcel.readFloat();
        heightRatio = parcel.readFloat();
        flipH = parcel.readFloat();
        flipV = parcel.readFloat();
        fragAngle = parcel.readInt();
        startF = parcel.readFloat();
        endF = parcel.readFloat();
        effectIndex = parcel.readInt();
    }

    /**
     * Android finds this static field by name when unparcelling ImageOverlay objects and arrays.
     */
    public static final Creator<ImageOverlay> CREATOR = new Creator<ImageOverlay>() {
        public ImageOverlay createFromParcel(Parcel parcel) {
            return new ImageOverlay(parcel);
        }

        public ImageOverlay[] newArray(int i) {
            return new ImageOverlay[i];
        }
    };

}
