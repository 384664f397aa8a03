/*
 * Holds one overlay region's layout, timing and audio settings as plain fields, and moves them
 * across Android Parcels. All fields go in and out through setters and getters with no checks.
 * compareTo orders regions by the position of partRect. writeToParcel writes the three rectangles
 * first and the scalar fields after, in a fixed order that the private Parcel constructor reads
 * back one for one. Any field that is added or moved must therefore change in both places in step.
 */
package app.overlay;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 叠加区域
 */
@SuppressWarnings("WeakerAccess")
public class OverlayRegion implements Parcelable, Comparable<OverlayRegion> {
    /**
     * 源地址
     */
    private Uri uri;
    /**
     * 部件区域, 草稿键 partRectF
     */
    private RectF partRect;
    /**
     * 无边框区域, 草稿键 borderlessRectF
     */
    private RectF borderlessRect;
    /**
     * 图像区域, 草稿键 imageRectF
     */
    private RectF imageRect;
    /**
     * 画中画标志, 草稿键 isPip
     */
    private boolean pip;
    /**
     * 旋转角度, 草稿键 rotation
     */
    private int rotationDegrees;
    /**
     * 视频标志, 草稿键 isVideo
     */
    private boolean video;
    /**
     * 开始时间(毫秒), 草稿键 startTimeMs
     */
    private int startTimeMs;
    /**
     * 结束时间(毫秒), 草稿键 endTimeMs
     */
    private int endTimeMs;
    /**
     * 音量, 草稿键 volume
     */
    private float volume;
    /**
     * 部件序号, 草稿键 partIndex
     */
    private int partIndex;
    /**
     * 循环标志, 草稿键 isRepeat
     */
    private boolean repeat;
    /**
     * 有声标志, 草稿键 hasAudio
     */
    private boolean hasAudio;
    /**
     * 中心X, 草稿键 centerX
     */
    private float centerX;
    /**
     * 中心Y, 草稿键 centerY
     */
    private float centerY;
    /**
     * 基础缩放, 草稿键 baseScale
     */
    private float baseScale;
    /**
     * 横向缩放, 草稿键 sX
     */
    private float scaleX;
    /**
     * 纵向缩放, 草稿键 sY
     */
    private float scaleY;
    /**
     * 框宽度, 草稿键 fW
     */
    private float frameWidth;
    /**
     * 框高度, 草稿键 fH
     */
    private float frameHeight;
    /**
     * 显示宽度, 草稿键 disWidth
     */
    private float displayWidth;
    /**
     * 显示高度, 草稿键 disHeight
     */
    private float displayHeight;
    /**
     * 静音标志, 草稿键 isMuted
     */
    private boolean muted;

    /**
     * 构造器
     */
    public OverlayRegion() {

    }

    /**
     * 获取框高度
     *
     * @return 框高度
     */
    public float getFrameHeight() {
        // Stored apart from displayWidth and displayHeight; this class keeps no link between frame
        // size and display size.
        return frameHeight;
    }

    /**
     * 获取框宽度
     *
     * @return 框宽度
     */
    public float getFrameWidth() {
        return frameWidth;
    }

    /**
     * 获取横向缩放
     *
     * @return 横向缩放
     */
    public float getScaleX() {
        // scaleX and scaleY are kept separate from baseScale, and no combined scale is computed
        // here.
        return scaleX;
    }

    /**
     * 获取纵向缩放
     *
     * @return 纵向缩放
     */
    public float getScaleY() {
        return scaleY;
    }

    /**
     * 获取有声标志
     *
     * @return 有声标志
     */
    public boolean hasAudio() {
        // hasAudio and muted are separate flags; this class does not tie one to the other or to
        // volume.
        return hasAudio;
    }

    /**
     * 获取静音标志
     *
     * @return 静音标志
     */
    public boolean isMuted() {
        return muted;
    }

    /**
     * 获取画中画标志
     *
     * @return 画中画标志
     */
    public boolean isPip() {
        return pip;
    }

    /**
     * 获取循环标志
     *
     * @return 循环标志
     */
    public boolean isRepeat() {
        return repeat;
    }

