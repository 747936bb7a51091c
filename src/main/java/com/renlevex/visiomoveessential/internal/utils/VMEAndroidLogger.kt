/*
 * Implements the logger interface on top of Android's Log class. Error and wtf messages are always
 * written. Debug, info and warning messages are written only when isDebug returns true, which it
 * never does here, so they are discarded.
 */
package com.renlevex.visiomoveessential.internal.utils

import android.util.Log

class VMEAndroidLogger: VMELogger {
    override fun d(tag: String, message: String) {
        if (isDebug()) {
            Log.d(tag, message)
        }
    }

    override fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    override fun i(tag: String, message: String) {
        if (isDebug()) {
            Log.i(tag, message)
        }
    }

    override fun w(tag: String, message: String) {
        if (isDebug()) {
            Log.w(tag, message)
        }
    }

    override fun wtf(tag: String, message: String) {
        Log.wtf(tag, message)
    }

    /**
     * Log.e appends the throwable's stack trace to the entry.
     */
    override fun e(tag: String, message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }

    override fun d(tag: String, message: String, throwable: Throwable) {
        if (isDebug()) {
            Log.d(tag, message, throwable)
        }
    }

    override fun i(tag: String, message: String, throwable: Throwable) {
        if (isDebug()) {
            Log.i(tag, message, throwable)
        }
    }

    /**
     * This overload logs only the throwable, with no message text.
     */
    override fun w(tag: String, throwable: Throwable) {
        if (isDebug()) {
            Log.w(tag, throwable)
        }
    }

    override fun w(tag: String, message: String, throwable: Throwable) {
        if (isDebug()) {
            Log.w(tag, message, throwable)
        }
    }

    // Debug, info and warning output is disabled in this build.
    private fun isDebug(): Boolean = false
}
