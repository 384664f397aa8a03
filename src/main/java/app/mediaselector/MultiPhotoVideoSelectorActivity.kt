/*
 * Runs a media picker that reads the action, the minimum and maximum counts and an optional
 * forward class from the launch intent, then builds a pager whose pages at index 0, 1 and 2 are
 * treated as video, photo and GIF selector fragments. Fragments ask canSelect before adding an
 * item, and an accepted item gets a thumbnail chip in the bottom strip and an updated counter. The
 * confirm or collage buttons gather selections from the pages that match the action, sort them by
 * modification value, fill in missing URIs, and then return them, forward them or open the collage
 * editor. Files picked through the system chooser go to a page directly, or are first copied by a
 * background task. The busy flag is shared by all of these paths.
 */
package app.mediaselector

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import app.ads.BannerAd
import app.base2.ActivityRefs
import app.base2.BaseApp
import app.log.AppLog
import app.util.AppUtils
import app.util.ContentUtils
import app.util.PermissionUtils
import app.util2.CrashReporter
import app.imageloader.CacheImageLoader
import media.picker.grid.MediaPagerAdapter
import app.media.video.selector.PhotoSelectorFragment
import app.media.model.ImageModel
import app.media.util2.MediaPickerUtils
import com.google.android.material.tabs.TabLayout
import java.lang.ref.WeakReference

/**
 * Photo/video/GIF selector with multi-select and optional "Collage" flow.
 * Two modes: single-image (no confirm bar) and multi-image (horizontal thumbnails + confirm).
 */
