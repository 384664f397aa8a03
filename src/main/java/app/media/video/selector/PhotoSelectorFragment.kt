/*
 * Shows the device's photos grouped into albums and lets the user pick from them. onCreate builds
 * the image loader, the lists, the adapter and the placeholder; onCreateView creates a
 * RecyclerView and starts loader 0, and onLoadFinished turns that loader's cursor into ImageFolder
 * entries in albums. The view starts as a linear album list. Tapping an album saves the scroll
 * position and switches to the grid layout, and restoreLayout switches back. Tapping an image
 * either opens a preview dialog or goes through selectImage, which adds the image to
 * selectedImages. The lifecycle callbacks pause, flush and close the shared image loader.
 */
package app.media.video.selector

import android.app.Dialog
import android.content.DialogInterface
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseApp
import app.imageloader.CacheImageLoader
import app.imageloader.ImageLoader
import app.imageloader.cache.CacheUtils
import app.imageloader.cache.ImageCacheParams
import app.log.AppLog
import app.media.model.ImageFolder
import app.media.model.ImageModel
import app.mediaselector.BorderIds
import app.mediaselector.IdRes
import app.mediaselector.LayoutRes
import app.mediaselector.ThumbIds
import app.util.BitmapIO
import app.util.BitmapProcessor
import app.util.ContentUtils
import media.picker.grid.MediaGridAdapter

