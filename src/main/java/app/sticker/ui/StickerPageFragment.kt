/*
 * Shows one sticker category as a four-column grid inside the picker's pager. onCreate reads the
 * sticker file names and folder name from the arguments, and onCreateView builds a
 * StickerFolderAdapter over the parent StickerFragment's shared selection map and limit.
 * notifyCountChanged forwards the selection total back to the parent's count text.
 */
package app.sticker.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.collage.LayoutRes
import app.sticker.pager.StickerFolderAdapter

class StickerPageFragment : Fragment() {

  private var parentFragment: StickerFragment? = null

  private var stickerPaths: Array<String>? = null

  private var folderName: String? = null

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(
      LayoutRes.stickerPageGrid,
      container, false
    ) as RecyclerView
    view.layoutManager = GridLayoutManager(activity, 4)
    // Without a parent fragment the grid gets no adapter and stays empty; the folder name and
    // paths from onCreate are required here.
    parentFragment = getParentFragment() as StickerFragment?
    val adapter: StickerFolderAdapter? = if (parentFragment != null) {
      StickerFolderAdapter(
        this,
        parentFragment!!.stickerMap,
        parentFragment!!.maxStickerCount,
        folderName!!,
        stickerPaths!!
      )
    } else {
      null
    }
    view.adapter = adapter
    return view
  }

  fun notifyCountChanged(total: Int) {
    parentFragment?.updateCountText(total)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    stickerPaths = requireArguments().getStringArray(
      "BUNDLE_STICKERS"
    )
    folderName = requireArguments().getString(
      "BUNDLE_FOLDER_NAME"
    )
  }

}
