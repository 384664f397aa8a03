/*
 * On any playback error, dismisses the held dialog and returns false, reporting the error as
 * unhandled.
 */
package app.media.video.selector

import android.app.Dialog
import android.media.MediaPlayer

internal class VideoErrorListener(private val dialog: Dialog) : MediaPlayer.OnErrorListener {

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        dialog.dismiss()
        return false
    }

}
