package gallery.query

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore.Images.Media
import android.provider.MediaStore.MediaColumns as Columns
import android.provider.MediaStore.Video
import com.app.lib.gallery.R
import gallery.model.MediaItem
import java.io.File
import java.util.Collections

/**
 * Lists the JPEG photos and MP4 videos in the app's DCIM folder, newest first.
 */
object MediaQuery {
    /**
     * Retrieve a list of image items using the Android MediaStore API.
     *
     * @return List&lt;MediaItem> containing image items.
     */
    fun queryImages(context: Context): MutableList<MediaItem> {
        //Get the string with the name of the parent folder of images.
        val name = context.getString(R.string.root_folder)

        //String with the path of the subfolder that represents this app. It is used to query the
        // MediaStore to search only in the images folder.
        val pathString = "'" + Environment.DIRECTORY_DCIM + File.separator + name + "/'"

        //Content resolver used to query the MediaStore.
        val resolver: ContentResolver = context.getContentResolver()

        //Variable to store the query task 'where' parameter.
        var selection: String? = null

        //Variable to store the projection of the query
        val projection: Array<String>

        //Uri pointing to the MediaStore
        val uri: Uri = Media.EXTERNAL_CONTENT_URI


        //Check the SDK version: from SDK 29 the query filters by 'relative_path', below it
        // filters by bucket name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //PathString to use as selection.
            selection = Columns.RELATIVE_PATH + "=" + pathString
            //Columns to retrieve from the MediaStore query.
            projection = arrayOf<String>(
                    Columns._ID,
                    Columns.DATE_MODIFIED,
                    Columns.MIME_TYPE
            )
        } else {
            //Columns to retrieve from the MediaStore query.
            projection = arrayOf<String>(
                    Columns._ID,
                    Columns.DATE_MODIFIED,
                    Columns.MIME_TYPE,
                    Columns.BUCKET_DISPLAY_NAME //Used to get the images from the subfolder.
            )
        }

        //Perform the query.
        val cursor: Cursor? = resolver.query(
                uri,  //Uri representing the MediaStore.
                projection,  //Columns to retrieve from the query.
                selection,  //Where parameter.
                null,  //Where parameter arguments.
                "date_modified DESC" //Order by the query.
        )

        //Variable to store the media items founded.
        val results = ArrayList<MediaItem>()