    /**
     * 获取视频标志
     *
     * @return 视频标志
     */
    public boolean isVideo() {
        return video;
    }

    /**
     * 获取基础缩放
     *
     * @return 基础缩放
     */
    public float getBaseScale() {
        return baseScale;
    }

    /**
     * 获取无边框区域
     *
     * @return 无边框区域
     */
    public RectF getBorderlessRect() {
        // Returns the stored reference, not a copy, so changes made to the returned RectF alter
        // this region.
        return borderlessRect;
    }

    /**
     * 获取中心X
     *
     * @return 中心X
     */
    public float getCenterX() {
        return centerX;
    }

    /**
     * 获取中心Y
     *
     * @return 中心Y
     */
    public float getCenterY() {
        return centerY;
    }

    /**
     * 获取显示高度
     *
     * @return 显示高度
     */
    public float getDisplayHeight() {
        return displayHeight;
    }

    /**
     * 获取显示宽度
     *
     * @return 显示宽度
     */
    public float getDisplayWidth() {
        return displayWidth;
    }

    /**
     * 获取结束时间(毫秒)
     *
     * @return 结束时间(毫秒)
     */
    public int getEndTimeMs() {
        return endTimeMs;
    }

    /**
     * 获取图像区域
     *
     * @return 图像区域
     */
    public RectF getImageRect() {
        // After unparcelling this is never null, while a region built with the public constructor
        // returns null until setImageRect is called.
        return imageRect;
    }

    /**
     * 获取部件序号
     *
     * @return 部件序号
     */
    public int getPartIndex() {
        return partIndex;
    }

    /**
     * 获取部件区域
     *
     * @return 部件区域
     */
    public RectF getPartRect() {
        // Null on a new region until setPartRect is called; compareTo then treats this region as
        // equal to any other.
        return partRect;
    }

    /**
     * 获取旋转角度
     *
     * @return 旋转角度
     */
    public int getRotationDegrees() {
        // Whole degrees as an int, with no range enforced, so values such as 450 or -90 are kept
        // as given.
        return rotationDegrees;
    }

    /**
     * 设置框高度
     *
     * @param frameHeight 框高度
     */
    public void setFrameHeight(float frameHeight) {
        this.frameHeight = frameHeight;
    }

    /**
     * 设置框宽度
     *
     * @param frameWidth 框宽度
     */
    public void setFrameWidth(float frameWidth) {
        this.frameWidth = frameWidth;
    }

    /**
     * 设置横向缩放
     *
     * @param scaleX 横向缩放
     */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    /**
     * 设置纵向缩放
     *
     * @param scaleY 纵向缩放
     */
    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * 设置有声标志
     *
     * @param hasAudio 有声标志
     */
    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    /**
     * 设置静音标志
     *
     * @param muted 静音标志
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * 设置画中画标志
     *
     * @param pip 画中画标志
     */
    public void setPip(boolean pip) {
        this.pip = pip;
    }

    /**
     * 设置循环标志
     *
     * @param repeat 循环标志
     */
    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * 设置视频标志
     *
     * @param video 视频标志
     */
    public void setVideo(boolean video) {
        this.video = video;
    }

    /**
     * 设置基础缩放
     *
     * @param baseScale 基础缩放
     */
    public void setBaseScale(float baseScale) {
        this.baseScale = baseScale;
    }

    /**
     * 设置无边框区域
     *
     * @param rect 无边框区域
     */
    public void setBorderlessRect(RectF rect) {
        // Keeps the caller's RectF itself, so changing that object later also changes this region.
        this.borderlessRect = rect;
    }

    /**
     * 设置中心X
     *
     * @param centerX 中心X
     */
    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    /**
     * 设置中心Y
     *
     * @param centerY 中心Y
     */
    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    /**
     * 设置显示高度
     *
     * @param displayHeight 显示高度
     */
    public void setDisplayHeight(float displayHeight) {
        this.displayHeight = displayHeight;
    }

    /**
     * 设置显示宽度
     *
     * @param displayWidth 显示宽度
     */
    public void setDisplayWidth(float displayWidth) {
        this.displayWidth = displayWidth;
    }

