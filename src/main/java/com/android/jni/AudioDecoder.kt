/*
 * Static wrappers that pass a source, given as a path or an open file descriptor, to native
 * decoding, along with an output path and start and count values.
 */
package com.android.jni

class AudioDecoder {
    companion object {
        fun decode(inputPath: String?, outputPath: String?, start: Long, count: Long) {
            nativeDecode(inputPath, outputPath, start, count)
        }
        fun decodeFd(fd: Int, outputPath: String?, start: Long, count: Long) {
            nativeDecodeFD(fd, outputPath, start, count)
        }
        @JvmStatic
        external fun nativeDecodeFD(fd: Int, outputPath: String?, start: Long, count: Long)
        @JvmStatic
        external fun nativeDecode(inputPath: String?, outputPath: String?, start: Long, count: Long)
    }
}
