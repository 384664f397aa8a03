/*
 * Supplies pages to a ViewPager of media pickers: photo, video and GIF selector fragments. The
 * fragments are built once in the constructor and share one argument Bundle and one selection
 * callback. tabMode 1, 2 or 3 limits the pager to one of them. Any other mode shows all three in
 * video, photo, GIF order.
 */
package media.picker.grid

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.mediaselector.StringRes
import app.media.video.selector.GifSelectorFragment
import app.media.video.selector.PhotoSelectorFragment
import app.media.video.selector.VideoSelectorFragment

/**
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state.
 */
class MediaPagerAdapter(private val context: Context, fm: FragmentManager, action: Boolean, private val tabMode: Int, selectionCallback: PhotoSelectorFragment.SelectionCallback?) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val photoFragment: PhotoSelectorFragment
    private val videoFragment: VideoSelectorFragment
    private val gifFragment: GifSelectorFragment

    /**
     * One Bundle instance carries EXTRA_ACTION for all three fragments.
     */
    init {
        val args = Bundle()
        args.putBoolean("EXTRA_ACTION", action)

        photoFragment = PhotoSelectorFragment().apply {
            this.selectionCallback = selectionCallback
            arguments = args
        }

        videoFragment = VideoSelectorFragment().apply {
            this.selectionCallback = selectionCallback
            arguments = args
        }

        gifFragment = GifSelectorFragment().apply {
            this.selectionCallback = selectionCallback
            arguments = args
        }
    }

    override fun getCount(): Int {
        // Modes 1-3 show a single tab (photo, video, GIF); any other mode shows all three.
        return if (tabMode == 1 || tabMode == 2 || tabMode == 3) 1 else 3
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when {
            tabMode == 1 -> context.getString(StringRes.photo)
            tabMode == 2 -> context.getString(StringRes.video)
            tabMode == 3 -> context.getString(StringRes.gif)
            // Three-tab order is video, photo, GIF; getItem must keep the same order so titles
            // match pages.
            position == 0 -> context.getString(StringRes.video)
            position == 1 -> context.getString(StringRes.photo)
            position == 2 -> context.getString(StringRes.gif)
            else -> ""
        }
    }

    /**
     * The same instances are returned on every call. In three-tab mode any position outside 0 to 2
     * throws.
     */
    override fun getItem(position: Int): Fragment {
        return when {
            tabMode == 1 -> photoFragment
            tabMode == 2 -> videoFragment
            tabMode == 3 -> gifFragment
            position == 0 -> videoFragment
            position == 1 -> photoFragment
            position == 2 -> gifFragment
            else -> throw NullPointerException()
        }
    }
}
