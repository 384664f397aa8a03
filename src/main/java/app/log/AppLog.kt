package app.log

import android.util.Log

fun debug(message: String?) {
    debugWithTag("MyLog", message)
}

fun debugWithTag(tag: String, message: String?) {
    // Null messages are dropped. Every tag gets the "MyLog:" prefix so app logs filter together.
    message?.let { Log.d("MyLog:$tag", it) }
}

fun errorWithTag(tag: String, message: String?) {
    message?.let { Log.e("MyLog:$tag", it) }
}
