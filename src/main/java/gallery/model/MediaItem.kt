package gallery.model

import android.net.Uri

/**
 *  MediaItem Class to store some media information.
 */
class MediaItem {
    var uri: Uri? = null
    var mimeType: String? = null
    /**
     * Held as the cursor's text form of seconds since the epoch, and sortByDate compares it as
     * text.
     */
    var dateModified: String? = null
}
