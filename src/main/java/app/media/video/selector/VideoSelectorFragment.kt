/*
 * Specialises PhotoSelectorFragment for videos. A cursor loader queries external video media
 * newest first, and onLoadFinished groups the rows into bucket folders ordered by item count.
 * showPreview plays a chosen video in a dialog. albums, findAlbum, showEmptyHint, the image loader
 * and the click listener come from the parent, and the grid adapter built here is handed the same
 * albums list.
 */
package app.media.video.selector

import android.app.Dialog
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.base2.BaseApp
import app.log.AppLog
import app.util.ContentUtils
import app.util.PathUtils
import app.mediaselector.IdRes
import app.mediaselector.LayoutRes
import media.picker.grid.MediaGridAdapter
import media.picker.grid.VideoGridAdapter
import app.media.model.ImageFolder
import app.media.model.ImageModel

class VideoSelectorFragment : PhotoSelectorFragment() {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // Only id, bucket id, bucket name and duration are fetched, and the column lookups in
        // onLoadFinished rely on these names.
        val projection = arrayOf(
            MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION
        )

        // Rows are appended in cursor order, so each folder lists its most recently modified
        // videos first.
        return CursorLoader(requireActivity(), uri, projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC")
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        AppLog.debugWithTag(TAG, "onLoadFinished()")
        val albumList = albums
        // Albums are only built on the first load
        if (albumList != null && albumList.size == 0) {
            // moveToFirst returns false on an empty cursor. No folders are added then, but the
            // list is still sorted and the empty hint is still shown.
            if (data != null && data.moveToFirst()) {
                val displayNameColumn = data.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
                val bucketIdColumn = data.getColumnIndex(MediaStore.Video.Media.BUCKET_ID)
                val idColumn = data.getColumnIndex(MediaStore.Video.Media._ID)
                val durationColumn = data.getColumnIndex(MediaStore.Video.Media.DURATION)

                do {
                    val bucketId = data.getInt(bucketIdColumn)
                    // Rows are grouped by bucket id. The first row seen for a bucket creates its
                    // folder and supplies its display name.
                    var imageFolderList = findAlbum(albumList, bucketId)
                    if (imageFolderList == null) {
                        imageFolderList = ImageFolder()
                        imageFolderList.setBucketId(bucketId)
                        imageFolderList.bucketName = data.getString(displayNameColumn)
                        albumList.add(imageFolderList)
                    }
                    val imageModel = ImageModel()
                    imageModel.setBucketId(bucketId.toLong())
                    val id = data.getLong(idColumn)
                    imageModel.id = id
                    // Type 1 marks video, matching the non-zero branch of
                    // MediaPickerUtils.toCachedUri that picks an mp4 extension.
                    imageModel.mediaType = 1
                    imageModel.setDuration(data.getInt(durationColumn))
                    imageFolderList.addImage(imageModel)
                } while (data.moveToNext())
            }
            // Uses ImageFolder's ordering, so folders holding more videos come first.
            albumList.sort()
        }

        // Runs on every load, including loads that leave the albums untouched.
        showEmptyHint()
    }

    override fun getSpanCount(): Int {
        return 3
    }


    override fun createAdapter(itemSize: Int): MediaGridAdapter {
        // Passes the albums list and the item size computed by the caller.
        return VideoGridAdapter(imageLoader, activity, itemClickListener, albums, itemSize)
    }

    override fun showPreview(imageModel: ImageModel) {
        val activity = requireActivity()
        val screenWidth = BaseApp.getScreenWidth(activity)
        val videoUri = ContentUtils.getContentUri(imageModel.id, true)
        val displayName = ContentUtils.getDisplayName(videoUri)
        var videoPath = PathUtils.convertToFileUri(videoUri)
        val contentView = layoutInflater.inflate(LayoutRes.videoPreview, null)
        val vv = contentView.findViewById<VideoView>(IdRes.playVv)
        val title = contentView.findViewById<TextView>(IdRes.titleTv)

        if (displayName == null) {
            title.visibility = View.GONE
        } else {
            title.text = displayName
            val titleLp = title.layoutParams
            // The title and the video are each sized to 80% of the screen width, so a 1080-pixel
            // screen gives 864 pixels.
            titleLp.width = (screenWidth * 0.8).toInt()
            title.layoutParams = titleLp
        }
        val lp = vv.layoutParams
        lp.width = (screenWidth * 0.8).toInt()
        vv.layoutParams = lp

        val notice = Dialog(activity)
        notice.setContentView(contentView)
        notice.setCanceledOnTouchOutside(true)
        // The dialog is shown before playback starts so the error listener has a dialog to
        // dismiss. Touching outside it also closes it.
        notice.show()

        // If the uri cannot be converted, the dialog opens without playing anything.
        if (videoPath != null) {
            vv.setOnErrorListener(VideoErrorListener(notice))
            vv.setVideoURI(videoPath)
            vv.start()
        }
    }

    companion object {
        private val TAG: String = "MultiVideoSelectorFragment"
    }
}
