/*
 * Shows the device's images and videos in a two-column grid, opening a tapped JPEG in the photo
 * screen and a tapped MP4 in the video player. onCreate creates an empty list and gives it to the
 * adapter. refreshItems then fills that list from MediaQuery if storage permission is granted;
 * otherwise it asks for permission, and onRequestPermissionsResult retries. A one-shot layout
 * listener works out the cell size from the grid width and rebinds the adapter. The companion's
 * shouldRefresh flag lets other code request a reload, which onResume performs once and then
 * clears.
 */
package app.gallery

import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import gallery.adapter.GalleryAdapter
import gallery.model.MediaItem
import gallery.query.MediaQuery
import app.ads.BannerAd
import app.ads.NativeAd
import app.feature.FeatureFlags
import app.base2.ActivityRefs
import app.log.AppLog
import app.util.PermissionUtils

open class GalleryActivity2 : AppCompatActivity() {
    private var gridView: GridView? = null
    private var adapter: BaseAdapter? = null
    private var itemSize: Int = 0
    /**
     * The same list object is handed to GalleryAdapter, so every reload changes it in place and
     * must be followed by notifyDataSetChanged. After each reload it holds MediaItem entries plus
     * at most one ad entry.
     */
    private var items: MutableList<Any>? = null

    private var containerHelper: BannerAd? = null
    /**
     * The ad object placed in items, kept so onDestroy can release it; each reload replaces it.
     */
    private var pendingItem: FeatureFlags? = null

    /**
     * Puts the ad at index 1, after the first sorted item, or at 0 when the list is empty. For
     * example, with 5 media items the list becomes item0, ad, item1 to item4. Nothing is added
     * when no ad is returned or it reports disabled.
     */
    private fun insertPendingItem() {
        pendingItem = NativeAd.getNativeAd()

        if (pendingItem == null
                || !pendingItem!!.isEnabled()) {
            return
        }

        var index = 1

        if (items!!.size == 0) {
            index = 0
        }

        items!!.add(index, pendingItem!!)
    }

    private fun openItem(position: Int) {
        // Grid positions index straight into items, so the ad takes a position too. Tapping it, or
        // any MediaItem with another MIME type, does nothing.
        val item = items!![position]

        if (item is MediaItem) {
            if ("video/mp4" == item.mimeType) {
                openVideo(item.uri)
            } else if ("image/jpeg" == item.mimeType) {
                val intent = Intent(this, ActivityRefs.photoActivity)
                intent.data = item.uri
                startActivity(intent)
            }
        }
    }

    private fun openVideo(uri: Uri?) {
        val intent = Intent(this, ActivityRefs.videoPlayerActivity)
        intent.data = uri
        startActivityForResult(intent, 101)
    }

    private fun initContainerHelper() {
        val containerView = findViewById<ViewGroup>(GalleryIds.banner_container)
        containerHelper = BannerAd(this, containerView)
    }

    /**
     * Rebuilds from scratch: images, then videos, sorted together by date. The ad is inserted
     * after the sort so it stays at position 1.
     */
    private fun reloadItems() {
        items!!.clear()
        items!!.addAll(MediaQuery.queryImages(this))
        items!!.addAll(MediaQuery.queryVideos(this))
        MediaQuery.sortByDate(items)

        insertPendingItem()
    }

    /**
     * Without permission this only asks for it, and the list stays unchanged until
     * onRequestPermissionsResult calls back here.
     */
    private fun refreshItems() {
        if (PermissionUtils.hasStoragePermission(this)) {
            reloadItems()
            adapter!!.notifyDataSetChanged()
        } else {
            PermissionUtils.requestStoragePermission(this, false)
        }
    }

    /**
     * Reassigning the same adapter makes the GridView recreate its item views, so the new size
     * takes effect.
     */
    protected fun updateSpanCount(spanCount: Int) {
        (adapter as GalleryAdapter?)!!.setItemHeight(spanCount)

        gridView!!.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(GalleryLayouts.activity_gallery)

        val toolbar = findViewById<Toolbar>(GalleryIds.toolbar)
        this.setSupportActionBar(toolbar)

        if (this.supportActionBar != null) {
            this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }


        gridView = findViewById(GalleryIds.grid_view)
        if (Build.VERSION.SDK_INT >= 21) {
            gridView!!.isNestedScrollingEnabled = true
        }

        items = ArrayList()

        adapter = GalleryAdapter(this, items)

        gridView!!.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            @TargetApi(16)
            override fun onGlobalLayout() {
                // Removing the listener first makes this run once, at the first layout, when the
                // grid width is known.
                gridView!!.getViewTreeObserver().removeOnGlobalLayoutListener(this)

                val dimens2 = resources.getDimensionPixelOffset(GalleryDimens.grid_spacing)
                val interval = dimens2
                // two columns with one spacing between them
                val size = (gridView!!.width - interval) / 2
                AppLog.debugWithTag("GalleryActivity", "onGlobalLayout() itemSize:" + size)
                // Rebinds only when the size changed. For example, a 1080 px wide grid with 24 px
                // spacing gives (1080 - 24) / 2 = 528.
                if (itemSize != size) {
                    itemSize = size
                    updateSpanCount(size)
                }
            }
        })
        gridView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                openItem(position)
            }
        }

        // Runs before the banner is set up, so the list is filled or permission is requested
        // first.
        refreshItems()

        initContainerHelper()

        // A video Uri passed in the launching intent is opened straight away, but only when the
        // intent also carries extras, and not again when the activity is recreated.
        if (savedInstanceState == null && intent != null && intent.extras != null) {
            val uri = intent.data
            if (uri != null) {
                openVideo(uri)
            }
        }
    }

    override fun onDestroy() {
        if (containerHelper != null) {
            containerHelper!!.destroy()
            containerHelper = null
        }

        // Called even when pendingItem is null, which is the case when no ad was ever returned.
        NativeAd.destroyNativeAd(pendingItem)

        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }

        // Returns true for every menu item, so none falls through to the default handling.
        return true
    }

    /**
     * The request code and results are not read; permission is checked again directly.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (PermissionUtils.hasStoragePermission(this)) {
            refreshItems()
        }
    }

    override fun onResume() {
        super.onResume()
        AppLog.debugWithTag("GalleryActivity", "onResume() shouldRefresh:" + shouldRefresh)
        if (shouldRefresh) {
            refreshItems()
            adapter!!.notifyDataSetChanged()
            // The flag is cleared even when refreshItems only requested permission.
            shouldRefresh = false
        }
    }

    companion object {
        /**
         * Lives in the companion object, so a request made while no gallery is open still triggers
         * a reload at the next onResume.
         */
        private var shouldRefresh = false
        private var lastPosition = 0

        fun setLastPosition(position: Int) {
            lastPosition = position
        }

        fun requestRefresh(shouldRefresh: Boolean) {
            GalleryActivity2.shouldRefresh = shouldRefresh
        }
    }
}
