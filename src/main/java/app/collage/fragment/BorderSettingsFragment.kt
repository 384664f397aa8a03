/*
 * Binds two seek bars in the inflated layout to the host BaseCollageActivity's border width and
 * corner radius. Each bar is seeded from the activity's current value when the view is created.
 * Every later progress change is scaled back to a fraction and pushed through applyBorderWidth or
 * applyBorderRadius. If there is no host activity at creation time, the bars are left unbound.
 */
package app.collage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import app.collage.base.BaseCollageActivity
import app.collage.ui2.LayoutIds
import app.collage.ui2.ViewIds

open class BorderSettingsFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LayoutIds.fragment_border_settings, container, false)

        val activity = getActivity() as BaseCollageActivity?
        if (null != activity) {
            val borderWidthBar = view.findViewById<SeekBar>(ViewIds.widthSb)
            // Width is scaled by 2000 (100 × 20), so a width of 0.01 gives progress 20, and toInt
            // truncates any remainder. The progress is seeded before the listener is attached, so
            // the initial value is not echoed back to the activity.
            borderWidthBar.setProgress((activity.borderWidth * 100 * 20).toInt())
            borderWidthBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // This is the inverse of the seeding scale: progress 20 → 20 / 100 / 20 =
                    // 0.01.
                    val borderWidth = progress * 1.0f / 100 / 20.0f
                    // The activity is looked up again on each change because getActivity() returns
                    // null once the fragment is detached, and a change may arrive after that.
                    if (null != getActivity()) {
                        (getActivity() as BaseCollageActivity).applyBorderWidth(borderWidth)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

            val borderRadiusBar = view.findViewById<SeekBar>(ViewIds.radiusSb)
            // Radius uses a factor of 1000 instead of 2000: a radius of 0.05 gives progress 50,
            // and onProgressChanged maps 50 back to 0.05.
            borderRadiusBar.setProgress((activity.borderRadius * 100 * 10).toInt())
            borderRadiusBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    val borderRadius = progress * 1.0f / 100 / 10.0f
                    if (null != getActivity()) {
                        (getActivity() as BaseCollageActivity).applyBorderRadius(borderRadius)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })
        }

        return view
    }
}
