package com.android.view

import android.content.Context
import android.util.AttributeSet

/**
 * Adds nothing to the library view; it gives it the two-argument constructor that layout
 * inflation calls.
 */
class ImageViewTouch(context: Context?, attributeSet: AttributeSet?) :
    it.sephiroth.android.library.imagezoom.ImageViewTouch(context, attributeSet) {
}
