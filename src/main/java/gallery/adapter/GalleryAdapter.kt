/*
 * Supplies list rows for a mixed list of items. A FeatureFlags item becomes whatever view
 * PremiumUtils.createAdView returns. A MediaItem of type image/jpeg or video/mp4 becomes a photo
 * or video row whose ImageView is filled by ImageLoader.loadThumbnail. Any other item gets a fresh
 * photo layout with no image bound. The row height itemHeight starts at 0, and bindView neither
 * resizes rows nor loads thumbnails until setItemHeight gives it a nonzero value. One placeholder
 * bitmap, decoded at construction, is passed to every thumbnail load.
 */
package gallery.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import app.donate.PremiumUtils
import app.feature.FeatureFlags
import com.app.lib.gallery.R
import gallery.model.MediaItem
import app.imageloader.ImageLoader

class GalleryAdapter(private var activity: Activity,
                     private val items: List<Any>?) : BaseAdapter() {
    private var itemHeight: Int
    private val placeholder: Bitmap

    override fun getCount(): Int {
        return items?.size ?: 0
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        // getCount reports 0 for a null list, so rows are only requested when items is non-null,
        // and the !! depends on that.
        val item: Any = items!![position]
        if (item is FeatureFlags) {
            // Ad rows get the same itemHeight as media rows, so the grid keeps one row height even
            // while it is still 0.
            return PremiumUtils.createAdView(activity, convertView, viewGroup, item, itemHeight)!!
        } else if (item is MediaItem && isJpeg(item)) {
            return bindView(convertView, viewGroup, item.uri, false)
        } else if (item is MediaItem && isVideo(item)) {
            return bindView(convertView, viewGroup, item.uri, true)
        }

        // Any other item, such as a MediaItem with mimeType image/png or null, gets a newly
        // inflated photo layout each time: convertView is ignored and no image is loaded.
        val inflater = activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return inflater.inflate(R.layout.item_gallery_photo, viewGroup, false)
    }

    private fun isJpeg(item: MediaItem): Boolean {
        return "image/jpeg" == item.mimeType
    }

    private fun isVideo(item: MediaItem): Boolean {
        return "video/mp4" == item.mimeType
    }

    private fun bindView(view: View?, parent: ViewGroup, uri: Uri?,
                         isVideo: Boolean): View {
        var view: View? = view
        val holder: MediaViewHolder
        // A recycled view is reused only if its tag is a MediaViewHolder, so views from the ad or
        // fallback paths are never rebound here and a new one is inflated instead.
        if (view != null && view.tag is MediaViewHolder) {
            holder = view.tag as MediaViewHolder
        } else {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            if (isVideo) {
                view = inflater.inflate(R.layout.item_gallery_video, parent, false)
            } else {
                view = inflater.inflate(R.layout.item_gallery_photo, parent, false)
            }
            holder = MediaViewHolder()
            holder.imageView = view.findViewById(R.id.image_view)
            view.tag = holder
        }
        // Only set for photos and videos.
        if (itemHeight != 0 && view!!.layoutParams != null) {
            // The cast requires the parent to be an AbsListView; a view inflated with a parent of
            // another kind would fail here.
            val params = view.layoutParams as AbsListView.LayoutParams
            // Assigning layoutParams triggers a new layout pass, so it is done only when the
            // height actually differs.
            if (params.height != itemHeight) {
                params.height = itemHeight
                view.layoutParams = params
            }
            // The load sits inside the itemHeight guard, so a reused row bound while the height is
            // 0 keeps showing its previous image.
            ImageLoader.loadThumbnail(activity.getApplication(), uri, holder.imageView,
                    placeholder, isVideo)
        }
        return view!!
    }

    /**
     * Does not notify the adapter; existing rows only take the new height when they are next bound
     * through getView.
     */
    fun setItemHeight(itemHeight: Int) {
        this.itemHeight = itemHeight
    }

    class MediaViewHolder {
        var imageView: ImageView? = null
    }

    init {
        itemHeight = 0
        placeholder = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.default_empty_photo)
    }
}
