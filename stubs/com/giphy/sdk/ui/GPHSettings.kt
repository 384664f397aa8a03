// Stand-in for the Giphy UI SDK (a server-backed service, not served here): the picker settings
// the editor fills in; the stand-in dialog shows none of them.
package com.giphy.sdk.ui

import com.giphy.sdk.core.models.enums.RatingType
import com.giphy.sdk.ui.themes.GPHTheme

class GPHSettings {
    var theme: GPHTheme? = null
    var mediaTypeConfig: Array<GPHContentType> = emptyArray()
    var showConfirmationScreen = false
    var rating: RatingType? = null
}