    /**
     * 设置结束时间(毫秒)
     *
     * @param endTimeMs 结束时间(毫秒)
     */
    public void setEndTimeMs(int endTimeMs) {
        // There is no check against startTimeMs, so an end before the start is stored as given.
        this.endTimeMs = endTimeMs;
    }

    /**
     * 设置图像区域
     *
     * @param rect 图像区域
     */
    public void setImageRect(RectF rect) {
        this.imageRect = rect;
    }

    /**
     * 设置部件序号
     *
     * @param partIndex 部件序号
     */
    public void setPartIndex(int partIndex) {
        this.partIndex = partIndex;
    }

    /**
     * 设置部件区域
     *
     * @param rect 部件区域
     */
    public void setPartRect(RectF rect) {
        // The rect set here drives compareTo. Passing null makes this region compare equal to all
        // others.
        this.partRect = rect;
    }

    /**
     * 设置旋转角度
     *
     * @param rotationDegrees 旋转角度
     */
    public void setRotationDegrees(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * 设置开始时间(毫秒)
     *
     * @param startTimeMs 开始时间(毫秒)
     */
    public void setStartTimeMs(int startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    /**
     * 源地址
     *
     * @param uri 源地址
     */
    public void setUri(Uri uri) {
        // A null uri is allowed and comes back as null after a parcel round trip.
        this.uri = uri;
    }

    /**
     * 按部件区域位置排序: 先上下, 再左右
     */
    @Override
    public int compareTo(OverlayRegion another) {
        // A missing rectangle on either side yields 0, so such regions keep their relative order
        // in a stable sort such as Collections.sort.
        if (partRect == null || another == null
                || another.partRect == null) {
            return 0;
        }
        float h1 = partRect.top;
        float l1 = partRect.left;
        // c is the bottom edge and r the right edge, computed as top plus height and left plus
        // width.
        float c1 = h1 + partRect.height();
        float r1 = l1 + partRect.width();
        float h2 = another.partRect.top;
        float l2 = another.partRect.left;
        float c2 = h2 + another.partRect.height();
        float r2 = l2 + another.partRect.width();
        // 上下不重叠
        if (c1 <= h2) {
            // This region ends at or above the other's top, so it sorts first. a = (0,0,100,50)
            // and b = (0,60,100,110) give c1 = 50 <= 60 and a result of -1. Touching edges count
            // as no overlap.
            return -1;
        }
        if (c2 <= h1) {
            return 1;
        }
        // 上下重叠
        if (r1 <= l2) {
            // When the regions overlap vertically, order goes by column. a spanning x 0 to 50 and
            // b starting at x 60 give r1 = 50 <= 60 and a result of -1.
            return -1;
        }
        if (r2 <= l1) {
            return 1;
        }
        // Regions that overlap both vertically and horizontally compare as equal.
        return 0;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null rectangle is written as four zeros. The reader cannot tell it from a real
        // zero-sized rect at the origin and rebuilds a non-null RectF.
        if (partRect != null) {
            dest.writeFloat(partRect.left);
            dest.writeFloat(partRect.top);
            dest.writeFloat(partRect.right);
            dest.writeFloat(partRect.bottom);
        } else {
            dest.writeFloat(0);
            dest.writeFloat(0);
            dest.writeFloat(0);
            dest.writeFloat(0);
        }
        if (borderlessRect != null) {
            dest.writeFloat(borderlessRect.left);
            dest.writeFloat(borderlessRect.top);
            dest.writeFloat(borderlessRect.right);
            dest.writeFloat(borderlessRect.bottom);
        } else {
            dest.writeFloat(0);
            dest.writeFloat(0);
            dest.writeFloat(0);
            dest.writeFloat(0);
        }
        // Goes through the getter, which returns the same field, so the result matches writing
        // imageRect directly.
        RectF rectF = getImageRect();
        if (rectF != null) {
            dest.writeFloat(rectF.left);
            dest.writeFloat(rectF.top);
            dest.writeFloat(rectF.right);
            dest.writeFloat(rectF.bottom);
        } else {
            dest.writeFloat(0);
            dest.writeFloat(0);
            dest.writeFloat(0);
            dest.writeFloat(0);
        }
        // Booleans go out as one byte, 1 or 0; the reader maps only 1 to true.
        dest.writeByte((byte) (this.pip ? 1 : 0));
        dest.writeInt(this.rotationDegrees);
        // The uri is written as its string, or as null when absent.
        dest.writeString(this.uri != null ? this.uri.toString() : null);
        dest.writeByte((byte) (this.video ? 1 : 0));
        dest.writeInt(this.startTimeMs);
        dest.writeInt(this.endTimeMs);
        dest.writeFloat(this.volume);
        dest.writeInt(this.partIndex);
        dest.writeByte((byte) (this.repeat ? 1 : 0));
        dest.writeByte((byte) (this.hasAudio ? 1 : 0));
        dest.writeFloat(this.centerX);
        dest.writeFloat(this.centerY);
        dest.writeFloat(this.baseScale);
        dest.writeFloat(this.scaleX);
        dest.writeFloat(this.scaleY);
        dest.writeFloat(this.frameWidth);
        dest.writeFloat(this.frameHeight);
        dest.writeFloat(this.displayWidth);
        dest.writeFloat(this.displayHeight);
        // This is the last value written, so the constructor must read it last too.
        dest.writeByte((byte) (this.muted ? 1 : 0));
    }

    private OverlayRegion(Parcel in) {
        // Reads in the exact order writeToParcel writes: partRect, borderlessRect, imageRect, then
        // the scalar fields. One read out of place shifts every later field.
        float left = in.readFloat();
        float top = in.readFloat();
        float right = in.readFloat();
        float bottom = in.readFloat();
        // Always a new, non-null rectangle, even when null was written out as zeros.
        this.partRect = new RectF(left, top, right, bottom);
        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
        this.borderlessRect = new RectF(left, top, right, bottom);
        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
        // Uses the setter, which only assigns the field, so it acts like the direct assignments
        // for the two rectangles above.
        setImageRect(new RectF(left, top, right, bottom));
        this.pip = in.readByte() == 1;
        this.rotationDegrees = in.readInt();
        // Mirrors the null check in writeToParcel, so a region with no uri stays without one.
        String uriString = in.readString();
        if (uriString == null) {
            this.uri = null;
        } else {
            this.uri = Uri.parse(uriString);
        }
        this.video = in.readByte() == 1;
        this.startTimeMs = in.readInt();
        this.endTimeMs = in.readInt();
        this.volume = in.readFloat();
        this.partIndex = in.readInt();
        this.repeat = in.readByte() == 1;
        this.hasAudio = in.readByte() == 1;
        this.centerX = in.readFloat();
        this.centerY = in.readFloat();
        this.baseScale = in.readFloat();
        this.scaleX = in.readFloat();
        this.scaleY = in.readFloat();
        this.frameWidth = in.readFloat();
        this.frameHeight = in.readFloat();
        this.displayWidth = in.readFloat();
        this.displayHeight = in.readFloat();
        this.muted = in.readByte() == 1;
    }

    /**
     * Android unparcels through this public static CREATOR field, which reaches the private
     * constructor.
     */
    public static final Creator<OverlayRegion> CREATOR = new Creator<OverlayRegion>() {
        @Override
        public OverlayRegion createFromParcel(Parcel source) {
            return new OverlayRegion(source);
        }

        @Override
        public OverlayRegion[] newArray(int size) {
            return new OverlayRegion[size];
        }
    };

    /**
     * 获取开始时间(毫秒)
     *
     * @return 开始时间(毫秒)
     */
    public int getStartTimeMs() {
        return startTimeMs;
    }

    /**
     * 获取源地址
     *
     * @return 源地址
     */
    public Uri getUri() {
        return uri;
    }

    /**
     * 获取音量
     */
    public float getVolume() {
        // Volume is stored with no range check. It travels in the parcel between endTimeMs and
        // partIndex.
        return volume;
    }

    /**
     * 设置音量
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }
}
