/*
 * Supplies one StickerPageFragment per sticker menu entry for a pager. Each entry's name, with its
 * .webp suffix cut off, names an asset folder under stickers/. loadStickers lists that folder
 * once, sorts the files by their numeric prefix and caches the array by page position. getItem
 * passes the folder name and the sorted list to the fragment through its arguments bundle.
 */
package app.sticker.pager

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.collection.ArrayMap
import app.log.AppLog
import app.util2.CrashReporter
import app.sticker.ui.StickerPageFragment
import java.util.Arrays

class StickerPagerAdapter(
    fm: FragmentManager?,
    private val context: Context,
    private val stickerMenus: Array<String>
) : FragmentStatePagerAdapter(fm!!) {

    // Sticker file names per page, listed from the assets on first use
    private val stickerCache = ArrayMap<Int, Array<String>>(
        stickerMenus.size
    )

    private fun stripWebpSuffix(folder: String): String {
        // Cuts from the last ".webp" onward, so "animals.webp" becomes "animals". A name without
        // ".webp" makes substring throw.
        return folder.substring(0, folder.lastIndexOf(".webp"))
    }

    private fun loadStickers(position: Int): Array<String>? {
        if (stickerCache.get(position) == null) {
            try {
                val folderName = stripWebpSuffix(stickerMenus[position])
                val stickers = context.assets.list("stickers/$folderName")
                Arrays.sort(stickers, StickerNameComparator.instance)
                stickerCache.put(position, stickers)
            } catch (e: Exception) {
                e.printStackTrace()
                CrashReporter.reportException(e)
            }
        }
        return stickerCache.get(position)
    }

    override fun getCount(): Int = stickerMenus.size

    override fun getItem(position: Int): Fragment {
        // May be null if listing failed; it goes into the bundle as is.
        val stickers = loadStickers(position)
        val folderName = stripWebpSuffix(stickerMenus[position])
        val fragment = StickerPageFragment()
        val bundle = Bundle()
        bundle.putString("BUNDLE_FOLDER_NAME", folderName)
        bundle.putStringArray("BUNDLE_STICKERS", stickers)
        AppLog.debugWithTag(
            "StickerPagerAdapter",
            "getItem() folderName:${stickerMenus[position]}"
        )
        fragment.arguments = bundle
        return fragment
    }
}
