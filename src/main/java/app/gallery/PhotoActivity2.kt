/*
 * Shows the device's images in a swipeable pager, opening at the image named by the launching
 * intent, and offers delete, share and send actions for whichever image is on screen. onCreate
 * fills photoUris from MediaQuery, and the inner adapter builds one PhotoFragment per entry. A
 * page-change listener keeps photoUri on the shown item so the menu handlers act on it. Deleting
 * goes through a dialog whose reply comes back as a Message, and a banner ad lives from onCreate
 * to onDestroy.
 */
package app.gallery

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ads.BannerAd
import app.base2.BaseApp
import app.callback.Callback
import gallery.preview.PhotoFragment
import gallery.query.MediaQuery
import app.log.AppLog
import app.ui.dialog.MessageDialog
import app.util.ContentUtils
import app.util.PhotoShareUtils

open class PhotoActivity2 : AppCompatActivity(), Callback {
    private lateinit var vPager: ViewPager
    private lateinit var pagerAdapter: PhotoPagerAdapter
    /**
     * Image URIs in query order; the adapter's getCount and getItem index into this list, so
     * positions only make sense once it is filled.
     */
    protected val photoUris: MutableList<Uri?> = ArrayList()
    /**
     * Starts as the intent's data and follows the selected page afterwards.
     */
    protected var photoUri: Uri? = null
    private var currentIndex = 0

    /**
     * Sent to every PhotoFragment as a bitmap option: 2 on a small-heap device, otherwise 1.
     */
    private var inSampleSize = 0
    private var bannerHelper: BannerAd? = null

    fun onBtnClick(view: View) {
        if (photoUris.size == 0) return
        if (photoUri != null) {
            val viewId = view.id
        } else {
            AppLog.errorWithTag("PhotoActivity", "photoFile is NULL.")
        }
    }

