/*
 * Builds one NetworkUtil from the given Android context and exposes it as a property.
 */
package com.renlevex.visiomoveessential.internal.di

import android.content.Context

import com.renlevex.visiomoveessential.internal.utils.NetworkUtil

internal class VMEUtilsModule(private val context: Context) {
    val networkUtil = NetworkUtil(context)
}
