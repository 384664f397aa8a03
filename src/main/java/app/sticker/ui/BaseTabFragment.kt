package app.sticker.ui

import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.collage.operation.Operation
import app.collage.template.grid.model.PageItemView

/**
 * A template list: the subclass fills topItems and bottomItems, the pages bind their thumbnails
 * here and a tap hands the template on to the listener with its index among the templates of
 * the same part count.
 */
open class BaseTabFragment : Fragment() {

  fun interface OnTemplateSelectedListener {
    fun onTemplateSelected(template: PageItemView?, index: Int)
  }

  @JvmField
  protected var topItems: MutableList<Operation>? = null

  @JvmField
  protected var bottomItems: MutableList<Operation>? = null

  @JvmField
  protected var itemsPerPage = 0

  private var itemWidth = 0

  private var listener: OnTemplateSelectedListener? = null

  fun setOnTemplateSelectedListener(listener: OnTemplateSelectedListener?) {
    this.listener = listener
  }

  /**
   * Thumbnail edge in pixels; bindPreview makes each cell that tall plus its padding.
   */
  protected fun applyItemWidth(width: Int) {
    itemWidth = width
  }

  /**
   * Shows the template's thumbnail in a grid cell; tag names the calling list.
   */
  @Suppress("UNUSED_PARAMETER")
  fun bindPreview(tag: String, view: ImageView, template: PageItemView) {
    view.layoutParams = AbsListView.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, itemWidth + view.paddingTop + view.paddingBottom
    )
    view.setImageBitmap((template as Operation).thumbnail)
  }

  /**
   * Lists hold their templates by part count, so the index is the number of earlier templates in
   * the same list with as many parts.
   */
  fun selectTemplate(op: Operation) {
    val items = (if (topItems?.contains(op) == true) topItems else bottomItems) ?: return
    val parts = (op as PageItemView).cellCount
    val index = items.subList(0, items.indexOf(op)).count { (it as PageItemView).cellCount == parts }
    listener?.onTemplateSelected(op, index)
  }
}
