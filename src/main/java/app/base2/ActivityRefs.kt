package app.base2

/**
 * Mutable registry of activity classes exposed as static fields for Java callers. Every slot
 * starts null and isReady starts false, and nothing in this object sets or checks them.
 */
@Suppress("unused")
object ActivityRefs {
    @JvmField
    var isReady = false

    @JvmField
    var splashActivity: Class<*>? = null

    @JvmField
    var photoPickerActivity: Class<*>? = null

    @JvmField
    var settingsActivity: Class<*>? = null

    // Further activity class slots
    @JvmField
    var activityClassC: Class<*>? = null
    @JvmField
    var activityClassD: Class<*>? = null
    @JvmField
    var activityClassE: Class<*>? = null
    @JvmField
    var activityClassF: Class<*>? = null
    @JvmField
    var activityClassG: Class<*>? = null
    @JvmField
    var activityClassH: Class<*>? = null
    @JvmField
    var activityClassI: Class<*>? = null
    @JvmField
    var activityClassJ: Class<*>? = null
    @JvmField
    var activityClassK: Class<*>? = null
    @JvmField
    var activityClassL: Class<*>? = null
    @JvmField
    var activityClassN: Class<*>? = null
    @JvmField
    var activityClassO: Class<*>? = null
    @JvmField
    var activityClassP: Class<*>? = null
    @JvmField
    var activityClassQ: Class<*>? = null
    @JvmField
    var activityClassS: Class<*>? = null
    @JvmField
    var activityClassT: Class<*>? = null
    @JvmField
    var activityClassU: Class<*>? = null
}
