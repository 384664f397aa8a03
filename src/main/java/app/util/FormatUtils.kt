package app.util

import app.log.AppLog

/**
 * Utility functions to format time and file size values
 * into readable string texts.
 *
 * @see [formatTime], [formatFileSize]
 */
public object FormatUtils {

    /**
     * Formats a given [millis] value into readable string text.
     *
     * For example, 1000 millis will be converted into `00:01.0`.
     *
     * Specify [withFraction] param to omit fraction part.
     *
     * By default, the [text] will be formatted into one decimal place,
     * if you want full decimal places, specify [fullPrecision] as true.
     */
    @JvmStatic
    @JvmOverloads
    public fun formatTime(millis: Int,
                          withFraction: Boolean = true,
                          fullPrecision: Boolean = false): String {
        // Example: 65432 millis gives seconds 65, second 1, minute 5 and fraction 4, so the result
        // is "01:05.4".
        val text = StringBuilder()

        // In milliseconds, if true, there will be
        // full decimal places (3 in total).
        val fraction = if (fullPrecision) {
            // With full precision, 65432 millis gives a fraction of 432 and "01:05.432".
            (millis % 1000L).toString().padStart(3, '0')
        } else {
            (millis % 1000L) / 100L
        }

        val seconds = millis / 1000L

        val second = seconds / 60L
        val minute = seconds % 60L
        // Pad each field to two digits; values of 10 and above are appended unpadded.
        if (second < 10L) {
            text.append("0")
        }
        text.append(second)
        text.append(":")
        if (minute < 10L) {
            text.append("0")
        }
        text.append(minute)
        if (withFraction) {
            text.append(".")
            text.append(fraction)
        }
        return text.toString()
    }

    /**
     * Formats a given [size] into a readable string text of file.
     */
    @JvmStatic
    public fun formatFileSize(size: Long): String {
        // Converts bytes to megabytes with one digit taken from the remainder's kilobytes.
        AppLog.debugWithTag("FormatUtils", "getFileSize() fileSizeInBytes:$size")

        // 1024 * 1024 bytes per megabyte.
        val divisor = 1024L * 1024L

        val intPart: Long = size / divisor
        val fraction: Long = size % divisor

        // Example: 1572864 bytes gives intPart 1 and fraction 524288; 524288 * 10 / 1048576 = 5, so
        // "1.5 MB".
        val fileSize = intPart.toString() + "." + (fraction * 10L / divisor) + " MB"
        return fileSize
    }

}
