/*
 * Supplies a Fragment with no view of its own, whose two hook methods ignore their arguments.
 */
package app.ads2

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * 空的 Fragment, 两个钩子方法都不做任何事。
 */
class PlaceholderFragment : Fragment() {
    fun attachHook(context: Context?) {
    }

    fun detachHook() {
    }
}
