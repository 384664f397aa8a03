/*
 * Describes one picked media item by id, media type, uri, selection and order, and makes it
 * Parcelable. Only id, mediaType and uri cross the parcel, in that order. Width, date, duration,
 * selection and orderIndex therefore arrive at their defaults on the receiving side.
 */
package app.media.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

//图片
class ImageModel() : Parcelable {
    @JvmField
    var id: Long = 0
    @JvmField
    var mediaType = 0
    @JvmField
    var uri: Uri? = null
    private var width = 0
    private var dateModified: Long = 0
    private var duration = 0
    @JvmField
    var selected: Boolean = false
    var orderIndex = 0

    /**
     * Must read in exactly the order writeToParcel writes: a long, an int, then a string.
     */
    private constructor(parcel: Parcel) : this() {
        this.id = parcel.readLong()
        this.mediaType = parcel.readInt()
        val uriString = parcel.readString()
        // A uri written as a null string stays null here.
        if (uriString != null) {
            uri = Uri.parse(uriString)
        }
    }

    fun setBucketId(bucketId: Long) {
    }

    fun getDuration(): Int {
        return duration
    }

    fun getWidth(): Int {
        return width
    }

    fun getDateModified(): Long {
        return dateModified
    }

    fun setDuration(duration: Int) {
        this.duration = duration
    }

    fun setWidth(width: Int) {
        this.width = width
    }

    fun setDateModified(dateModified: Long) {
        this.dateModified = dateModified
    }

    override fun toString(): String {
        return "" + id + " " + uri
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(this.id)
        dest.writeInt(this.mediaType)
        // Writes null for a missing uri so that the reader can leave uri unset.
        dest.writeString(if (this.uri == null) null else this.uri!!.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageModel> {
        override fun createFromParcel(parcel: Parcel): ImageModel {
            return ImageModel(parcel)
        }

        override fun newArray(size: Int): Array<ImageModel?> {
            return arrayOfNulls(size)
        }
    }

}
