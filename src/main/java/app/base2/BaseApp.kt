/*
 * Application subclass that, at process start, records the application context, creates the
 * preferences singleton, and caches the memory class, screen size, display density and navigation
 * bar height. The companion's screen, heap and density helpers answer from that cache by casting
 * the activity's application to BaseApp. They therefore depend on onCreate having run and on the
 * manifest naming BaseApp or a subclass as the application. The low-memory check and getNavBarSize
 * query the system on each call instead.
 */
package app.base2

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.WindowManager
import app.log.AppLog

open class BaseApp : Application() {

    companion object Statics {
        @JvmStatic
        val context: Context? get() = appContext
        @JvmStatic
        fun getScreenWidth(activity: Activity): Int = (activity.application as BaseApp).screenWidth
        @JvmStatic
        fun getScreenHeight(activity: Activity): Int = (activity.application as BaseApp).screenHeight
        @JvmStatic
        fun getScreenWidthOf(activity: Activity): Int = getScreenWidth(activity)
        @JvmStatic
        fun getScreenHeightOf(activity: Activity): Int = getScreenHeight(activity)
        fun getNavBarHeight(activity: Activity): Int = (activity.application as BaseApp).navBarHeight
        fun isLowMemory(context: Context?): Boolean {
            val activityManager = context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            return memoryInfo.lowMemory
        }
        @JvmStatic
        fun isLargeHeap(activity: Activity): Boolean = (activity.application as BaseApp).memoryClass >= 128
        fun isSmallHeap(activity: Activity): Boolean = (activity.application as BaseApp).memoryClass <= 32
        @JvmStatic
        fun scaleDensity(activity: Activity, f: Float): Float = (activity.application as BaseApp).scale(f)

        private var appContext: Context? = null

        private fun getWindowSize(context: Context): Point {
            val size = Point()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(size)
            return size
        }

        private fun getRealWindowSize(context: Context): Point {
            val size = Point()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(size)
            return size
        }

        /**
         * Compares the usable display size, which leaves out system decorations, with the full
         * real size, and the dimension that differs gives the bar thickness. A portrait screen
         * with a real size of 1080x2400 and a usable size of 1080x2274 yields Point(1080, 126).
         * With a side bar, the width differs instead and the height is the usable height. Equal
         * sizes give Point(0, 0).
         */
        fun getNavBarSize(context: Context): Point {
            val windowSize = getWindowSize(context)
            val realSize = getRealWindowSize(context)
            return if (windowSize.x < realSize.x) {
                Point(realSize.x - windowSize.x, windowSize.y)
            } else if (windowSize.y < realSize.y) {
                Point(windowSize.x, realSize.y - windowSize.y)
            } else {
                Point()
            }
        }
    }

    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private var density: Float = 0.0f
    private var memoryClass: Int = 0
    private var navBarHeight: Int = 0

    private fun scale(f: Float): Float = f * this.density

    override fun onCreate() {
        super.onCreate()
        AppLog.debugWithTag("BaseApp", "onCreate()")
        appContext = applicationContext
        // Creating the preferences singleton here makes AppPreferences.instance available to
        // activities that read it without a context, such as HomeBaseActivity.
        AppPreferences.getOrCreate(this)
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        this.memoryClass = activityManager.memoryClass
        val maxMemory = Runtime.getRuntime().maxMemory()
        AppLog.debugWithTag("BaseApp", "memoryClass:" + this.memoryClass + " maxMemory:" + maxMemory)
        val displayMetrics = DisplayMetrics()
        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        this.screenWidth = displayMetrics.widthPixels
        this.screenHeight = displayMetrics.heightPixels
        this.density = displayMetrics.density
        AppLog.debugWithTag(
            "BaseApp",
            "screenWidth:" + this.screenWidth + " screenHeight:" + this.screenHeight + " density:" + this.density + " densityDpi:" + displayMetrics.densityDpi
        )
        // Keeps only the y component: the bar height when the bar is at the bottom, 0 when no bar
        // is found, and the usable height when the bar is at the side.
        this.navBarHeight = getNavBarSize(this).y
        AppLog.debugWithTag("BaseApp", "navigationBarHeight:" + this.navBarHeight)
    }
}