    @SuppressLint("HandlerLeak")
    private fun confirmDelete() {
        // Handler() binds to the calling thread's looper, and the dialog's reply arrives here.
        // Only the positive button deletes, and only a true result from deleteMedia refreshes the
        // gallery and closes this screen.
        val message = Message.obtain(object : Handler() {
            override fun handleMessage(response: Message) {
                if (response.arg1 == DialogInterface.BUTTON_POSITIVE) { // ok
                    if (ContentUtils.deleteMedia(photoUri)) {
                        GalleryActivity2.requestRefresh(true)
                        finish()
                    }
                }
            }
        })

        val dialog = MessageDialog(
            this,
            GalleryStrings.delete_dialog_title,
            GalleryStrings.delete_dialog_message,
            android.R.string.cancel,
            android.R.string.ok,
            message
        )
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(GalleryLayouts.activity_photo)
        val toolbar = findViewById<Toolbar>(GalleryIds.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            val actionBar = supportActionBar!!
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        // bitmap option
        inSampleSize = if (BaseApp.isSmallHeap(this)) {
            2
        } else {
            1
        }

        val intent = getIntent()
        photoUri = intent.data

        for (item in MediaQuery.queryImages(this)) {
            photoUris.add(item.uri)
        }
        // indexOf gives -1 when the intent's URI is null or not among the queried images, so the
        // pager then opens on the first item.
        currentIndex = photoUris.indexOf(photoUri)
        if (currentIndex == -1) {
            currentIndex = 0
        }

        vPager = findViewById<ViewPager>(GalleryIds.photos_pager)
        val fm: FragmentManager = supportFragmentManager
        pagerAdapter = PhotoPagerAdapter(fm).also {
            vPager.adapter = it
        }
        vPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                AppLog.debugWithTag("PhotoActivity", "onPageSelected() position:" + position)
                if (position < photoUris.size) {
                    photoUri = photoUris.get(position)
                }
            }
        })

        AppLog.debugWithTag(
            "PhotoActivity",
            "position:" + currentIndex + " files size:" + photoUris.size
        )
        vPager.setCurrentItem(currentIndex)
        // With an empty list the index 0 fails this check, so photoUri keeps the intent's URI.
        if (currentIndex < photoUris.size) {
            photoUri = photoUris[currentIndex]
        }

        vPager.setPageTransformer(true, PhotoPageTransformer())
        initBannerHelper()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        val menuInflater = getMenuInflater()
        menuInflater.inflate(FileNameGenerator.menu_media, menu)
        return true
    }

    override fun onDestroy() {
        bannerHelper?.let {
            it.destroy()
            bannerHelper = null
        }

        super.onDestroy()
    }

    /**
     * Home closes the activity; the other actions need a current photoUri and only log an error
     * without one. Always returns true.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        if (id == android.R.id.home) {
            finish()
        } else if (photoUri != null) {
            if (id == GalleryIds.action_delete) {
                confirmDelete()
            } else if (id == GalleryIds.action_share) {
                shareImage(this, photoUri!!)
            } else if (id == GalleryIds.action_send) {
                PhotoShareUtils.sharePhoto(this, photoUri!!, "image/*")
            }
        } else {
            AppLog.errorWithTag("PhotoActivity", "photoFile is NULL.")
        }

        return true
    }

    /**
     * Request code 1 asks the gallery to refresh and remember the current page.
     * notifyDataSetChanged makes the adapter call getItemPosition for each live fragment, which
     * reloads its photo.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppLog.debugWithTag("PhotoActivity", "onActivityResult")
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                GalleryActivity2.requestRefresh(true)
                GalleryActivity2.setLastPosition(vPager.currentItem)
                pagerAdapter.notifyDataSetChanged()
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AppLog.debugWithTag("PhotoActivity", "onResume")
        onCancel()
    }

    protected open fun shareImage(activity: Activity, uri: Uri) {}
    override fun onConfirm() {}
    override fun onCancel() {}
    private fun initBannerHelper() {
        bannerHelper = BannerAd(this, findViewById<ViewGroup>(GalleryIds.ad_container))
    }

    private inner class PhotoPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm),
        ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
        }

        override fun getItem(position: Int): Fragment {
            // A null entry turns into the text "null" through Kotlin's nullable toString before it
            // is stored under BUNDLE_PATH.
            val photoUri = photoUris.get(position)
            val fragment = PhotoFragment()

            val bundle = Bundle()
            bundle.putSerializable("BUNDLE_PATH", photoUri.toString())

            // bitmap option
            bundle.putInt("BUNDLE_IN_SAMPLE_SIZE", inSampleSize)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * The cast holds because getItem only creates PhotoFragment. The default result keeps the
         * fragment in place instead of recreating it.
         */
        override fun getItemPosition(item: Any): Int {
            val photoFragment = item as PhotoFragment
            photoFragment.loadPhoto()
            return super.getItemPosition(item)
        }

        override fun getCount(): Int {
            return photoUris.size
        }
    }

    class PhotoPageTransformer : ViewPager.PageTransformer {
        private val minScale = 0.85f
        private val minAlpha = 0.5f

        /**
         * Position is the page's offset from centre in page widths, and pages beyond one width are
         * hidden. For example, at 0.1 the scale is max(0.85, 0.9) = 0.9 and alpha is 0.5 + (0.05 /
         * 0.15) × 0.5 ≈ 0.67; from 0.15 outward they stay at 0.85 and 0.5.
         */
        override fun transformPage(view: View, position: Float) {
            val w = view.width
            val h = view.height
            if (position < -1) {
                view.alpha = 0F
            } else if (position <= 1) {
                val scaleFactor = Math.max(minScale, 1 - Math.abs(position))
                val vertMargin = h * (1 - scaleFactor) / 2
                val horzMargin = w * (1 - scaleFactor) / 2
                // Pulls the shrunken page back toward the centre. For a 1080×1920 page at scale
                // 0.9, horzMargin is 54 and vertMargin is 96, so a page right of centre moves -54
                // + 48 = -6 pixels.
                if (position < 0) {
                    view.translationX = horzMargin - vertMargin / 2
                } else {
                    view.translationX = -horzMargin + vertMargin / 2
                }
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor

                view.alpha = (
                        minAlpha +
                                (scaleFactor - minScale) /
                                (1 - minScale)
                                * (1 - minAlpha)
                        )
            } else {
                view.alpha = 0F
            }
        }
    }
}
