/*
 * Shows one zoomable photo that fits the screen. onCreate turns the "BUNDLE_PATH" argument into a
 * Uri. Only when that argument is present does it build RGB_565 decode options and decode a
 * placeholder. onCreateView finds the ImageViewTouch and calls loadPhoto, which asks ImageLoader
 * for the image scaled to the screen size. The view's background drawable is recycled before each
 * load and again in onDestroyView.
 */
package gallery.preview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.base2.BaseApp
import app.log.AppLog
import app.util.BitmapProcessor
import com.app.lib.gallery.R
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase
import app.imageloader.ImageLoader

class PhotoFragment : Fragment() {
    private var photoView: ImageViewTouch? = null
    private var photoUri: Uri? = null
    private var decodeOptions: BitmapFactory.Options? = null
    private var placeholder: Bitmap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_photo, container, false)
        photoView = view.findViewById(R.id.image_view)
        loadPhoto()
        return view
    }

    override fun onDestroyView() {
        AppLog.debugWithTag("PhotoFragment", "onDestroyView()")
        if (photoView != null) {
            BitmapProcessor.recycleDrawable(photoView!!.getBackground())
        }
        // The background is recycled before super.onDestroyView, while photoView still refers to
        // the view being torn down.
        super.onDestroyView()
    }

    /**
     * photoView!! requires onCreateView to have run first; calling this before then or after the
     * view is gone throws when a path was given.
     */
    fun loadPhoto() {
        // With no path argument nothing is loaded and the image view stays empty.
        if (photoUri != null) {
            photoView!!.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN)
            BitmapProcessor.recycleDrawable(photoView!!.getBackground())
            val screenWidth: Int = BaseApp.getScreenWidth(requireActivity())
            val screenHeight: Int = BaseApp.getScreenHeight(requireActivity())
            ImageLoader.load(requireActivity().getApplication(), photoUri,
                    photoView, placeholder, screenWidth, screenHeight, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = requireArguments().getString("BUNDLE_PATH")
        // Bundle.getInt returns 0 when the key is absent, so a missing sample size becomes 0.
        val sampleSize = requireArguments().getInt("BUNDLE_IN_SAMPLE_SIZE")
        if (path != null) {
            photoUri = Uri.parse(path)

            decodeOptions = BitmapFactory.Options()
            decodeOptions!!.inPreferredConfig = Bitmap.Config.RGB_565
            decodeOptions!!.inSampleSize = sampleSize
            placeholder = BitmapFactory.decodeResource(resources, R.drawable.default_empty_photo)
        }
    }
}
