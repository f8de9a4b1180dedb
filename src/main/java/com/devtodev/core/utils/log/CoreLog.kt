package com.devtodev.core.utils.log

import android.util.Log

/**
 * Log for the core utilities, where the caller names its own tag.
 */
internal object CoreLog {
    fun i(tag: String, message: String, throwable: Throwable?) {
        Log.i(tag, message, throwable)
    }
}
