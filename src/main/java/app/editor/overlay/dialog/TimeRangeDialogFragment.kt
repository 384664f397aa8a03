/*
 * Shows a minute/second/millisecond input dialog for the start or end time of one overlay clip,
 * which is picked from the hosting activity's overlay list by index, and reports an accepted value
 * to callback. onCreateDialog reads the index and a start/end flag from the arguments and derives
 * the allowed range from the clip's current times. It then prefills the three fields and installs
 * the positive-button handler once the dialog is shown. The range is captured by that handler, so
 * it stays fixed for the dialog's lifetime, and invalid input keeps the dialog open with a toast.
 */
package app.editor.overlay.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.collage.base.BaseCollageActivity
import app.collage.ui2.LayoutIds
import app.collage.ui2.ResourceIds
import app.collage.ui2.TextIds
import app.collage.ui2.ViewIds
import app.editor.overlay2.widget.item.ClipItem
import app.util.FormatUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.math.max
import kotlin.math.min

class TimeRangeDialogFragment : DialogFragment() {
    /**
     * This stays null when the index is not below the list size; in that case no range hint or
     * prefill is set.
     */
    private var overlay: ClipItem? = null
    /**
     * True edits the clip's start time, false its end time; it defaults to true when the argument
     * is missing.
     */
    private var startTime = true

    /**
     * If this is unset, a valid entry still closes the dialog but nothing is reported.
     */
    var callback: OnTimeSetListener? = null

    interface OnTimeSetListener {
        fun onTimeSet(timeMs: Int, isStartTime: Boolean)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext(), TextIds.textView)

        val overlayIndex = requireArguments().getInt("BUNDLE_OVERLAY_INDEX", 0)

        val activity = requireActivity() as BaseCollageActivity

        val overlays = activity.overlayItems
        if (overlayIndex < overlays.size) {
            overlay = overlays[overlayIndex]
        }

        startTime = requireArguments().getBoolean(
            "BUNDLE_IS_START_TIME",
            true
        )

        val view = layoutInflater.inflate(LayoutIds.dialog_time_input, null)
        builder.setView(view)

        val minuteEt = view.findViewById<EditText>(ViewIds.min_et)
        val secondEt = view.findViewById<EditText>(ViewIds.sec_et)
        val millisecondEt = view.findViewById<EditText>(ViewIds.ms_et)

        // Both bounds stay 0 when no clip was found, so only a total of exactly 0 ms passes
        // validation.
        var startRangeMs = 0
        var endRangeMs = 0
        if (null != overlay) {
            if (startTime) {
                startRangeMs = 0
                // The start may range from 0 up to one second before the current end: an end of
                // 5000 gives 0..4000. The bound is clamped at 0 for clips shorter than a second.
                endRangeMs =
                    max((overlay!!.getEndTime() - 1000).toDouble(), 0.0)
                    .toInt()
            } else {
                // The end must be at least one second after the start but not below the current
                // end. For example, start 2000 and end 2500 give min(2500, 3000) = 2500. The upper
                // bound is the clip's maximum end time.
                var tempRangeMs = overlay!!.getStartTime() + 1000
                tempRangeMs = min(overlay!!.getEndTime().toDouble(), tempRangeMs.toDouble())
                    .toInt()
                startRangeMs = tempRangeMs
                endRangeMs = overlay!!.getMaxEndTime()
            }

            val startTimeStr = FormatUtils.formatTime(startRangeMs, true, true)
            val endTimeStr = FormatUtils.formatTime(endRangeMs, true, true)
            builder.setMessage(getString(ResourceIds.time_range_hint, startTimeStr, endTimeStr))

            val currentMs: Int
            if (startTime) {
                currentMs = overlay!!.getStartTime()
            } else {
                currentMs = overlay!!.getEndTime()
            }

            // Splits the current time for prefill: 125430 ms → 430 ms, 125 s, 2 min, and the
            // seconds field shows 125 % 60 = 5.
            val milliseconds = currentMs % 1000
            val seconds = currentMs / 1000
            val minutes = seconds / 60

            minuteEt.setText(minutes.toString())
            secondEt.setText((seconds % 60).toString())
            millisecondEt.setText(milliseconds.toString())
        }

        // the positive click is handled in the show listener below
        builder.setPositiveButton(android.R.string.ok, null)
        builder.setNegativeButton(android.R.string.cancel, NoOpClickListener)

        val dialog: AlertDialog = builder.create()
        // we override the click listener so that the dialog stays open when validation fails
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialogInterface: DialogInterface?) {
                val alertDialog: AlertDialog = dialogInterface as AlertDialog
                // getButton only returns the button after the dialog is shown, which is why this
                // runs here. Replacing the button's click listener also bypasses AlertDialog's
                // automatic dismiss.
                val positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                positiveButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val timeStr = minuteEt.getText().toString()
                        val secondStr = secondEt.getText().toString()
                        val millisecondStr = millisecondEt.getText().toString()

                        var valid = true
                        var valueMillisecond = 0
                        try {
                            // toInt throws on empty or non-numeric text, and the catch below turns
                            // that into invalid input.
                            val minuteInt = timeStr.toInt()
                            val secondInt = secondStr.toInt()
                            val millisecondInt = millisecondStr.toInt()
                            // Recombines the fields: 2 min, 5 s, 430 ms → (120 + 5) × 1000 + 430 =
                            // 125430. The fields are not bounded individually, so 0 min 90 s is
                            // accepted as 90000.
                            valueMillisecond = (minuteInt * 60 + secondInt) * 1000 + millisecondInt
                            // Both bounds are inclusive.
                            if (startRangeMs > valueMillisecond || endRangeMs < valueMillisecond) {
                                valid = false
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            valid = false
                        }

                        if (valid) {
                            if (null != callback) {
                                callback!!.onTimeSet(valueMillisecond, startTime)
                            }
                            // Dismissal happens only after the callback runs, and only on valid
                            // input.
                            dialog.dismiss()
                        } else {
                            val toast =
                                Toast.makeText(requireContext(), "The value is not valid", Toast.LENGTH_SHORT)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                        }
                    }
                })
            }
        })
        return dialog
    }
}
