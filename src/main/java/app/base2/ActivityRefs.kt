/*
 * Holds nullable Class references for activities and one service, used by other code as Intent
 * targets; HomeBaseActivity launches the splash, photo picker and settings entries from here. Each
 * slot starts null and is a plain static field through @JvmField, so a slot must be assigned
 * before any launch that uses it, and nothing here checks that.
 */
package app.base2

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
    var captureActivity: Class<*>? = null
    @JvmField
    var photoEditorActivity: Class<*>? = null
    @JvmField
    var collageTemplateActivity: Class<*>? = null
    @JvmField
    var templatePhotoActivity: Class<*>? = null
    @JvmField
    var collageEditorActivity: Class<*>? = null
    @JvmField
    var collageVideoActivity: Class<*>? = null
    @JvmField
    var squareEditorActivity: Class<*>? = null
    @JvmField
    var tiltEditorActivity: Class<*>? = null
    @JvmField
    var photoCropActivity: Class<*>? = null
    @JvmField
    var photoPreviewActivity: Class<*>? = null
    @JvmField
    var videoGeneratorActivity: Class<*>? = null
    @JvmField
    var photoActivity: Class<*>? = null
    @JvmField
    var videoPlayerActivity: Class<*>? = null
    @JvmField
    var collageVideoService: Class<*>? = null
    @JvmField
    var activityClassS: Class<*>? = null
    @JvmField
    var activityClassT: Class<*>? = null
    @JvmField
    var activityClassU: Class<*>? = null
}
