package com.android.view

import android.content.Context
import android.util.AttributeSet
import e.a.a.a.a.a

/**
 * Adds nothing to a; it gives a the two-argument constructor that layout inflation calls.
 */
class ImageViewTouch(context: Context?, attributeSet: AttributeSet?) :
    a(context, attributeSet) {
}
