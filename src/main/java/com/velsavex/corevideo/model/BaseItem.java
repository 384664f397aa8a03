/*
 * Places an image overlay on video frames and draws it there with OpenCV. The code expects
 * captureLayout first, which turns the on-screen view's position and zoom into a center and scale
 * relative to the frame. prepare then loads the pixels at video scale and builds a transparency
 * mask, drawOn runs once per frame, and release comes last. Subclasses change only where the image
 * file comes from, through resolvePath. Layout and timing move between components through the
 * Parcel constructor and writeToParcel.
 */
package com.velsavex.corevideo.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.velsavex.corephoto.log.Logger;
import com.velsavex.corephoto.utils.BitmapUtils;

import java.io.File;

import org.bytedeco.javacpp.opencv_core.CvSize;
import org.bytedeco.javacpp.opencv_core.IplImage;

import static org.bytedeco.javacpp.opencv_core.cvCopy;
import static org.bytedeco.javacpp.opencv_core.cvCreateImage;
import static org.bytedeco.javacpp.opencv_core.cvGetSize;
import static org.bytedeco.javacpp.opencv_core.cvRect;
import static org.bytedeco.javacpp.opencv_core.cvReleaseImage;
import static org.bytedeco.javacpp.opencv_core.cvResetImageROI;
import static org.bytedeco.javacpp.opencv_core.cvSetImageROI;
import static org.bytedeco.javacpp.opencv_core.cvSplit;
import static org.bytedeco.javacpp.opencv_imgcodecs.cvLoadImage;
import static org.bytedeco.javacpp.opencv_imgproc.cvThreshold;

public abstract class BaseItem implements Parcelable {

    protected View itemView;
    protected String path;
    protected IplImage itemImage;
    protected IplImage maskImage;

    /**
     * Item center as a fraction of the preview size, set by captureLayout or read from a Parcel;
     * prepare multiplies it by the video size.
     */
    protected float centerX;
    protected float centerY;
    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * Zoom at video resolution; prepare resamples the image whenever this is not exactly 1.
     */
    private float scale;
    private float rotation;
    /**
     * Set by any failure in prepare or drawOn; once it is true, drawOn does nothing for the rest
     * of the item's life.
     */
    private boolean hasError;
    private float startTime;
    private float endTime;

