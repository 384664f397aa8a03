/*
 * Backs a RecyclerView that shows either a list of image folders or the images inside one folder,
 * switching between the two with selectedPosition. While selectedPosition is -1, each row is a
 * folder and uses AlbumViewHolder. Any other value shows that folder's images with
 * MediaViewHolder. onCreateViewHolder sizes each cell from itemSize. onBindViewHolder fills it,
 * loads the thumbnail through ImageLoader and tags the view with its folder or image. One shared
 * click listener then reads that tag. Changing mode must be followed by a full data refresh, which
 * syncSelection does.
 */
package media.picker.grid

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.mediaselector.IdRes
import app.mediaselector.LayoutRes
import app.media.model.ImageFolder
import app.imageloader.ImageLoader

/**
 * Every access to items uses !!, so it must be non-null once the adapter is measured or bound.
 * itemSize is the cell edge in pixels from which thumbnail, cell and label sizes are derived.
 */
open class MediaGridAdapter(val imageLoader: ImageLoader?, context: Context?, val itemClickListener: View.OnClickListener, val items: List<ImageFolder>?, val itemSize: Int, private val showSelector: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var typeface: Typeface? = null
    /**
     * This is the value syncSelection copies into selectedPosition; -1 means the folder list.
     */
    private var pendingPosition = -1
    /**
     * -1 shows folders, and any other value is an index into items whose images are listed.
     * Changing it alters every row's count and type.
     */
    var selectedPosition = -1
    var selectedBackground: Drawable? = null

    // Resets the selection to pendingPosition; returns true if it already matched.
    public fun syncSelection() : Boolean {
        // When the two differ, item count and view type change for every row, so a full
        // notifyDataSetChanged is used. The false result tells the caller a refresh was triggered.
        if (this.selectedPosition != this.pendingPosition) {
            this.selectedPosition = this.pendingPosition
            this.notifyDataSetChanged()
            return false
        }
        return true;
    }

    public fun setTypeface(typeface: Typeface?) {
        this.typeface = typeface;
    }

    override fun getItemCount(): Int {
        // With 4 folders and selectedPosition -1 this gives 4 rows. With selectedPosition 2 it
        // gives folder 2's imageCount. An index at or past the list end gives 0 rows.
        return if (this.selectedPosition == -1) this.items!!.size else if (this.selectedPosition < this.items!!.size) this.items!![this.selectedPosition].imageCount else 0
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on the mode, never on position, so all rows switch together.
        return if (this.selectedPosition == -1) 0 else 1
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is AlbumViewHolder) {
            val folder = this.items!![position]
            viewHolder.nameLabel.text = folder.bucketName
            viewHolder.countLabel.text = folder.imageCount.toString()
            this.imageLoader?.let {
                val image = folder.getImage(0)!!
                // The cover is the folder's first image, asserted non-null, so a bound folder must
                // hold at least one image.
                it.loadImage(image.id.toString(), arrayOf(0, image.id, image.getWidth()), viewHolder.selectorIcon)
            }
            // The tag lets the shared click listener read the folder from the clicked view.
            viewHolder.itemView.setTag(folder)
        } else if (viewHolder is MediaViewHolder) {
            val image = this.items!![this.selectedPosition].getImage(position)
            if (this.showSelector) {
                viewHolder.actionIcon?.setVisibility(View.GONE)
            }

            // An orderIndex above 0 marks a picked image. Selector mode shows a plain badge;
            // otherwise the order number itself is shown.
            if (image!!.orderIndex > 0) {
                if (this.showSelector) {
                    viewHolder.countLabel.setVisibility(View.GONE)
                    viewHolder.badgeIcon!!.setVisibility(View.VISIBLE)
                } else {
                    viewHolder.badgeIcon!!.setVisibility(View.GONE)
                    viewHolder.countLabel.setVisibility(View.VISIBLE)
                    viewHolder.countLabel.setText(image.orderIndex.toString())
                }
                viewHolder.itemView.setBackground(this.selectedBackground)
            } else {
                // Both labels and the background are reset because a recycled holder keeps the
                // previous image's state.
                viewHolder.badgeIcon!!.setVisibility(View.GONE)
                viewHolder.countLabel.setVisibility(View.GONE)
                viewHolder.itemView.setBackground(null)
            }
            this.imageLoader?.loadImage(image.id.toString(), arrayOf(0, image.id, image.getWidth()), viewHolder.selectorIcon)
            viewHolder.itemView.setTag(image)
            // Tagging both views lets the shared listener get the image whichever of them was
            // clicked.
            viewHolder.actionIcon!!.setTag(image)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder
        if (viewType == 0) {
            val itemView = LayoutInflater.from(parent.context).inflate(LayoutRes.item_folder, parent, false)
            viewHolder = AlbumViewHolder(itemView, this.itemClickListener)

            // This cast requires the thumbnail's parent in the folder layout to be a LinearLayout.
            val params = viewHolder.selectorIcon.layoutParams as LinearLayout.LayoutParams
            params.width = this.itemSize
            params.height = this.itemSize
            viewHolder.selectorIcon.setLayoutParams(params)

            // The typeface reaches only holders created after setTypeface; already bound rows
            // keep theirs.
            if (this.typeface != null) {
                viewHolder.nameLabel.setTypeface(this.typeface)
                viewHolder.countLabel.setTypeface(this.typeface)
            }
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(LayoutRes.item_media, parent, false)
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            // For itemSize 200 this gives a 190-pixel cell with 5 pixels on each side, filling
            // exactly 200.
            params.setMargins(5, 5, 5, 5)
            params.width = this.itemSize - 10
            params.height = this.itemSize - 10
            itemView.setLayoutParams(params)
            viewHolder = MediaViewHolder(itemView, this.itemClickListener)
            // The order label is 30% of itemSize, e.g. 60 for 200, with toInt truncating any
            // fraction.
            viewHolder.countLabel.width = (this.itemSize.toDouble() * 0.3).toInt()
            viewHolder.countLabel.height = (this.itemSize.toDouble() * 0.3).toInt()
        }
        return viewHolder
    }

    class AlbumViewHolder(itemView: View, listener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        val selectorIcon: ImageView = itemView.findViewById(IdRes.item_selector_iv)
        val nameLabel: TextView = itemView.findViewById(IdRes.item_selector_name_tv)
        val countLabel: TextView = itemView.findViewById(IdRes.item_selector_count_tv)

        init {
            itemView.setOnClickListener(listener)
        }
    }

    /**
     * It is open so VideoGridAdapter can add a duration label.
     */
    open class MediaViewHolder(itemView: View, listener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        val countLabel:TextView = itemView.findViewById(IdRes.item_count_tv)
        val selectorIcon:ImageView = itemView.findViewById(IdRes.item_selector_iv)
        var badgeIcon: ImageView? = null
            private set
        var actionIcon: ImageView? = null
            private set

        init {
            // Action and badge icons are optional in the layout. They stay null when absent, and
            // only a present action icon gets the listener.
            if (itemView.findViewById<View>(IdRes.item_action_iv) != null) {
                actionIcon = itemView.findViewById(IdRes.item_action_iv)
                actionIcon?.setOnClickListener(listener)
            }

            if (itemView.findViewById<View>(IdRes.item_badge_iv) != null) {
                badgeIcon = itemView.findViewById(IdRes.item_badge_iv)
            }

            itemView.setOnClickListener(listener)
        }
    }
}
