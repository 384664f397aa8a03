/*
 * Wraps the default SharedPreferences in a lazily created, process-wide singleton with typed
 * getters and setters. getOrCreate builds the instance from the application context under a class
 * lock. instance and getCurrent return whatever exists so far, which is null until some caller has
 * passed a non-null context. Every setter writes through one shared Editor and commits
 * synchronously, so each value is stored when the call returns.
 */
package app.base2

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

class AppPreferences private constructor(context: Context) {

    private val prefs: SharedPreferences
    private val editor: SharedPreferences.Editor

    companion object Statics {
        @JvmStatic
        var instance: AppPreferences? = null
            private set

        @JvmStatic
        fun getCurrent(): AppPreferences? = instance

        /**
         * Double-checked creation: the unlocked read skips the lock once an instance exists, and
         * the second read inside the lock stops two racing threads from each building one. With no
         * instance yet and a null context, it returns null instead of creating one.
         */
        fun getOrCreate(context: Context?): AppPreferences? {
            var appPreferences = instance
            if (appPreferences == null) {
                synchronized(AppPreferences::class.java) {
                    appPreferences = instance
                    if (appPreferences == null && context != null) {
                        // Keeping the application context rather than the caller's means the
                        // singleton does not hold on to an activity.
                        appPreferences = AppPreferences(context.applicationContext)
                        instance = appPreferences
                    }
                }
            }
            return appPreferences
        }
    }

    init {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context)
        this.editor = this.prefs.edit()
    }

    val cameraId: Int
        get() = this.prefs.getInt("PREF_CAMERA_ID", 0)

    fun getInt(name: String?, defValue: Int): Int {
        return this.prefs.getInt(name, defValue)
    }

    fun getString(name: String?, defValue: String?): String? {
        return this.prefs.getString(name, defValue)
    }

    fun getBoolean(name: String?, defValue: Boolean): Boolean {
        return this.prefs.getBoolean(name, defValue)
    }

    fun getStringSet(name: String?, defValue: Set<String>?): Set<String>? {
        return this.prefs.getStringSet(name, defValue)
    }

    fun setCameraId(id: Int) {
        this.editor.putInt("PREF_CAMERA_ID", id)
        this.editor.commit()
    }

    fun putInt(name: String?, value: Int) {
        this.editor.putInt(name, value)
        this.editor.commit()
    }

    fun putString(name: String?, value: String?) {
        this.editor.putString(name, value)
        this.editor.commit()
    }

    fun putBoolean(name: String?, value: Boolean) {
        this.editor.putBoolean(name, value)
        this.editor.commit()
    }

    fun putStringSet(name: String?, value: Set<String>?) {
        this.editor.putStringSet(name, value)
        this.editor.commit()
    }
}
