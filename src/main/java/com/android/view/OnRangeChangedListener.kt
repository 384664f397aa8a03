package com.android.view

/**
 * Callbacks of a [RangeSeekBar]: a thumb pressed and released, and every change of the range,
 * with isFromUser false when the change was set from code.
 */
interface OnRangeChangedListener {
    fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean)

    fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean)

    fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean)
}