        //Iterate on the query results.
        if ((cursor != null)) {
            // An empty cursor fails moveToFirst, so the result is an empty list.
            if (cursor.moveToFirst()) {
                //Save the index of columns.
                val idIndex: Int = cursor.getColumnIndex(Columns._ID)
                // Every column read here is in both projections, except the bucket column on API
                // 29 and above.
                val mimeTypeIndex: Int = cursor.getColumnIndex(Columns.MIME_TYPE)
                val dateIndex: Int = cursor.getColumnIndex(Columns.DATE_MODIFIED)
                // On API 29 and above this column is not projected, so the index is -1. It is only
                // read below API 29, because the SDK test before it short-circuits.
                val bucketIndex = cursor.getColumnIndex(Columns.BUCKET_DISPLAY_NAME)

                //Iterate all the query results.
                while (true) {
                    //Save an item if...
                    //1- The item is a JPEG file AND ...
                    //2- The API is 29 or higher OR ...
                    //2- The bucket is the images subfolder of the application.
                    val itemId: Long = cursor.getLong(idIndex)
                    // Rows whose MIME type is null are skipped.
                    val mimeType: String? = cursor.getString(mimeTypeIndex)
                    // This is a substring test, so "jpeg" or "image" would pass as well as
                    // "image/jpeg". On API 29 and above the query already kept only rows whose
                    // RELATIVE_PATH is exactly DCIM/<name>/, which leaves out deeper subfolders.
                    // Below 29 the folder name alone is compared, whatever its parent.
                    if ((mimeType != null) &&  //Mime type is jpeg
                            "image/jpeg".contains(mimeType) &&  //API >= 29 or correct subfolder.
                            ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ||
                                    (name == cursor.getString(bucketIndex)))) {
                        //Save the item Uri. This will allow to the ImageLoader to load the images.
                        val contentUri: Uri = Uri.withAppendedPath(
                                Media.EXTERNAL_CONTENT_URI, itemId.toString()
                        )

                        //Create the MediaItem object.
                        val item: MediaItem = MediaItem()
                        item.uri = contentUri
                        item.mimeType = mimeType
                        // The rows already arrive newest first, because of the date_modified DESC
                        // order.
                        item.dateModified = cursor.getString(dateIndex)

                        //Add the item to the list.
                        results.add(item)
                    }

                    //Break the while loop if there is no more values.
                    if (!cursor.moveToNext()) {
                        break
                    }
                }
            }
            // The cursor is closed once the rows have been walked, including when there were none.
            cursor.close()
        }

        //Return the result list
        return results
    }

    /**
     * Retrieve a list of video items using the Android MediaStore API.
     *
     * @param context context to query.
     *
     * @return List&lt;MediaItem> containing video items.
     */
    fun queryVideos(context: Context): MutableList<MediaItem> {
        //Get the string with the name of the parent folder of the media.
        val name: String = context.getString(R.string.root_folder)

        //String with the path of the subfolder that represents this app. It is used to query the
        // MediaStore to search only in this folder.
        val pathString = "'" + Environment.DIRECTORY_DCIM + File.separator + name + "/'"

        //Content resolver used to query the MediaStore.
        val resolver: ContentResolver = context.getContentResolver()

        //Variable to store the query task 'where' parameter.
        var selection: String? = null

        //Variable to store the projection of the query
        val projection: Array<String>

        //Uri pointing to the MediaStore
        val uri: Uri = Video.Media.EXTERNAL_CONTENT_URI


        //Check the SDK version: from SDK 29 the query filters by 'relative_path', below it
        // filters by bucket name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //PathString to use as selection.
            selection = Columns.RELATIVE_PATH + "=" + pathString
            //Columns to retrieve from the MediaStore query.
            projection = arrayOf<String>(
                    Columns._ID,
                    Columns.DATE_MODIFIED,
                    Columns.MIME_TYPE
            )
        } else {
            //Columns to retrieve from the MediaStore query.
            projection = arrayOf<String>(
                    Columns._ID,
                    Columns.DATE_MODIFIED,
                    Columns.MIME_TYPE,
                    Columns.BUCKET_DISPLAY_NAME //Used to get the videos from the subfolder.
            )
        }

        //Perform the query.
        val cursor: Cursor? = resolver.query(
                uri,  //Uri representing the MediaStore.
                projection,  //Columns to retrieve from the query.
                selection,  //Where parameter.
                null,  //Where parameter arguments.
                "date_modified DESC" //Order by the query.
        )

        //Variable to store the media items founded.
        val results = ArrayList<MediaItem>()

        //Iterate on the query results.
        if ((cursor != null)) {
            // An empty cursor gives an empty list.
            if (cursor.moveToFirst()) {
                //Save the index of columns.
                val idIndex: Int = cursor.getColumnIndex(Columns._ID)
                val mimeTypeIndex: Int = cursor.getColumnIndex(Columns.MIME_TYPE)
                val dateIndex: Int = cursor.getColumnIndex(Columns.DATE_MODIFIED)
                // This is -1 on API 29 and above and is read only below that, as in queryImages.
                val bucketIndex: Int = cursor.getColumnIndex(Columns.BUCKET_DISPLAY_NAME)

                //Iterate all the query results.
                while (true) {
                    //Save an item if...
                    //1- The item is a MP4 file AND ...
                    //2- The API is 29 or higher OR ...
                    //2- The bucket is the subfolder of the application.
                    val itemId: Long = cursor.getLong(idIndex)
                    val mimeType: String? = cursor.getString(mimeTypeIndex)
                    // This is a substring test, so "mp4" or "video" would also pass. The folder
                    // rules are the same as in queryImages.
                    if ((mimeType != null) &&  //Mime type is mp4
                            "video/mp4".contains(mimeType) &&  //API >= 29 or correct subfolder.
                            ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ||
                                    (name == cursor.getString(bucketIndex)))) {
                        //Save the item Uri. This will allow to the ImageLoader to load the images.
                        val contentUri: Uri = Uri.withAppendedPath(
                                Video.Media.EXTERNAL_CONTENT_URI, itemId.toString()
                        )

                        //Create the MediaItem object.
                        val item: MediaItem = MediaItem()
                        item.uri = contentUri
                        item.mimeType = mimeType
                        item.dateModified = cursor.getString(dateIndex)

                        //Add the item to the list.
                        results.add(item)
                    }

                    //Break the while loop if there is no more values.
                    if (!cursor.moveToNext()) {
                        break
                    }
                }
            }
            cursor.close()
        }

        //Return the result list
        return results
    }

    /**
     * Sorts in place, so the list must be mutable. A null list is ignored.
     */
    fun sortByDate(list: List<Any>?) {
        if (list != null) {
            // Collections.sort is stable, so entries that compare as 0, such as ad entries, keep
            // their relative order.
            Collections.sort(list, DateComparator)
        }
    }

    /**
     * Comparator to sort media items by modification date in descending order.
     */
    private object DateComparator : Comparator<Any?> {
        /**
         * Anything that is not a pair of MediaItems with non-null dates compares as equal.
         */
        override fun compare(o1: Any?, o2: Any?): Int {
            if (o1 is MediaItem && o2 is MediaItem) {
                if (o1.dateModified != null) {
                    if (o2.dateModified != null) {
                        // The arguments are swapped to put the newest first. This is text order,
                        // which matches numeric order when both values have the same number of
                        // digits, e.g. "1700000100" sorts before "1700000000".
                        return o2.dateModified!!.compareTo(o1.dateModified!!)
                    }
                }
            }
            return 0
        }
    }
}
