/*
 * Four directions, each tied to a fixed integer code.
 */
package com.android.jni

enum class Direction(val code:Int) {
    UP(0),
    RIGHT(1),
    DOWN(2),
    LEFT(3)
}
