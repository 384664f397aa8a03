/*
 * Reuses MediaGridAdapter's folder and selection logic for videos, with selector mode turned off.
 * Folder rows are created by the base class. Media rows use a VideoViewHolder that adds a duration
 * label. Thumbnails are requested from ImageLoader with a different argument array than the base
 * adapter uses.
 */
package media.picker.grid

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.mediaselector.IdRes
import app.mediaselector.LayoutRes
import app.media.model.ImageFolder
import app.util.FormatUtils
import app.imageloader.ImageLoader

/**
 * showSelector is fixed to false, so picked videos show their order number rather than a badge.
 */
class VideoGridAdapter(imageLoader: ImageLoader?,
                       context: Context?,
                       onImageClickListener: View.OnClickListener,
                       items: List<ImageFolder>?, itemSize: Int) : MediaGridAdapter(imageLoader, context, onImageClickListener, items, itemSize, false) {

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is AlbumViewHolder) {
            val folder = this.items!![position]
            viewHolder.nameLabel.setText(folder.bucketName)
            viewHolder.countLabel.setText(folder.imageCount.toString())
            this.imageLoader?.let {
                val image = folder.getImage(0)!!
                // Video loads pass a two-element array led by 1 with no width, where the base
                // adapter passes 0, the id and the width.
                it.loadImage(image.id.toString(), arrayOf(1, image.id), viewHolder.selectorIcon)
            }
            viewHolder.itemView.setTag(folder)
        } else if (viewHolder is MediaViewHolder) {
            // The cast below holds because onCreateViewHolder builds a VideoViewHolder for every
            // non-folder row.
            val image = this.items!![this.selectedPosition].getImage(position)!!
            if (image.orderIndex > 0) {
                viewHolder.countLabel.setVisibility(View.VISIBLE)
                viewHolder.countLabel.setText(image.orderIndex.toString())
                viewHolder.itemView.setBackground(this.selectedBackground)
            } else {
                viewHolder.countLabel.setVisibility(View.GONE)
                viewHolder.itemView.setBackground(null)
            }

            (viewHolder as VideoViewHolder).let { video ->
                video.actionIcon!!.setVisibility(View.VISIBLE)
                video.actionIcon!!.setTag(image)
                // A zero or negative duration clears the label, which a recycled holder would
                // otherwise keep from an earlier video.
                if (image.getDuration() > 0) {
                    video.durationLabel.setText(FormatUtils.formatTime(image.getDuration(), false))
                } else {
                    video.durationLabel.setText("")
                }
            }

            this.imageLoader?.loadImage(image.id.toString(), arrayOf(1, image.id), viewHolder.selectorIcon)
            viewHolder.itemView.setTag(image)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            // Folder rows reuse the base adapter's layout and sizing.
            super.onCreateViewHolder(parent, viewType)
        } else {
            LayoutInflater.from(parent.context).inflate(LayoutRes.item_video, parent, false).run {
                val params = this.layoutParams as RecyclerView.LayoutParams
                params.setMargins(5, 5, 5, 5)
                // Unlike the base grid, the cell takes the full itemSize inside its 5-pixel
                // margins, so itemSize 200 occupies 210 pixels.
                params.width = this@VideoGridAdapter.itemSize
                params.height = this@VideoGridAdapter.itemSize
                this.layoutParams = params

                VideoViewHolder(this, this@VideoGridAdapter.itemClickListener).apply {
                    this.countLabel.width = (this@VideoGridAdapter.itemSize.toDouble() * 0.3).toInt()
                    this.countLabel.height = (this@VideoGridAdapter.itemSize.toDouble() * 0.3).toInt()
                }
            }
        }
    }

    private class VideoViewHolder(itemView: View, listener: View.OnClickListener) : MediaGridAdapter.MediaViewHolder(itemView,  listener) {

        /**
         * This label holds the formatted duration set in onBindViewHolder.
         */
        val durationLabel:TextView = itemView.findViewById(IdRes.item_video_tv)
    }
}