open class PhotoSelectorFragment : Fragment(), LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set by the host. onItemClick skips selection while this is null, and selectImage's
     * non-multiSelect path requires it to be non-null.
     */
    var selectionCallback: SelectionCallback? = null
    protected var recyclerView: RecyclerView? = null

    protected var adapter: MediaGridAdapter? = null

    /**
     * The linear manager shows the album list and the grid manager shows one album's contents.
     * onDestroyView nulls both managers, and onCreateView recreates each one that is missing.
     */
    protected var linearLayoutManager: LinearLayoutManager? = null

    protected var gridLayoutManager: GridLayoutManager? = null
    protected var imageLoader: CacheImageLoader? = null

    // Albums (=Folders) in Image Storage
    protected var albums: MutableList<ImageFolder>? = null
    /**
     * Picks in the order they were made. The same ImageModel can appear more than once, and its
     * orderIndex counts those additions.
     */
    var selectedImages: MutableList<ImageModel>? = null
    /**
     * Drawable from ThumbIds.thumbEnd. It is also the adapter's selectedBackground, and
     * selectImage sets it as the background of the tile it numbers.
     */
    protected var placeholder: Drawable? = null

    private var multiSelect: Boolean = false
    /**
     * First visible album row at the moment an album was opened; restoreLayout scrolls back to it.
     */
    private var savedScrollPosition: Int = 0

    protected val itemClickListener =
        View.OnClickListener { v: View -> onItemClick(v) }

    /**
     * A new RecyclerView is built in code each time the view is created, and it always starts with
     * the linear album list.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        recyclerView = RecyclerView(requireActivity())
        if (linearLayoutManager == null)
            linearLayoutManager = LinearLayoutManager(activity)
        if (gridLayoutManager == null)
            gridLayoutManager = GridLayoutManager(activity, getSpanCount())
        recyclerView?.layoutManager = linearLayoutManager
        recyclerView?.adapter = adapter
        // While the list is settling after a fling, image loading pauses unless
        // CacheUtils.skipPauseOnFling returns true; every other scroll state resumes loading.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (!CacheUtils.skipPauseOnFling())
                        imageLoader?.setPauseWork(true)
                } else
                    imageLoader?.setPauseWork(false)
            }
        })
        //Gallery
        LoaderManager.getInstance(this).initLoader(0, null, this)
        return recyclerView
    }

    /**
     * Releases the image loader and drops the data lists. With selectedImages set to null, both
     * selectImage and deselectImage return without doing anything.
     */
    override fun onDestroy() {
        AppLog.debugWithTag(FRAG_TAG,"onDestroy()")
        imageLoader?.close()
        imageLoader = null
        placeholder = null
        adapter = null
        albums = null
        selectedImages = null
        super.onDestroy()
    }

    /**
     * Clears albums but keeps the list object, so after the view is recreated onLoadFinished sees
     * an empty list and rebuilds the albums from the next cursor.
     */
    override fun onDestroyView() {
        AppLog.debugWithTag(FRAG_TAG,"onDestroyView()")
        recyclerView = null
        linearLayoutManager = null
        gridLayoutManager = null
        albums?.clear()
        super.onDestroyView()
    }

    /**
     * Work is unpaused first, then tasks are told to exit early, then the cache is flushed;
     * onResume turns the exit flag off again and rebinds every tile.
     */
    override fun onPause() {
        super.onPause()
        AppLog.debugWithTag(FRAG_TAG,"onPause()")
        imageLoader?.setPauseWork(false)
        imageLoader?.setExitTasksEarly(true)
        imageLoader?.flushCache()
    }

    override fun onResume() {
        super.onResume()
        AppLog.debugWithTag(FRAG_TAG,"onResume()")
        imageLoader?.setExitTasksEarly(false)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Does nothing once selectedImages is null. In multiSelect mode the model is appended and the
     * callback is notified, with no check and no numbering. Otherwise canSelect gates the pick,
     * orderIndex rises by one, and the tile shows that number. Example: a model at 0 becomes 1,
     * shows "1" and is added; a second tap gives 2 and a second list entry.
     */
    protected fun selectImage(imageModel: ImageModel, v: View?) {
        if (selectedImages == null)
            return
        if (multiSelect) {
            selectedImages?.add(imageModel)
            selectionCallback?.onSelectionChanged()
        } else {
            if (imageLoader == null)
                return
            if (selectionCallback!!.canSelect(imageModel, imageLoader!!)) { // Check valid image
                imageModel.orderIndex++
                imageModel.setDateModified(System.currentTimeMillis())
                v?.let {
                    val number = v.findViewById<View>(IdRes.countTv) as TextView
                    if (!number.isShown())
                        number.visibility = View.VISIBLE
                    number.text = imageModel.orderIndex.toString()
                    v.background = placeholder
                }
                selectedImages?.add(imageModel)
            }
        }
    }

    /**
     * Reverses one selectImage: it decrements orderIndex, removes one occurrence from the list,
     * and updates only visible children whose tag has the same id. Example: a count of 2 drops to
     * 1 and the badge shows 1; a count of 1 drops to 0, which hides the badge and clears the
     * background. It requires recyclerView to be non-null.
     */
    fun deselectImage(imageModel: ImageModel) {
        if (selectedImages != null && selectedImages!!.contains(imageModel)) {
            imageModel.orderIndex--
            selectedImages?.remove(imageModel)
            val picked = imageModel.orderIndex
            val recyclerView = recyclerView!!
            val childCount = recyclerView.childCount
            for (i in 0 until childCount) {
                val childAt = recyclerView.getChildAt(i) ?: continue
                if (childAt.tag !is ImageModel)
                    continue
                if ((childAt.tag as ImageModel).id != imageModel.id)
                    continue
                val countTv = childAt.findViewById<View>(IdRes.countTv) as TextView
                if (picked == 0) {
                    countTv.visibility = View.GONE
                    childAt.background = null
                } else
                    countTv.text = picked.toString()
            }
        }
    }

    /**
     * Wraps external URIs as models and passes each one to selectImage with no view. The id is the
     * URI's hashCode, so equal URIs get equal ids. Types 1 and 3 map to mediaType 0, type 2 maps
     * to 1, and type 3 also marks the model selected; any other value leaves mediaType unchanged.
     */
    fun addImageUris(mediaType: Int, vararg imageURIs: Uri) {
        for (imageUri in imageURIs) {
            val imageModel = ImageModel()
            imageModel.id = imageUri.hashCode().toLong()
            imageModel.uri = imageUri
            when(mediaType) {
                1 -> imageModel.mediaType = 0
                2 -> imageModel.mediaType = 1
                3 -> {
                    imageModel.selected = true
                    imageModel.mediaType = 0
                }
            }

            selectImage(imageModel, null)
        }
    }

    /**
     * Hook run on every cursor row before the image is added to its album; the default does
     * nothing.
     */
    protected open fun prepareImage(imageModel: ImageModel) {}

    /**
     * Number of grid columns. onCreate also divides the screen width by it to get the item width
     * passed to the adapter.
     */
    protected open fun getSpanCount() = 4

    /**
     * Returns true without changing anything when the view or the adapter is missing. Otherwise it
     * switches back to the linear list and returns syncSelection's result, scrolling to
     * savedScrollPosition only when that result is false.
     */
    fun restoreLayout(): Boolean {
        var found = true
        if(recyclerView == null || adapter == null)
            return found

        recyclerView?.layoutManager = linearLayoutManager
        found = adapter?.syncSelection() == true
        if (!found)
            linearLayoutManager?.scrollToPosition(savedScrollPosition)

        return found
    }

    /**
     * orderIndex is reset to 0 on each model before the list is cleared, so a later pick of the
     * same model is numbered from 1 again.
     */
    fun clearSelection() {
        for (image in selectedImages!!)
            image.orderIndex = 0
        selectedImages?.clear()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Subclasses may supply their own adapter. itemWidth is the screen width divided by the span
     * count, for example 1080 px over 4 columns gives 270 px.
     */
    protected open fun createAdapter(itemWidth: Int): MediaGridAdapter {
        return MediaGridAdapter(
           imageLoader, activity, itemClickListener, albums, itemWidth, false
        )
    }

    /**
     * Shows a centred toast only when albums is empty, and refreshes the adapter in either case.
     */
    fun showEmptyHint() {
        if (albums!!.size == 0) {
            val toast = Toast.makeText(activity, "No photos found in your device", Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * A selectedPosition of -1 means the album list is showing. A folder tap then saves the first
     * visible row, switches to the grid, stores the folder's index in the adapter and sets the
     * activity title to the bucket name. An image tag opens the preview when the tapped view is
     * previewBtn; any other image tap selects only while selectionCallback is set.
     */
    protected open fun onItemClick(v: View) {
        if (v.tag == null)
            return
        val index = adapter?.selectedPosition
        if (index != null && index == -1) {
            if (v.tag is ImageFolder) {
                val imgFolder = v.tag as ImageFolder
                val lm = recyclerView?.layoutManager
                if (lm is LinearLayoutManager) {
                    savedScrollPosition = lm.findFirstVisibleItemPosition()
                }

                recyclerView?.layoutManager = gridLayoutManager
                val selectedIndex = albums!!.indexOf(imgFolder)
                adapter?.selectedPosition = selectedIndex
                adapter?.notifyDataSetChanged()
                val ac = requireActivity()
                ac.title = imgFolder.bucketName
                return
            }
        }
        if (v.tag is ImageModel)
            if (v.id == IdRes.previewBtn)
                showPreview(v.tag as ImageModel)
            else
                if (selectionCallback != null)
                selectImage(v.tag as ImageModel, v)
    }

    /**
     * Rebuilds a content URI from the model id and reads the image's pixel size; if either side is
     * 0 it returns before any dialog is created.
     */
    protected open fun showPreview(imageModel: ImageModel) {
        val activity = requireActivity()
        val width = BaseApp.getScreenWidth(activity)
        val height = BaseApp.getScreenHeight(activity)
        val imageUri = ContentUtils.getContentUri(imageModel.id, false)
        AppLog.debugWithTag(FRAG_TAG,"showPreview() imageUri:$imageUri")
        val displayName = ContentUtils.getDisplayName(imageUri)
        val imageSize = BitmapIO.getImageSize(imageUri)
        val imgWidth = imageSize.x
        val imgHeight = imageSize.y
        if (imgWidth == 0 || imgHeight == 0)
            return

        val layout = layoutInflater.inflate(LayoutRes.previewLayout, null) as View
        val image = layout.findViewById<View>(IdRes.photoIv) as ImageView
        val title = layout.findViewById<View>(IdRes.titleTv) as TextView
        if (displayName == null)
            title.visibility = View.GONE
        else {
            title.text = displayName
            val layoutParams = title.layoutParams
            layoutParams.width = (width * 0.80).toInt()
            title.layoutParams = layoutParams
        }

        val layoutParams = image.layoutParams
        layoutParams.width = (width * 0.80).toInt()

        // Fits the image to 80% of the screen width, keeping its aspect ratio, and caps the height
        // at 75% of the screen height. Example: on a 1000x2000 screen, a 400x800 image gets width
        // 800 and height 1600, which exceeds 1500, so the height becomes 1500.
        if ((1.0f * layoutParams.width * imgHeight / imgWidth) > (height * 0.75))
            layoutParams.height = (height * 0.75).toFloat().toInt()
        else
            layoutParams.height = (1.0f * layoutParams.width * imgHeight / imgWidth).toInt()

        image.layoutParams = layoutParams
        val dialog = Dialog(activity)
        dialog.setContentView(layout)
        dialog.setCanceledOnTouchOutside(true)

        // Both an outside touch and a tap on the image end in cancel, which passes the ImageView's
        // background to BitmapProcessor.recycleDrawable.
        dialog.setOnCancelListener(PreviewCancelListener(image))
        image.setOnClickListener(PreviewClickListener(dialog))

        ImageLoader.load(context, imageUri, image, null, width, height, 0)

        dialog.show()
    }

    /**
     * Selects every external MediaStore image that is not a GIF, newest modification first,
     * reading its id, bucket name, bucket id and orientation.
     */
    override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
        AppLog.debugWithTag(FRAG_TAG,"onCreateLoader()")
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.ORIENTATION)
        val selection = MediaStore.Images.Media.MIME_TYPE + " != ?"
        val selectionArgs = arrayOf<String>("image/gif")
        val sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC"
        return CursorLoader(
            requireActivity(), uri, projection, selection, selectionArgs, sortOrder
        )
    }

    /**
     * Runs only while albums is empty and the cursor has rows, so later cursors are ignored until
     * onDestroyView or onLoaderReset clears the list. Rows are grouped by bucket id, and an
     * ImageFolder is created the first time an id appears.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, c: Cursor?) {
        AppLog.debugWithTag(FRAG_TAG,"onLoadFinished()")
        if (albums == null)
            return
        if (albums!!.size == 0 && c != null && c.count > 0) {
            if (c.moveToFirst()) {
                val bucketNameColumn = c.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                val bucketColumn = c.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)
                val indexColumn = c.getColumnIndex(MediaStore.Images.Media._ID)
                val orientationColumnIndex =
                    c.getColumnIndex(MediaStore.Images.Media.ORIENTATION)
                do {
                    val bucketId = c.getInt(bucketColumn)
                    var album = findAlbum(albums!!, bucketId)
                    if (album == null) {
                        album = ImageFolder()
                        album.setBucketId(bucketId)
                        album.bucketName = c.getString(bucketNameColumn)
                        albums?.add(album)
                    }
                    val image = ImageModel()
                    image.setBucketId(bucketId.toLong())
                    image.id = c.getLong(indexColumn)
                    image.setWidth(c.getInt(orientationColumnIndex))
                    image.mediaType = 0

                    prepareImage(image)
                    album.addImage(image)
                } while (c.moveToNext())
            }
            // Sorts by ImageFolder's own natural ordering, which MutableList.sort requires.
            albums?.sort()
            showEmptyHint()
        }
    }

    /**
     * Clears albums so that the next onLoadFinished rebuilds them.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        AppLog.debugWithTag(FRAG_TAG,"onLoaderReset()")
        albums?.clear()
    }

    /**
     * CacheUtils.prepare runs before super.onCreate. The image loader's thumbnail size comes from
     * BorderIds.borderWidth, and it decodes bitmaps as RGB_565 to use less memory per pixel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        CacheUtils.prepare()
        super.onCreate(savedInstanceState)
        val spanCount = getSpanCount()
        gridLayoutManager = GridLayoutManager(activity, spanCount)
        linearLayoutManager = LinearLayoutManager(activity)

        val activity = requireActivity()

        val thumbWidth = resources.getDimensionPixelSize(BorderIds.borderWidth)
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.RGB_565

        // Image Cache
        val cacheParams = ImageCacheParams.Builder(activity, "myimageloader")
        cacheParams.setMemCacheSizePercent(0.25f) // Set memory cache to 25% of mem class
        cacheParams.diskCacheEnabled = false

        // Create new image loader for fragment
        imageLoader = CacheImageLoader(activity.applicationContext, thumbWidth, options)
        imageLoader?.setLoadingImage(ThumbIds.thumbStart)
        imageLoader?.initialize(activity.supportFragmentManager, cacheParams)

        // Each list is created only when it is null, so lists that already exist on this instance
        // are kept.
        if (albums == null)
            albums = ArrayList()
        if (selectedImages == null)
            selectedImages = ArrayList()
        adapter = createAdapter(BaseApp.getScreenWidth(activity) / spanCount)
        val quickTypeface =
            Typeface.createFromAsset(activity.assets, "fonts/NoticiaText-Regular.ttf")
        adapter?.setTypeface(quickTypeface)
        placeholder = resources.getDrawable(ThumbIds.thumbEnd)
        adapter?.selectedBackground = placeholder
        // multiSelect is false only when arguments exist and EXTRA_ACTION is explicitly false;
        // missing arguments or a missing key mean true.
        val arguments = arguments
        multiSelect = arguments == null || arguments.getBoolean(
            "EXTRA_ACTION", true)
    }

    private class PreviewCancelListener(private val photoIv: ImageView) :
        DialogInterface.OnCancelListener {
        override fun onCancel(di: DialogInterface) {
            AppLog.debugWithTag(FRAG_TAG,"releaseDrawable.")
            BitmapProcessor.recycleDrawable(photoIv.background)
        }
    }

    /**
     * Tapping the preview image cancels the dialog, so it goes through PreviewCancelListener just
     * as an outside touch does.
     */
    private class PreviewClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog.cancel()
        }
    }

    /**
     * canSelect gates each pick in the non-multiSelect path and receives the fragment's image
     * loader; onSelectionChanged runs after each multiSelect addition.
     */
    interface SelectionCallback {
        fun onSelectionChanged()

        fun canSelect(imageModel: ImageModel, imageLoader: CacheImageLoader): Boolean
    }

    companion object {

        private const val FRAG_TAG = "MultiPhotoSelectorFragment"

        /**
         * Linear scan that returns the first folder with a matching bucket id, or null;
         * onLoadFinished calls it once per cursor row.
         */
        fun findAlbum(albumModels: List<ImageFolder>, bucketId: Int): ImageFolder? {
            for (a in albumModels)
                if (bucketId == a.getBucketId())
                    return a
            return null
        }
    }
}
