/*
 * Two stream kinds, each tied to a fixed integer code.
 */
package com.android.jni

enum class StreamType(val code:Int) {
    VIDEO(1),
    AUDIO(2)
}
