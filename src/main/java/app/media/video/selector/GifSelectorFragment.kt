/*
 * Restricts the photo picker to GIF images: it keeps the base fragment's album building but loads
 * only MediaStore rows whose MIME type is image/gif, marks each loaded image as selected, and uses
 * three grid columns.
 */
package app.media.video.selector

import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.log.AppLog
import app.media.model.ImageModel

class GifSelectorFragment : PhotoSelectorFragment()  {

    override fun prepareImage(imageModel: ImageModel) {
        imageModel.selected = true
    }

    /**
     * Uses the same projection and newest-first order as the base query; only the selection
     * operator changes from != to =.
     */
    override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
        AppLog.debugWithTag("MultiGifSelectorFragment","onCreateLoader()")
        return CursorLoader(
            requireActivity(),
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.ORIENTATION),
            MediaStore.Images.Media.MIME_TYPE + " = ?",
            arrayOf<String>("image/gif"),
            MediaStore.Images.Media.DATE_MODIFIED + " DESC"
        )
    }
    override fun getSpanCount() = 3

}
