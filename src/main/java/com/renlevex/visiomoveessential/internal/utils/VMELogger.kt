package com.renlevex.visiomoveessential.internal.utils

/**
 * Log output of the SDK, with the levels of android.util.Log. [VMEAndroidLogger] writes it to Log.
 */
interface VMELogger {
    fun d(tag: String, message: String)

    fun e(tag: String, message: String)

    fun i(tag: String, message: String)

    fun w(tag: String, message: String)

    fun wtf(tag: String, message: String)

    fun e(tag: String, message: String, throwable: Throwable)

    fun d(tag: String, message: String, throwable: Throwable)

    fun i(tag: String, message: String, throwable: Throwable)

    fun w(tag: String, throwable: Throwable)

    fun w(tag: String, message: String, throwable: Throwable)
}
