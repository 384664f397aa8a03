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
     * 主区域
     */
    private RectF primaryRect;
    /**
     * 次区域
     */
    private RectF secondaryRect;
    /**
     * 剪切区域
     */
    private RectF cropRect;
    /**
     * 显隐状态
     */
    private boolean visible;
    /**
     * 轨道位置
     */
    private int trackIndex;
    /**
     * 启用状态
     */
    private boolean enabled;
    /**
     * 显示层级
     */
    private int layer;
    /**
     * 轨道行号
     */
    private int lineIndex;
    /**
     * 缩放比例
     */
    private float scale;
    /**
     * 显示优先级
     */
    private int priority;
    /**
     * 是否锁定
     */
    private boolean locked;
    /**
     * 是否选中
     */
    private boolean selected;
    /**
     * 旋转角度
     */
    private float rotation;
    /**
     * 横坐标位移
     */
    private float translateX;
    /**
     * 纵坐标位移
     */
    private float translateY;
    /**
     * 锚点X
     */
    private float pivotX;
    /**
     * 锚点Y
     */
    private float pivotY;
    /**
     * 粗细
     */
    private float weight;
    /**
     * 高度
     */
    private float height;
    /**
     * 深度
     */
    private float depth;
    /**
     * 不透明度
     */
    private float opacity;
    /**
     * 是否裁剪
     */
    private boolean clipped;

    /**
     * 构造器
     */
    public OverlayRegion() {

    }

    /**
     * 获取高度
     *
     * @return 高度
     */
    public float getHeight() {
        return height;
    }

    /**
     * 获取粗细
     *
     * @return 粗细
     */
    public float getWeight() {
        return weight;
    }

    /**
     * 获取锚点X
     *
     * @return 锚点X
     */
    public float getPivotX() {
        return pivotX;
    }

    /**
     * 获取锚点Y
     *
     * @return 锚点Y
     */
    public float getPivotY() {
        return pivotY;
    }

    /**
     * 是否选中
     *
     * @return 选中标志
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * 是否裁剪
     *
     * @return 裁剪标志
     */
    public boolean isClipped() {
        return clipped;
    }

    /**
     * 显示状态
     *
     * @return 显示或隐藏标志
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * 锁定状态
     *
     * @return 锁定标志
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * 启用状态
     *
     * @return 启用或禁用标志
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 纵坐标位移
     *
     * @return 位移
     */
    public float getTranslateY() {
        return translateY;
    }

    /**
     * 获取次区域
     *
     * @return 矩形
     */
    public RectF getSecondaryRect() {
        return secondaryRect;
    }

    /**
     * 获取旋转角度
     *
     * @return 角度
     */
    public float getRotation() {
        return rotation;
    }

    /**
     * 横坐标位移
     *
     * @return 位移
     */
    public float getTranslateX() {
        return translateX;
    }

    /**
     * 不透明度
     *
     * @return 不透明度
     */
    public float getOpacity() {
        return opacity;
    }

    /**
     * 深度
     *
     * @return 深度
     */
    public float getDepth() {
        return depth;
    }

    /**
     * 所属行号
     *
     * @return 行号
     */
    public int getLineIndex() {
        return lineIndex;
    }

    /**
     * 获取剪切区域
     *
     * @return 矩形
     */
    public RectF getCropRect() {
        return cropRect;
    }

    /**
     * 优先级
     *
     * @return 优先级
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 获取主区域
     *
     * @return 矩形
     */
    public RectF getPrimaryRect() {
        // Returns the stored rect itself, so changing it changes this region.
        return primaryRect;
    }

    /**
     * 轨道位置
     *
     * @return 轨道位置
     */
    public int getTrackIndex() {
        return trackIndex;
    }

    /**
     * 设置高度
     *
     * @param height 高度
     */
    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * 设置粗细
     *
     * @param weight 粗细
     */
    public void setWeight(float weight) {
        this.weight = weight;
    }

    /**
     * 设置锚点X
     *
     * @param pivotX 锚点X
     */
    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    /**
     * 设置锚点Y
     *
     * @param pivotY 锚点Y
     */
    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    /**
     * 设置是否选中
     *
     * @param selected 选中标志
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 是否需要剪切
     *
     * @param clipped 是否剪切
     */
    public void setClipped(boolean clipped) {
        this.clipped = clipped;
    }

    /**
     * 设置显示标志
     *
     * @param visible 显示标志
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * 设置锁定标志
     *
     * @param locked 锁定标志
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * 设置启用禁用标志
     *
     * @param enabled 启用禁用标志
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 设置纵坐标位移
     *
     * @param topPercent 纵坐标位移
     */
    public void setTranslateY(float topPercent) {
        this.translateY = topPercent;
    }

    /**
     * 设置次区域
     *
     * @param rect 矩形
     */
    public void setSecondaryRect(RectF rect) {
        this.secondaryRect = rect;
    }

    /**
     * 旋转角度
     *
     * @param degree 角度
     */
    public void setRotation(float degree) {
        this.rotation = degree;
    }

    /**
     * 设置横坐标位移
     *
     * @param leftPercent 横坐标位移
     */
    public void setTranslateX(float leftPercent) {
        this.translateX = leftPercent;
    }

    /**
     * 不透明度
     *
     * @param opacity 不透明度
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * 深度
     *
     * @param depth 深度
     */
    public void setDepth(float depth) {
        this.depth = depth;
    }

    /**
     * 所属行
     *
     * @param row 行号
     */
    public void setLineIndex(int row) {
        this.lineIndex = row;
    }

    /**
     * 设置剪切区域
     *
     * @param rect 矩形
     */
    public void setCropRect(RectF rect) {
        // Stores the given rect itself, without a copy.
        this.cropRect = rect;
    }

    /**
     * 优先级
     *
     * @param priority 优先级
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * 设置主区域
     *
     * @param rect 主区域
     */
    public void setPrimaryRect(RectF rect) {
        // Stores the given rect itself, so later changes the caller makes to it show up here and
        // in compareTo.
        this.primaryRect = rect;
    }

    /**
     * 设置轨道位置
     *
     * @param trackIndex 轨道位置
     */
    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    /**
     * 显示层级
     *
     * @param layer 显示层级
     */
    public void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * 源地址
     *
     * @param uri 源地址
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * 按主区域位置排序: 先上下, 再左右
     */
    @Override
    public int compareTo(OverlayRegion another) {
        // A missing rect on either side makes the two regions compare as equal.
        if (primaryRect == null || another == null
                || another.primaryRect == null) {
            return 0;
        }
        // c1 and c2 are the bottom edges, r1 and r2 the right edges. Edges that only touch count
        // as not overlapping: a region spanning top 0 to 10 sorts before one starting at top 10.
        float h1 = primaryRect.top;
        float l1 = primaryRect.left;
        float c1 = h1 + primaryRect.height();
        float r1 = l1 + primaryRect.width();
        float h2 = another.primaryRect.top;
        float l2 = another.primaryRect.left;
        float c2 = h2 + another.primaryRect.height();
        float r2 = l2 + another.primaryRect.width();
        // 上下不重叠
        if (c1 <= h2) {
            return -1;
        }
        if (c2 <= h1) {
            return 1;
        }
        // 上下重叠
        if (r1 <= l2) {
            // With vertical overlap the order falls back to left to right, using the same
            // touching-edge rule.
            return -1;
        }
        if (r2 <= l1) {
            return 1;
        }
        // Regions overlapping both vertically and horizontally compare as equal.
        return 0;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel layout is purely positional, so a missing rect is still written as four zeros
        // to keep every later field in place.
        if (primaryRect != null) {
            dest.writeFloat(primaryRect.left);
            dest.writeFloat(primaryRect.top);
            dest.writeFloat(primaryRect.right);
            dest.writeFloat(primaryRect.bottom);
        } else {
            dest.writeFloat(0);
            dest.writeFloat(0);
            dest.writeFloat(0);
            dest.writeFloat(0);
        }
        if (secondaryRect != null) {
            dest.writeFloat(secondaryRect.left);
            dest.writeFloat(secondaryRect.top);
            dest.writeFloat(secondaryRect.right);
            dest.writeFloat(secondaryRect.bottom);
        } else {
            dest.writeFloat(0);
            dest.writeFloat(0);
            dest.writeFloat(0);
            dest.writeFloat(0);
        }
        RectF rectF = getCropRect();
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
        // From here the write order must match the Parcel constructor field by field, and a new
        // field goes in at the same position in both.
        dest.writeByte((byte) (this.visible ? 1 : 0));
        dest.writeInt(this.trackIndex);
        // A null uri is written as a null string, which the reader turns back into null.
        dest.writeString(this.uri != null ? this.uri.toString() : null);
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeInt(this.layer);
        dest.writeInt(this.lineIndex);
        dest.writeFloat(this.scale);
        dest.writeInt(this.priority);
        dest.writeByte((byte) (this.locked ? 1 : 0));
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeFloat(this.rotation);
        dest.writeFloat(this.translateX);
        dest.writeFloat(this.translateY);
        dest.writeFloat(this.pivotX);
        dest.writeFloat(this.pivotY);
        dest.writeFloat(this.weight);
        dest.writeFloat(this.height);
        dest.writeFloat(this.depth);
        dest.writeFloat(this.opacity);
        dest.writeByte((byte) (this.clipped ? 1 : 0));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private OverlayRegion(Parcel in) {
        float left = in.readFloat();
        float top = in.readFloat();
        float right = in.readFloat();
        float bottom = in.readFloat();
        // Rects are always rebuilt, so a region written with a null rect comes back with an
        // all-zero rect instead of null, and compareTo then orders it by those zero edges.
        this.primaryRect = new RectF(left, top, right, bottom);
        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
        this.secondaryRect = new RectF(left, top, right, bottom);
        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
        setCropRect(new RectF(left, top, right, bottom));
        // Booleans travel as one byte each, 1 for true, and any other byte reads as false.
        this.visible = in.readByte() == 1;
        this.trackIndex = in.readInt();
        String uriString = in.readString();
        if (uriString == null) {
            this.uri = null;
        } else {
            this.uri = Uri.parse(uriString);
        }
        this.enabled = in.readByte() == 1;
        this.layer = in.readInt();
        this.lineIndex = in.readInt();
        this.scale = in.readFloat();
        this.priority = in.readInt();
        this.locked = in.readByte() == 1;
        this.selected = in.readByte() == 1;
        this.rotation = in.readFloat();
        this.translateX = in.readFloat();
        this.translateY = in.readFloat();
        this.pivotX = in.readFloat();
        this.pivotY = in.readFloat();
        this.weight = in.readFloat();
        this.height = in.readFloat();
        this.depth = in.readFloat();
        this.opacity = in.readFloat();
        this.clipped = in.readByte() == 1;
    }

    /**
     * Android requires this static field for Parcelable, and createFromParcel goes through the
     * private constructor.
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
     * 获取显示层级
     *
     * @return 显示层级
     */
    public int getLayer() {
        return layer;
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
     * 获取缩放
     */
    public float getScale() {
        return scale;
    }

    /**
     * 设置缩放
     */
    public void setScale(float value) {
        this.scale = value;
    }
}
