/*
 * Shows a sticker picker: a horizontal strip of category icons from the "stickers/menu" assets
 * over a ViewPager with one page per category, plus cancel, done and pick-photo buttons. onCreate
 * lists the categories, restores the last category index from preferences and builds the pager
 * adapter; onViewCreated wires the views and builds the icon strip. stickerMap, handed to every
 * page's adapter, maps a folder key to file names; done or a picked photo flattens it into paths
 * for the SelectionListener and pops this fragment. Icon view ids equal category indices, which is
 * how an icon tap picks its page.
 */
package app.sticker.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.base2.ActivityRefs
import app.base2.AppPreferences
import app.base2.BaseApp
import app.collage.DrawableRes
import app.collage.IdRes
import app.collage.LayoutRes
import app.imageloader.ImageLoader
import app.log.AppLog
import app.media.model.ImageModel
import app.sticker.pager.StickerPagerAdapter
import app.util.ContentUtils
import app.util.PathUtils
import java.io.File

open class StickerFragment : Fragment(), View.OnClickListener {

  /**
   * Read from the "MAX_STICKER_COUNT" argument in onCreate (0 if absent); shown after the slash in
   * the count text and passed to each page's adapter.
   */
  var maxStickerCount = 0
    private set

  private var stickerNames: Array<String>? = null

  private var scrollView: HorizontalScrollView? = null

  private var menuContainer: LinearLayout? = null

  private var viewPager: ViewPager? = null

  private var adapter: StickerPagerAdapter? = null

  private var countText: TextView? = null

  private var selectedIndex = 0

  private var screenWidth = 0

  /**
   * One sixth of the screen width, used as the square size of each menu icon; a 1080 px screen
   * gives 180 px icons.
   */
  private var itemSize = 0

  private var listener: SelectionListener? = null

  // keep sticker files

  val stickerMap: ArrayMap<String, MutableList<String>> = ArrayMap<String, MutableList<String>>()

  /**
   * Uses the tapped view's id as the page index, relying on createMenuIcons giving each icon its
   * position as id.
   */
  private val menuClickListener: View.OnClickListener = object : View.OnClickListener {

    override fun onClick(view: View) {
      selectPage(view.id)
    }
  }

  interface SelectionListener {
    fun onStickersSelected(stickers: Array<String>)
  }

