/*
 * Routes the SDK's messages to Logcat at four levels under one tag, so filtering by that tag shows
 * them all.
 */
package com.devtodev.analytics.internal.logger

import android.util.Log

/**
 * The SDK's log, written to android.util.Log under one tag.
 */
internal object Logger {
    private const val TAG = "AnalyticsSDK"

    /**
     * throwable is optional; with null, only the message is logged.
     */
    fun debug(message: String, throwable: Throwable? = null) {
        Log.d(TAG, message, throwable)
    }

    fun info(message: String, throwable: Throwable? = null) {
        Log.i(TAG, message, throwable)
    }

    fun warning(message: String, throwable: Throwable? = null) {
        Log.w(TAG, message, throwable)
    }

    fun error(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
