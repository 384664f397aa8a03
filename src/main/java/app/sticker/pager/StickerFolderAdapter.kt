/*
 * Shows the stickers of one asset folder as square image tiles and lets the user toggle which ones
 * are selected. Selections for every folder live in the shared selectionMap, keyed by folder name.
 * This adapter edits only its own folder's list, while the click handler counts across all lists
 * to enforce maxSelection and reports the new total to the fragment. The constructor sizes tiles
 * from the screen width and picks a decode sample size from the first sticker. onBindViewHolder
 * stores each tile's position in its tag so the click handler can find the sticker's name.
 */
package app.sticker.pager

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.collection.ArrayMap
import app.base2.BaseApp
import app.util.AppUtils
import app.util.FileUtils
import app.imageloader.ImageLoader
import app.collage.DrawableRes
import app.collage.StringRes
import app.sticker.ui.StickerPageFragment
import java.util.ArrayList

class StickerFolderAdapter(
    fragment: StickerPageFragment,
    private val selectionMap: ArrayMap<String, MutableList<String>>?,
    private val maxSelection: Int,
    private val folderName: String,
    private val stickers: Array<String>
) : RecyclerView.Adapter<StickerFolderAdapter.StickerViewHolder>() {

    /**
     * Read once at construction, so the later !! uses need the fragment to be attached to an
     * activity by then.
     */
    private var activity: Activity? = fragment.activity
    private val placeholderBitmap: Bitmap =
        BitmapFactory.decodeResource(activity!!.resources, DrawableRes.default_empty_photo)
    private var selectedStickers: MutableList<String>? = null
    private val itemSize: Int
    private val itemPadding: Int
    private var imageSampleSize: Int = 0

    init {
        imageSampleSize = 2
        // Reuses the folder's existing list, so earlier selections are kept when the adapter is
        // rebuilt. A new list is put into the map so that countSelected and later adapters see it.
        selectedStickers = selectionMap?.get(folderName)
        if (selectedStickers == null) {
            selectedStickers = ArrayList()
            selectionMap?.put(folderName, selectedStickers)
        }
        // Four items per screen width
        val maxWidth = BaseApp.getScreenWidth(activity!!)
        // Example: maxWidth 1080 gives itemSize 216 and itemPadding 13 (from 13.5). Four tiles
        // plus their margins take 968 px.
        itemSize = (maxWidth * 0.8 / 4.0).toInt()
        itemPadding = (maxWidth * 0.05 / 4.0).toInt()
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // Only the bounds are decoded, not the pixels. The first sticker's width decides for the
        // whole folder, so stickers must not be empty.
        FileUtils.decodeAssetStream("stickers/$folderName/${stickers[0]}", options)
        val width = options.outWidth
        // Example: a first sticker 512 px wide gives 4, as does any width on a small-heap device;
        // a 256 px one otherwise gives 2.
        imageSampleSize = if (BaseApp.isSmallHeap(activity!!) || width > 300) {
            4
        } else {
            2
        }
    }

    class StickerViewHolder(itemView: View, listener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView as ImageView
            private set

        init {
            itemView.setOnClickListener(listener)
        }
    }

    private val clickListener = View.OnClickListener { v ->
        var selectedCount = countSelected()
        // The tag holds the position set in onBindViewHolder. The view is both itemView and
        // imageView.
        val pos = v.tag as Int
        val name = stickers[pos]
        // Deselecting is always allowed; adding is allowed only while the total over all folders
        // is below maxSelection. Example: with maxSelection 10 and 10 chosen, tapping an
        // unselected sticker shows the toast, and tapping a selected one drops the total to 9.
        if (selectedCount < maxSelection || selectedStickers?.contains(name) == true) {
            if (selectedStickers?.contains(name) == true) {
                selectedStickers?.remove(name)
                --selectedCount
                v.setBackgroundResource(DrawableRes.sticker_item_background)
            } else {
                selectedStickers?.add(name)
                ++selectedCount
                // Translucent white marks a selected sticker
                v.setBackgroundColor(-1593835521)
            }
        } else {
            val currentActivity = activity
            if (currentActivity != null) {
                AppUtils.showCenteredToast(
                    currentActivity,
                    currentActivity.getString(StringRes.sticker_select_limit, maxSelection)
                )
            }
        }
        // Runs on every tap, including a refused one, which reports the unchanged count.
        fragment.notifyCountChanged(selectedCount)
    }

    // Selected stickers over all folders
    private fun countSelected(): Int {
        var count = 0
        if (selectionMap != null) {
            for (stickerList in selectionMap.values) {
                if (stickerList != null) {
                    count += stickerList.size
                }
            }
        }
        return count
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        val sticker = stickers[position]
        // Both branches set the background because a recycled view keeps the previous item's
        // background.
        if (selectedStickers!!.contains(sticker)) {
            holder.itemView.setBackgroundColor(-1593835521)
        } else {
            holder.itemView.setBackgroundResource(DrawableRes.sticker_item_background)
        }
        ImageLoader.loadAsset(
            activity,
            "stickers/$folderName/$sticker",
            holder.imageView,
            placeholderBitmap,
            imageSampleSize
        )
        // Rewritten on each bind so that a recycled view reports its current position.
        holder.imageView.tag = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val v = ImageView(parent.context)
        val layout = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The fixed width and height make every tile the same square. itemPadding serves as both
        // the outer margin and the inner padding.
        layout.height = itemSize
        layout.width = itemSize
        layout.setMargins(itemPadding, itemPadding, itemPadding, itemPadding)
        v.setPadding(itemPadding, itemPadding, itemPadding, itemPadding)
        v.layoutParams = layout
        return StickerViewHolder(v, clickListener)
    }

    override fun getItemCount(): Int {
        return stickers.size
    }
}
