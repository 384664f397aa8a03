/*
 * Feature switch whose isEnabled returns false in every case.
 */
package app.feature

class FeatureFlags {
    fun isEnabled(): Boolean {
        return false
    }
}