open class MultiPhotoVideoSelectorActivity : AppCompatActivity(),
    ViewPager.OnPageChangeListener,
    PhotoSelectorFragment.SelectionCallback {

    private var decodeOptions: BitmapFactory.Options? = null

    private var confirmButton: Button? = null
    private var pagerAdapter: MediaPagerAdapter? = null
    private var viewPager: ViewPager? = null
    private var progressBar: ProgressBar? = null
    private var scrollView: HorizontalScrollView? = null
    private var thumbContainer: LinearLayout? = null
    /**
     * Side of the square confirm button once it has been laid out. It stays 0 in collage mode and
     * is used to keep the newest chip clear of that button when the strip scrolls.
     */
    private var itemWidth = 0
    /**
     * Screen width taken in onCreate. It is compared with the strip width to decide how far to
     * scroll.
     */
    private var screenWidth = 0
    /**
     * Banner bound to the ad container. It is destroyed and cleared in onDestroy.
     */
    private var mediaLoader: BannerAd? = null

    /**
     * Launch action, defaulting to photo picking. It picks the pager kind, the bottom bar, the
     * chooser MIME type and which pages are counted, collected and cleared.
     */
    private var action: String? = null
    /**
     * True only when both minimum and maximum are 1. In that case no selection strip is inflated
     * outside collage mode.
     */
    private var isSingleImageMode = false
    /**
     * Minimum selection size from the launch intent, defaulting to 0. It is checked by both
     * confirm paths.
     */
    private var minImageCount = 0
    /**
     * Maximum selection size from the launch intent, defaulting to 15. It is enforced only in
     * canSelect.
     */
    private var maxImageCount = 0
    /**
     * When set, finishWithImages starts this class with the selection (request 101) instead of
     * returning a result.
     */
    private var forwardActivity: Class<*>? = null
    /**
     * True while a collage, forward or result launch, or a conversion before it, is running. It
     * blocks selecting, removing chips and both confirm paths until onResume clears it.
     */
    private var busy = false

    /**
     * Runs after the permission check in onCreate whether or not access was granted.
     */
    private fun initMediaLoader() {
        mediaLoader = BannerAd(this, findViewById(IdRes.adContainer))
    }

    /**
     * Tabs appear only for pager kind 4, which covers ACTION_PICK_MIX and any unknown action.
     * Every other kind hides the tab bar.
     */
    private fun setupTabs(uniqueIdType: Int) {
        val tabLayout = findViewById<TabLayout>(IdRes.tabLayout)
        if (uniqueIdType == 4) {
            tabLayout.setupWithViewPager(viewPager)
        } else {
            tabLayout.visibility = View.GONE
        }
    }

    /**
     * Reads the launch extras, sets up the pager and inflates one of two bottom bars. For example,
     * ACTION_PICK_COLLAGE gives pager kind 1 and the collage bar with no confirm button and no
     * gallery button. It runs only once storage permission is held.
     */
    @SuppressLint("SetTextI18n")
    private fun initViews() {
        val launchIntent = intent
        action = launchIntent.action ?: "ACTION_PICK_PHOTO"

        // When extras exist but these keys are absent, getIntExtra falls back to the same 0 and 15
        // defaults.
        if (launchIntent.extras != null) {
            minImageCount = launchIntent.getIntExtra("INTENT_PICK_MIN_NUM", 0)
            maxImageCount = launchIntent.getIntExtra("INTENT_PICK_MAX_NUM", 15)
            val ser = launchIntent.getSerializableExtra("ACTION_FORWARD_ACTIVITY")
            forwardActivity = if (ser != null) ser as Class<*>? else null
        } else {
            minImageCount = 0
            maxImageCount = 15
        }
        // min 1 and max 1 selects single mode. min 0 and max 1 does not.
        isSingleImageMode = (minImageCount == 1 && maxImageCount == 1)

        // Photo and collage share kind 1. ACTION_PICK_MIX and unrecognised actions get kind 4.
        val pagerKind: Int = when (action) {
            "ACTION_PICK_VIDEO" -> 2
            "ACTION_PICK_GIF" -> 3
            "ACTION_PICK_PHOTO", "ACTION_PICK_COLLAGE" -> 1
            else -> 4
        }

        initPager(isSingleImageMode, pagerKind)
        setupTabs(pagerKind)
        progressBar = findViewById(IdRes.progressBar)

        if (action == "ACTION_PICK_COLLAGE") {
            val stub = findViewById<ViewStub>(IdRes.bottomBarStub)
            stub.layoutResource = LayoutRes.collageBottomBar
            val inflated = stub.inflate()
            scrollView = inflated.findViewById(IdRes.selectedScrollView)
            thumbContainer = inflated.findViewById(IdRes.selectedContainer)
            itemWidth = 0
        } else {
            val pickBtn = findViewById<View>(IdRes.galleryBtn)
            pickBtn.visibility = View.VISIBLE
            pickBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) = openGalleryPicker()
            })

            if (!isSingleImageMode) {
                val stub = findViewById<ViewStub>(IdRes.bottomBarStub)
                stub.layoutResource = LayoutRes.selectBottomBar
                val inflated = stub.inflate()
                confirmButton = inflated.findViewById(IdRes.confirmBtn)
                scrollView = inflated.findViewById(IdRes.selectedScrollView)
                thumbContainer = inflated.findViewById(IdRes.selectedContainer)

                // Keeps firing until the strip has a non-zero height, then makes the confirm
                // button a square 90% of that height. A 100 px strip gives a 90 x 90 button, and
                // itemWidth becomes 90.
                scrollView?.viewTreeObserver?.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            val h = scrollView?.height ?: 0
                            AppLog.debugWithTag("MultiPhotoVideoSelectorActivity", "onGlobalLayout, size:$h")
                            if (h != 0) {
                                // The cast requires the confirm button's parent layout to supply
                                // LinearLayout params.
                                val params = confirmButton?.layoutParams as LinearLayout.LayoutParams
                                val side = (h * 0.9).toInt()
                                params.height = side
                                params.width = side
                                confirmButton?.layoutParams = params
                                itemWidth = params.width
                                confirmButton?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                            }
                        }
                    })

                // Counter format is "selected / max". It is rewritten by canSelect and the chip
                // remove listener.
                confirmButton?.text = "0 / $maxImageCount"
                confirmButton?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) = onSelectionChanged()
                })
            }
        }
    }

    /**
     * When permission is missing it only requests it. onRequestPermissionsResult calls back here
     * after a grant so that initViews runs then.
     */
    private fun checkPermissionThenInit() {
        if (PermissionUtils.hasStoragePermission(this)) {
            initViews()
        } else {
            PermissionUtils.requestStoragePermission(this, true)
        }
    }

    /**
     * The adapter receives this activity as the selection callback. An offscreen limit of 3 keeps
     * all three selector pages alive, so getItem(0..2) can be read from any tab.
     */
    private fun initPager(isSingle: Boolean, kind: Int) {
        val fm: FragmentManager = supportFragmentManager
        pagerAdapter = MediaPagerAdapter(this, fm, isSingle, kind, this)
        viewPager = findViewById(IdRes.viewPager)
        viewPager?.adapter = pagerAdapter
        viewPager?.offscreenPageLimit = 3
        viewPager?.addOnPageChangeListener(this)
    }

    /**
     * Request codes map to the pages: 1001 is video, 1002 is photo and 1003 is GIF.
     * onActivityResult turns them into picker kinds 2, 1 and 3. In mix mode the current tab
     * decides: tab 0 is video, tab 2 is GIF, anything else is photo. The progress bar shown here
     * is hidden again in onResume.
     */
    private fun openGalleryPicker() {
        showProgress()
        val reqCode: Int
        val mimeType: String
        val chooserTitle: String

        when {
            action == "ACTION_PICK_VIDEO" -> {
                reqCode = 1001
                mimeType = "video/*"
                chooserTitle = "Select Video"
            }
            action == "ACTION_PICK_MIX" && viewPager!!.currentItem == 0 -> {
                reqCode = 1001
                mimeType = "video/*"
                chooserTitle = "Select Video"
            }
            action == "ACTION_PICK_GIF" -> {
                reqCode = 1003
                mimeType = "image/gif"
                chooserTitle = "Select Gif"
            }
            action == "ACTION_PICK_MIX" && viewPager!!.currentItem == 2 -> {
                reqCode = 1003
                mimeType = "image/gif"
                chooserTitle = "Select Gif"
            }
            else -> {
                reqCode = 1002
                mimeType = "image/*"
                chooserTitle = "Select Photo"
            }
        }

        // A failure to launch the chooser is logged and reported, and the picker stays open.
        try {
            val pick = Intent().apply {
                type = mimeType
                action = Intent.ACTION_GET_CONTENT
            }
            startActivityForResult(Intent.createChooser(pick, chooserTitle), reqCode)
        } catch (ex: Exception) {
            ex.printStackTrace()
            CrashReporter.reportException(ex)
        }
    }

    private fun showProgress() {
        progressBar?.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressBar?.visibility = View.GONE
    }

    /**
     * Clears the selection on every page that belongs to the action. It uses the same
     * action-to-page mapping as countSelected and collectSelected. Mix clears all three pages, and
     * an unknown action clears none.
     */
    private fun refreshFragments() {
        if (action == "ACTION_PICK_PHOTO" || action == "ACTION_PICK_MIX" || action == "ACTION_PICK_COLLAGE") {
            (pagerAdapter!!.getItem(1) as PhotoSelectorFragment).clearSelection()
        }
        if (action == "ACTION_PICK_VIDEO" || action == "ACTION_PICK_MIX") {
            (pagerAdapter!!.getItem(0) as PhotoSelectorFragment).clearSelection()
        }
        if (action == "ACTION_PICK_GIF" || action == "ACTION_PICK_MIX") {
            (pagerAdapter!!.getItem(2) as PhotoSelectorFragment).clearSelection()
        }
    }

    /**
     * Sums the selection sizes of the pages used by the action. A null selection list counts as 0.
     */
    private fun countSelected(): Int {
        var sum = 0
        if (action == "ACTION_PICK_PHOTO" || action == "ACTION_PICK_MIX" || action == "ACTION_PICK_COLLAGE") {
            val photoFrag = pagerAdapter!!.getItem(1) as PhotoSelectorFragment
            photoFrag.selectedImages?.let { sum += it.size }
        }
        if (action == "ACTION_PICK_VIDEO" || action == "ACTION_PICK_MIX") {
            val videoFrag = pagerAdapter!!.getItem(0) as PhotoSelectorFragment
            videoFrag.selectedImages?.let { sum += it.size }
        }
        if (action == "ACTION_PICK_GIF" || action == "ACTION_PICK_MIX") {
            val gifFrag = pagerAdapter!!.getItem(2) as PhotoSelectorFragment
            gifFrag.selectedImages?.let { sum += it.size }
        }
        return sum
    }

    /**
     * Concatenates the page selections (photo, then video, then GIF) and re-sorts them by
     * modification value. That sorted order is the order delivered to callers and the collage
     * editor.
     */
    private fun collectSelected(): MutableList<ImageModel> {
        val all = ArrayList<ImageModel>()
        if (action == "ACTION_PICK_PHOTO" || action == "ACTION_PICK_MIX" || action == "ACTION_PICK_COLLAGE") {
            val photoFrag = pagerAdapter!!.getItem(1) as PhotoSelectorFragment
            photoFrag.selectedImages?.let { all.addAll(it) }
        }
        if (action == "ACTION_PICK_VIDEO" || action == "ACTION_PICK_MIX") {
            val videoFrag = pagerAdapter!!.getItem(0) as PhotoSelectorFragment
            videoFrag.selectedImages?.let { all.addAll(it) }
        }
        if (action == "ACTION_PICK_GIF" || action == "ACTION_PICK_MIX") {
            val gifFrag = pagerAdapter!!.getItem(2) as PhotoSelectorFragment
            gifFrag.selectedImages?.let { all.addAll(it) }
        }
        all.sortWith(ImageModelTimeComparator.instance)
        return all
    }

    /**
     * mediaType 1 is passed as the video flag. Every other type is looked up as an image URI.
     */
    private fun toUri(model: ImageModel): Uri =
        ContentUtils.getContentUri(model.id, model.mediaType == 1)

    /**
     * Does nothing for a null or empty list. Otherwise it sets busy until onResume and relies on
     * the caller passing an ArrayList, which collectSelected does. The result comes back as
     * request 101.
     */
    private fun startCollageActivity(models: List<ImageModel>?, collageMode: Int) {
        if (models == null || models.isEmpty()) return
        busy = true
        showProgress()
        val collageIntent = Intent(this, ActivityRefs.collageEditorActivity)
        collageIntent.putExtra("INTENT_COLLAGE_TYPE", collageMode)
        collageIntent.putParcelableArrayListExtra("INTENT_IMAGE_MODELS", models as ArrayList<ImageModel>)
        startActivityForResult(collageIntent, 101)
    }

    /**
     * Inaccessible URIs go to PhotoUriTask, which copies them in the background and calls this
     * method again with the result. Accessible ones go to the matching page: kind 1 to page 1,
     * kind 2 to page 0 and kind 3 to page 2. A null URI is ignored.
     */
    private fun handlePickedUri(picked: Uri?, pickerKind: Int) {
        AppLog.debugWithTag("MultiPhotoVideoSelectorActivity", "onActivityResult() path:$picked mode:$pickerKind")
        if (picked != null) {
            if (!MediaPickerUtils.isAccessible(picked)) {
                showProgress()
                PhotoUriTask(this, pickerKind).execute(picked)
            } else {
                when (pickerKind) {
                    1 -> (pagerAdapter!!.getItem(1) as PhotoSelectorFragment).addImageUris(pickerKind, picked)
                    2 -> (pagerAdapter!!.getItem(0) as PhotoSelectorFragment).addImageUris(pickerKind, picked)
                    3 -> (pagerAdapter!!.getItem(2) as PhotoSelectorFragment).addImageUris(pickerKind, picked)
                }
            }
        }
    }

    /**
     * Used when a video pick also contains a photo. It skips the needMoreInfo route and finishes
     * directly.
     */
    protected fun deliverSelection(resultImageModels: List<ImageModel>) {
        finishWithImages(resultImageModels)
    }

    /**
     * Request 101 comes from the collage editor or the forward activity. The picker finishes only
     * when that result carries the done flag; otherwise it stays open and onResume clears busy.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            101 -> {
                if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("INTENT_DONE_TO_FINISH", false)) {
                    val out = Intent().apply {
                        putExtra("INTENT_DONE_TO_FINISH", true)
                    }
                    setResult(RESULT_OK, out)
                    finish()
                }
            }
            1001 -> {
                if (resultCode == RESULT_OK && data != null) {
                    handlePickedUri(data.data, 2)
                }
            }
            1002 -> {
                if (resultCode == RESULT_OK && data != null) {
                    handlePickedUri(data.data, 1)
                }
            }
            1003 -> {
                if (resultCode == RESULT_OK && data != null) {
                    handlePickedUri(data.data, 3)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Asks the current page to restore its layout. A true result means normal back handling, and
     * false keeps the picker open with its title reset. Before initViews has run there is no
     * pager, so back simply finishes.
     */
    override fun onBackPressed() {
        if (pagerAdapter != null && viewPager != null) {
            val current = pagerAdapter!!.getItem(viewPager!!.currentItem) as PhotoSelectorFragment
            if (current.restoreLayout()) {
                super.onBackPressed()
            } else {
                setTitle(StringRes.selectorTitle)
            }
        } else {
            finish()
        }
    }

    /**
     * Rejects selections below the minimum and fills missing URIs before choosing a mode. Type 1
     * gives mode 1 and type 2 gives mode 2. Auto gives mode 1 above 9 items and mode 3 otherwise,
     * so 10 items get mode 1 and 4 items get mode 3.
     */
    fun onCollageBtnClick(view: View) {
        if (busy) return
        val models = collectSelected()
        if (models.size < minImageCount) {
            AppUtils.showCenteredToast(this, getString(StringRes.minSelectMessage, minImageCount))
            return
        }
        for (m in models) {
            if (m.uri == null) {
                m.uri = toUri(m)
            }
        }
        if (view.id == IdRes.collageType1Btn) {
            startCollageActivity(models, 1)
        } else if (view.id == IdRes.collageAutoBtn) {
            if (models.size > 9) {
                startCollageActivity(models, 1)
            } else {
                startCollageActivity(models, 3)
            }
        } else if (view.id == IdRes.collageType2Btn) {
            startCollageActivity(models, 2)
        }
    }

    /**
     * The content view must be set before any findViewById. The permission check then runs
     * initViews at once or after the grant.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activitySelector)
        screenWidth = BaseApp.getScreenWidthOf(this)

        setSupportActionBar(findViewById<Toolbar>(IdRes.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        decodeOptions = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.RGB_565
        }

        checkPermissionThenInit()
        initMediaLoader()
    }

    override fun onDestroy() {
        if (mediaLoader != null) {
            mediaLoader!!.destroy()
            mediaLoader = null
        }
        super.onDestroy()
    }

    /**
     * Returns true for every item, so no menu item reaches the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed()
        return true
    }

    /**
     * Ignores the request code and results and re-checks the permission directly.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (PermissionUtils.hasStoragePermission(this)) {
            checkPermissionThenInit()
        }
    }

    /**
     * Returning from any launched activity or chooser lands here. Clearing busy re-enables
     * selecting, chip removal and both confirm paths.
     */
    override fun onResume() {
        super.onResume()
        hideProgress()
        busy = false
    }

    /**
     * Reached from the confirm button. In single mode it takes the first collected item and clears
     * all page selections. In multi mode it enforces the minimum and fills URIs. A video action
     * that includes a photo (mediaType 0) is delivered at once. Any item with its selected flag
     * set sends the whole list through deliverAllSelected; otherwise the list is finished
     * directly.
     */
    override fun onSelectionChanged() {
        if (busy) return

        val models = collectSelected()
        var hasPhoto = false
        var needMoreInfo = false

        val finalList = ArrayList<ImageModel>()

        if (isSingleImageMode) {
            val only = models[0]
            if (only.uri == null) only.uri = toUri(only)
            needMoreInfo = only.selected
            finalList.add(only)
            refreshFragments()
        } else {
            if (models.size < minImageCount) {
                AppUtils.showCenteredToast(this, getString(StringRes.minSelectMessage, minImageCount))
                return
            }
            for (m in models) {
                if (m.uri == null) m.uri = toUri(m)
                if (m.mediaType == 0) hasPhoto = true
                if (m.selected) needMoreInfo = true
                finalList.add(m)
            }
            if (hasPhoto && action == "ACTION_PICK_VIDEO") {
                showProgress()
                deliverSelection(finalList)
                return
            }
        }
        // busy is set before the overridable hook, so a subclass doing extra work blocks further
        // input until onResume.
        if (needMoreInfo) {
            busy = true
            showProgress()
            deliverAllSelected(finalList)
            return
        }
        finishWithImages(finalList)
    }

    /**
     * Gatekeeper the fragments call before selecting an item. It refuses while busy or when no
     * strip exists. With max 15, a count of 14 adds a chip and shows "15 / 15", while a count of
     * 15 shows the max toast and returns false.
     */
    @SuppressLint("SetTextI18n")
    override fun canSelect(imageModel: ImageModel, myCacheImageLoader: CacheImageLoader): Boolean {
        if (busy) return false
        val scroll = scrollView ?: return false
        val count = countSelected()

        return if (count < maxImageCount) {
            // The chip's tag holds its model so the remove listener can find which item to
            // deselect.
            val chip = LayoutInflater.from(this).inflate(LayoutRes.selectedFooterItem, null)
            chip.tag = imageModel

            val removeBtn = chip.findViewById<ImageView>(IdRes.removeIv)
            removeBtn.setOnClickListener(itemRemoveListener)

            val thumb = chip.findViewById<ImageView>(IdRes.footerIv)
            thumb.scaleType = ImageView.ScaleType.CENTER_CROP
            // Thumbnail is a square 70% of the strip height.
            val h = (scroll.height * 0.7).toInt()
            thumb.layoutParams.apply {
                width = h
                height = h
            }.let { thumb.layoutParams = it }

            // Video items (mediaType 1) load with the id only and show the play overlay. Other
            // items also pass their width.
            val playOverlay = chip.findViewById<ImageView>(IdRes.videoIv)
            if (imageModel.mediaType == 1) {
                myCacheImageLoader.loadImage(imageModel.id.toString(), arrayOf(1, imageModel.id), thumb)
                playOverlay.visibility = View.VISIBLE
            } else {
                myCacheImageLoader.loadImage(imageModel.id.toString(), arrayOf(0, imageModel.id, imageModel.getWidth()), thumb)
                playOverlay.visibility = View.GONE
            }

            thumbContainer!!.addView(chip)
            // After the chip is laid out, the strip scrolls so the newest chip clears the confirm
            // button. With screen 1080, itemWidth 90 and strip width 1200, 1200 > 990, so it
            // scrolls to 210. The chip is then placed at the strip's end and animated back to its
            // laid-out position.
            thumbContainer!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    thumbContainer!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val total = thumbContainer!!.width
                    if (total > screenWidth - itemWidth) {
                        scrollView!!.scrollTo(total - screenWidth + itemWidth, 0)
                    }
                    chip.x = total.toFloat()
                    chip.animate().translationX(0f).translationY(0f)
                }
            })

            // count was taken before this item, so the counter adds one for the item being
            // accepted.
            val newCount = count + 1
            confirmButton?.text = "$newCount / $maxImageCount"
            true
        } else {
            AppUtils.showCenteredToast(this, getString(StringRes.maxSelectMessage, maxImageCount))
            false
        }
    }

    /**
     * Overridable hook for selections with a set selected flag. The base version just finishes
     * with them.
     */
    protected open fun deliverAllSelected(imageModels: List<ImageModel>) {
        finishWithImages(imageModels)
    }

    /**
     * An empty list does nothing and leaves busy unchanged. Otherwise, on the UI thread, it either
     * starts the forward class with the same extras (result as 101) or returns RESULT_OK and
     * finishes. The list must be an ArrayList for the cast.
     */
    protected fun finishWithImages(imageModels: List<ImageModel>) {
        if (imageModels.size > 0) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    busy = true
                    showProgress()
                    val data = Intent().apply {
                        putParcelableArrayListExtra("INTENT_IMAGE_MODELS", imageModels as ArrayList<out Parcelable?>)
                    }
                    if (forwardActivity != null) {
                        data.setClass(this@MultiPhotoVideoSelectorActivity, forwardActivity!!)
                        startActivityForResult(data, 101)
                    } else {
                        setResult(RESULT_OK, data)
                        finish()
                    }
                }
            })
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Holds the activity weakly so a pending copy neither keeps a destroyed activity alive nor
     * calls into it afterwards.
     */
    class PhotoUriTask(
        owner: MultiPhotoVideoSelectorActivity,
        private val pickerKind: Int
    ) : AsyncTask<Uri, Void, Uri>() {

        private val ref: WeakReference<MultiPhotoVideoSelectorActivity> = WeakReference(owner)

        /**
         * Returns null when no URI was given or the URI is already accessible. handlePickedUri
         * then ignores the null.
         */
        override fun doInBackground(vararg uris: Uri?): Uri? {
            return if (uris.isNotEmpty() && !MediaPickerUtils.isAccessible(uris[0]))
                MediaPickerUtils.toCachedUri(uris[0], pickerKind)
            else null
        }

        override fun onPostExecute(result: Uri?) {
            val owner = ref.get() ?: return
            owner.hideProgress()
            owner.handlePickedUri(result, pickerKind)
        }
    }

    /**
     * Each chip's remove button sits directly in the tagged chip view. The model is deselected on
     * all three pages whatever the action, the counter shows the count after deselection, and the
     * chip slides up by its own height before it is removed.
     */
    private val itemRemoveListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v == null || busy) return
            val parent = v.parent as View?
            if (parent?.tag == null) return
            val model = parent.tag as ImageModel

            // de-select in all fragments
            val videoFrag = pagerAdapter!!.getItem(0) as PhotoSelectorFragment
            val photoFrag = pagerAdapter!!.getItem(1) as PhotoSelectorFragment
            val gifFrag = pagerAdapter!!.getItem(2) as PhotoSelectorFragment

            videoFrag.deselectImage(model)
            photoFrag.deselectImage(model)
            gifFrag.deselectImage(model)

            val remaining = countSelected()
            parent.animate()
                .translationY(-parent.height.toFloat())
                .withEndAction(object : Runnable {
                    override fun run() {
                        thumbContainer?.removeView(parent)
                    }
                })

            confirmButton?.text = "$remaining / $maxImageCount"
        }
    }
}