    public BaseItem(String path) {
        this.path = path;
        // The path constructor leaves startTime at 0, so a new item is visible over the inclusive
        // window 0 to 1.
        endTime = 1.0f;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the view, native images and
     * error flag are not carried, so prepare must run again after unparcelling.
     */
    protected BaseItem(Parcel in) {
        centerX = in.readFloat();
        centerY = in.readFloat();
        left = in.readInt();
        top = in.readInt();
        width = in.readInt();
        height = in.readInt();
        scale = in.readFloat();
        rotation = in.readFloat();
        path = in.readString();
        startTime = in.readFloat();
        endTime = in.readFloat();
    }

    public void prepare(int paramVideoWidth, int paramVideoHeight, Context context) {
        IplImage orgImage = null;
        IplImage alphaImage = null;
        try {
            String actualPath = resolvePath(context);

            // The rescaled copy goes to a fixed cache file name, so each call overwrites the
            // previous one.
            if (scale != 1) {
                Bitmap tmp = BitmapFactory.decodeFile(actualPath);
                tmp = BitmapUtils.scale(tmp, scale);
                actualPath = new File(context.getCacheDir(), ".temp.png").getAbsolutePath();
                BitmapUtils.save(tmp, actualPath);
            }
            Logger.log("BaseItem", "left:" + left + " top:" + top + " scale:" + scale);

            itemImage = cvLoadImage(actualPath);
            width = itemImage.width();
            height = itemImage.height();
            // Turns the fractional center into a top-left corner: centerX 0.95 on a 640-wide video
            // with a 100-pixel image gives 608 - 50 = 558, which the right-edge check below pulls
            // back to 540.
            left = (int) (centerX * paramVideoWidth - width / 2);
            top = (int) (centerY * paramVideoHeight - height / 2);
            Logger.log("BaseItem", "width:" + width + " height:" + height + " paramVideoWidth:" + paramVideoWidth + " paramVideoHeight:" + paramVideoHeight);
            // keep the item inside the video frame
            if (left + width >= paramVideoWidth) {
                left = paramVideoWidth - width;
            }
            // Runs after the right-edge clamp, so an image wider than the video ends at 0 rather
            // than at a negative offset.
            if (left < 0) {
                left = 0;
            }
            if (top + height >= paramVideoHeight) {
                top = paramVideoHeight - height;
            }
            if (top < 0) {
                top = 0;
            }
            Logger.log("BaseItem", "left:" + left + " top:" + top + " scale:" + scale);

            Logger.log("BaseItem", "itemImage: depth->" + itemImage.depth() + " nChannel->" + itemImage.nChannels());
            // Flag -1 loads the file unchanged, keeping its alpha channel, unlike the colour load
            // into itemImage above.
            orgImage = cvLoadImage(actualPath, -1);
            alphaImage = cvCreateImage(cvGetSize(orgImage), 8, 1);
            // The null destinations discard the first three channels, so only the fourth (alpha)
            // channel lands in alphaImage.
            cvSplit(orgImage, null, null, null, alphaImage);
            cvReleaseImage(orgImage);
            orgImage = null;

            // binary mask built from the alpha channel
            maskImage = cvCreateImage(new CvSize(alphaImage.width(), alphaImage.height()), alphaImage.depth(), 1);
            // Binary threshold at 254: only alpha 255 becomes 255 and every other value becomes 0,
            // so semi-transparent edge pixels are not drawn.
            cvThreshold(alphaImage, maskImage, 254, 255, 0);
            cvReleaseImage(alphaImage);
            alphaImage = null;
        } catch (Exception e) {
            // Frees any temporaries created so far in this call; itemImage and maskImage are left
            // for release.
            hasError = true;
            if (orgImage != null) {
                cvReleaseImage(orgImage);
            }
            if (alphaImage != null) {
                cvReleaseImage(alphaImage);
            }
            e.printStackTrace();
        }
    }

    protected String resolvePath(Context context) throws Exception{
        return path;
    }

    /**
     * Frees the native OpenCV buffers, which live outside the Java heap; call it once drawing is
     * finished.
     */
    public void release() {
        if (itemImage != null) {
            cvReleaseImage(itemImage);
        }
        if (maskImage != null) {
            cvReleaseImage(maskImage);
        }
    }

    /**
     * curF is compared directly with startTime and endTime, so it must use the same units.
     */
    public void drawOn(IplImage inputImage, float curF) {

        if (!hasError) {
            try {
                if ((curF < getStartTime()) || (curF > getEndTime())) {
                    return;
                }
                // Setting the ROI to the item rectangle lets cvCopy write at (left, top). The mask
                // limits writes to fully opaque pixels, and resetting the ROI restores the whole
                // frame for later drawers.
                cvSetImageROI(inputImage, cvRect(left, top, width, height));
                cvCopy(itemImage, inputImage, maskImage);
                cvResetImageROI(inputImage);
            } catch (Exception e) {
                hasError = true;
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the view only while progress lies inside the inclusive start-to-end window, the same
     * test drawOn uses.
     */
    public void updateVisibility(float progress) {
        if (itemView != null) {
            if (progress >= startTime && progress <= endTime) {
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    public void captureLayout(int previewWidth, int previewHeight, int videoWidth, int vdeoHeight) {
        if (itemView != null) {
            // Stores the view's center as a fraction of the preview; a 60-pixel view at x 90 in a
            // 360-wide preview gives (90 + 30) / 360 ≈ 0.333.
            centerX = (itemView.getX() * 1.0f + itemView.getWidth() / 2) / previewWidth;
            centerY = (itemView.getY() * 1.0f + itemView.getHeight() / 2) / previewHeight;

            // Converts preview zoom to video pixels using only the horizontal ratio: scaleX 1.5
            // with a 360-wide preview and a 720-wide video gives 3.0.
            scale = itemView.getScaleX() * videoWidth / previewWidth;
            Logger.log("BaseItem", "centerXF:" + centerX + " centerYF:" + centerY + " scale:" + scale);
        }
    }

    public void setView(View view) {
        this.itemView = view;
    }

    public View getView() {
        return itemView;
    }

    public String getPath() {
        return path;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startF) {
        this.startTime = startF;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endF) {
        this.endTime = endF;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The field order must match the Parcel constructor.
        parcel.writeFloat(centerX);
        parcel.writeFloat(centerY);
        parcel.writeInt(left);
        parcel.writeInt(top);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeFloat(scale);
        parcel.writeFloat(rotation);
        parcel.writeString(path);
        parcel.writeFloat(startTime);
        parcel.writeFloat(endTime);
    }

}