  private fun createMenuIcons() {
    val params = LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )
    // One LayoutParams object is shared by every icon, so all are itemSize square with 10 px
    // margins.
    params.height = itemSize
    params.width = itemSize
    params.setMargins(10, 10, 10, 10)
    for (i in stickerNames!!.indices) {
      val path = stickerNames!![i]
      val imageView = ImageView(activity)
      imageView.setPadding(20, 10, 20, 10)
      imageView.layoutParams = params
      imageView.id = i
      imageView.setOnClickListener(menuClickListener)
      imageView.setBackgroundResource(DrawableRes.stickerMenuBackground)
      ImageLoader.loadAsset(activity, "stickers/menu/$path", imageView, null, 2)
      menuContainer?.addView(imageView)
    }
  }

  /**
   * Flattens stickerMap into asset-relative paths in the map's iteration order; key "animals"
   * holding "cat.png" gives "stickers/animals/cat.png", and an empty map gives an empty list.
   */
  private fun collectStickers(): MutableList<String> {
    val collected: MutableList<String> = ArrayList<String>()
    for ((key, value) in stickerMap) {
      for (path in value) {
        collected.add("stickers/$key/$path")
      }
    }
    return collected
  }

  /**
   * File URIs use their path directly and others go through PathUtils. A null URI, an unresolved
   * path or a missing file ends here without closing the picker; otherwise the file's absolute
   * path is appended after the asset stickers.
   */
  private fun handlePickedImage(uri: Uri?) {
    if (uri == null) {
      return
    }
    val filePath: String? = if (ContentUtils.isFileUri(uri)) {
      uri.path
    } else {
      PathUtils.resolveFilePath(uri)
    }
    if (filePath == null) {
      return
    }
    val file = File(filePath)
    if (file.exists()) {
      val collected = collectStickers()
      collected.add(file.absolutePath)
      // The listener runs 100 ms later on the pager's message queue, while the back-stack pop
      // below is requested at once.
      viewPager?.postDelayed({
        listener?.onStickersSelected(collected.toTypedArray<String>())
      }, 100)
      requireActivity().supportFragmentManager.popBackStack()
    }
  }

  private fun loadStickerNames() {
    try {
      val a = requireActivity()
      stickerNames = a.assets.list("stickers/menu")
    } catch (ex: Exception) {
      ex.printStackTrace()
    }
  }

  /**
   * Changing the pager item also reaches onPageSelected, which repeats the highlight for the same
   * index.
   */
  open fun selectPage(position: Int) {
    selectedIndex = position
    viewPager?.currentItem = selectedIndex
    highlightSelected()
  }

  private fun highlightSelected() {
    if (menuContainer == null) {
      return
    }
    // Every icon's background, including the drawable set in createMenuIcons, is replaced by
    // transparent, and only the selected icon gets translucent white.
    for (i in 0 until menuContainer!!.childCount) {
      val view = menuContainer?.getChildAt(i) ?: continue
      view.setBackgroundColor(Color.TRANSPARENT)
      if (i == selectedIndex) {
        view.setBackgroundColor(0xa0ffffff.toInt())
        val left = view.left
        val scrollX: Int = scrollView!!.getScrollX()
        AppLog.debugWithTag(TAG, "left:$left scrollX:$scrollX")
        // Keeps the selected icon in view: e.g. with a 1080 px screen, left 1260 and scrollX 0
        // gives 1260 > 1080, so the strip scrolls right by two icon widths; an icon left of the
        // scroll position scrolls it back by one width.
        if (left - scrollX > screenWidth) {
          scrollView?.scrollBy(view.width * 2, 0)
        } else if (left < scrollX) {
          scrollView?.scrollBy(-view.width, 0)
        }
      }
    }
    // Saved on every highlight so onCreate reopens on the last viewed category.
    AppPreferences.instance?.putInt(
      "STICKER_CATEGORY_INDEX", selectedIndex
    )
  }

  @SuppressLint("SetTextI18n")
  fun updateCountText(total: Int) {
    // Three chosen with a limit of ten shows "3 / 10".
    countText?.text = "$total / $maxStickerCount"
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    AppLog.debugWithTag(TAG, "onCreateView() " + "Starts")

    return inflater.inflate(LayoutRes.fragmentStickers, container, false)
  }

  override fun onDestroy() {
    // Selections are cleared only when the fragment itself is destroyed, so they survive the view
    // being recreated.
    stickerMap.clear()
    super.onDestroy()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    scrollView = view.findViewById(IdRes.stickerMenuScroll)
    view.findViewById<View>(IdRes.cancelButton).setOnClickListener(this)
    view.findViewById<View>(IdRes.doneButton).setOnClickListener(this)
    view.findViewById<View>(IdRes.pickPhotoButton).setOnClickListener(this)

    countText = view.findViewById<TextView>(IdRes.countText)
    viewPager = view.findViewById(IdRes.stickerPager)
    viewPager?.adapter = adapter
    viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
      }

      override fun onPageSelected(position: Int) {
        selectedIndex = position
        highlightSelected()
      }

      override fun onPageScrollStateChanged(state: Int) {
      }
    })
    viewPager?.setCurrentItem(selectedIndex)

    menuContainer = view.findViewById(IdRes.stickerMenu)
    // Icons must exist before highlightSelected, which walks menuContainer's children.
    createMenuIcons()
    highlightSelected()
    updateCountText(0)
    AppLog.debugWithTag(TAG, "onCreateView() " + "Ends")
  }

  fun setListener(listener: SelectionListener?) {
    this.listener = listener
  }

  override fun onClick(view: View) {
    if (activity == null) {
      return
    }
    if (view.id == IdRes.cancelButton) {
      // cancel
      requireActivity().supportFragmentManager.popBackStack()
    } else if (view.id == IdRes.doneButton) {
      // done
      val collected = collectStickers()
      // The pop is requested first, so it runs before the panel the new sticker opens.
      requireActivity().supportFragmentManager.popBackStack()
      listener?.onStickersSelected(collected.toTypedArray<String>())
    } else if (view.id == IdRes.pickPhotoButton) {
      // select from local device
      val photoPickerIntent =
        Intent(activity, ActivityRefs.photoPickerActivity)
      // Asks the picker for exactly one image; onActivityResult handles only a one-item result.
      photoPickerIntent.putExtra("INTENT_PICK_MIN_NUM", 1)
      photoPickerIntent.putExtra("INTENT_PICK_MAX_NUM", 1)
      photoPickerIntent.action = "ACTION_PICK_PHOTO"
      startActivityForResult(
        photoPickerIntent,
        PHOTO_PICKER_REQUEST
      )
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    AppLog.debugWithTag(TAG, "onActivityResult()")

    if (requestCode == PHOTO_PICKER_REQUEST) {
      if (resultCode == Activity.RESULT_OK) {
        val list: ArrayList<ImageModel>? = data?.getParcelableArrayListExtra<ImageModel>(
          "INTENT_IMAGE_MODELS"
        )
        if (list != null && list.size == 1) {
          val model: ImageModel? = list.firstOrNull()
          handlePickedImage(model?.uri)
        }
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val activity = requireActivity()
    if (stickerNames == null) {
      loadStickerNames()
    }
    if (itemSize == 0) {
      screenWidth = BaseApp.getScreenWidthOf(activity)
      itemSize = screenWidth / 6
    }
    maxStickerCount = requireArguments().getInt(
      "MAX_STICKER_COUNT"
    )
    selectedIndex = AppPreferences.instance!!.getInt(
      "STICKER_CATEGORY_INDEX", 0
    )
    // A saved index beyond the current category count falls back to the first category.
    if (selectedIndex >= stickerNames!!.size) {
      selectedIndex = 0
    }
    // Pages are child fragments through childFragmentManager, which lets StickerPageFragment reach
    // this fragment with getParentFragment for stickerMap and the count text.
    adapter = StickerPagerAdapter(
      childFragmentManager, activity,
      stickerNames!!
    )
  }

}

private const val TAG = "FragmentStickers"

/**
 * Request code matched in onActivityResult to tell the photo picker's result apart.
 */
private const val PHOTO_PICKER_REQUEST = 8001
