package com.renlevex.visiomoveessential.internal.features.theme

import android.content.Context
import android.graphics.Color
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedSignal
import org.json.JSONObject

/**
 * Holds the colours the SDK views and overlays are painted with. Each colour has a default and is
 * taken from the theme JSON when the theme sets it, under the colour's own name, as a colour
 * string ("#RRGGBB" or "#AARRGGBB") or an Int: {"colorAccent": "#E53935", "textColorPrimary": ...}.
 * Setting a theme posts VMEThemeUpdatedSignal, on which the views repaint.
 */
internal class VMEThemeLoader(
    private val notificationCenter: VMENotificationCenter,
    @Suppress("UNUSED_PARAMETER") context: Context
) : VMEThemeLoaderInterface {

    private var mTheme: JSONObject? = null

    val colorPrimary: Int
        get() = color(KEY_COLOR_PRIMARY, DEFAULT_COLOR_PRIMARY)

    val colorPrimaryDark: Int
        get() = color(KEY_COLOR_PRIMARY_DARK, DEFAULT_COLOR_PRIMARY_DARK)

    val colorPrimaryLight: Int
        get() = color(KEY_COLOR_PRIMARY_LIGHT, DEFAULT_COLOR_PRIMARY_LIGHT)

    val colorAccent: Int
        get() = color(KEY_COLOR_ACCENT, DEFAULT_COLOR_ACCENT)

    val colorAccentDark: Int
        get() = color(KEY_COLOR_ACCENT_DARK, DEFAULT_COLOR_ACCENT_DARK)

    val colorAccentInverse: Int
        get() = color(KEY_COLOR_ACCENT_INVERSE, DEFAULT_COLOR_ACCENT_INVERSE)

    val textColorPrimary: Int
        get() = color(KEY_TEXT_COLOR_PRIMARY, DEFAULT_TEXT_COLOR_PRIMARY)

    val textColorSecondary: Int
        get() = color(KEY_TEXT_COLOR_SECONDARY, DEFAULT_TEXT_COLOR_SECONDARY)

    val buttonColorEnabled: Int
        get() = color(KEY_BUTTON_COLOR_ENABLED, DEFAULT_BUTTON_COLOR_ENABLED)

    val buttonColorDisabled: Int
        get() = color(KEY_BUTTON_COLOR_DISABLED, DEFAULT_BUTTON_COLOR_DISABLED)

    val buttonColorDisabledInverse: Int
        get() = color(KEY_BUTTON_COLOR_DISABLED_INVERSE, DEFAULT_BUTTON_COLOR_DISABLED_INVERSE)

    // Some views read these colours in getter form. Kotlin gives no getter functions for its own
    // properties, so they are written out; the JVM names keep them apart from the property
    // getters.
    @JvmName("colorPrimaryOf")
    fun getColorPrimary(): Int = colorPrimary

    @JvmName("colorPrimaryDarkOf")
    fun getColorPrimaryDark(): Int = colorPrimaryDark

    @JvmName("colorPrimaryLightOf")
    fun getColorPrimaryLight(): Int = colorPrimaryLight

    @JvmName("colorAccentOf")
    fun getColorAccent(): Int = colorAccent

    @JvmName("colorAccentDarkOf")
    fun getColorAccentDark(): Int = colorAccentDark

    @JvmName("colorAccentInverseOf")
    fun getColorAccentInverse(): Int = colorAccentInverse

    @JvmName("textColorPrimaryOf")
    fun getTextColorPrimary(): Int = textColorPrimary

    @JvmName("textColorSecondaryOf")
    fun getTextColorSecondary(): Int = textColorSecondary

    @JvmName("buttonColorDisabledOf")
    fun getButtonColorDisabled(): Int = buttonColorDisabled

    /**
     * Replaces the whole theme: a colour the new theme does not set goes back to its default.
     */
    override fun setTheme(themeObject: JSONObject?) {
        mTheme = themeObject
        notificationCenter.postAsyncNotification(VMEThemeUpdatedSignal)
    }

    /**
     * A value that is neither an Int nor a colour string Color.parseColor reads gives the default.
     */
    private fun color(key: String, defaultColor: Int): Int {
        val value = mTheme?.opt(key) ?: return defaultColor
        return when (value) {
            is Int -> value
            is String -> try {
                Color.parseColor(value)
            } catch (e: IllegalArgumentException) {
                defaultColor
            }
            else -> defaultColor
        }
    }

    companion object {
        const val KEY_COLOR_PRIMARY = "colorPrimary"
        const val KEY_COLOR_PRIMARY_DARK = "colorPrimaryDark"
        const val KEY_COLOR_PRIMARY_LIGHT = "colorPrimaryLight"
        const val KEY_COLOR_ACCENT = "colorAccent"
        const val KEY_COLOR_ACCENT_DARK = "colorAccentDark"
        const val KEY_COLOR_ACCENT_INVERSE = "colorAccentInverse"
        const val KEY_TEXT_COLOR_PRIMARY = "textColorPrimary"
        const val KEY_TEXT_COLOR_SECONDARY = "textColorSecondary"
        const val KEY_BUTTON_COLOR_ENABLED = "buttonColorEnabled"
        const val KEY_BUTTON_COLOR_DISABLED = "buttonColorDisabled"
        const val KEY_BUTTON_COLOR_DISABLED_INVERSE = "buttonColorDisabledInverse"

        // Defaults: light surfaces, dark text, a blue accent.
        private val DEFAULT_COLOR_PRIMARY = Color.rgb(0xF5, 0xF5, 0xF5)
        private val DEFAULT_COLOR_PRIMARY_DARK = Color.rgb(0xE0, 0xE0, 0xE0)
        private val DEFAULT_COLOR_PRIMARY_LIGHT = Color.WHITE
        private val DEFAULT_COLOR_ACCENT = Color.rgb(0x1E, 0x88, 0xE5)
        private val DEFAULT_COLOR_ACCENT_DARK = Color.rgb(0x15, 0x65, 0xC0)
        private val DEFAULT_COLOR_ACCENT_INVERSE = Color.WHITE
        private val DEFAULT_TEXT_COLOR_PRIMARY = Color.rgb(0x21, 0x21, 0x21)
        private val DEFAULT_TEXT_COLOR_SECONDARY = Color.rgb(0x75, 0x75, 0x75)
        private val DEFAULT_BUTTON_COLOR_ENABLED = Color.rgb(0x1E, 0x88, 0xE5)
        private val DEFAULT_BUTTON_COLOR_DISABLED = Color.rgb(0xBD, 0xBD, 0xBD)
        private val DEFAULT_BUTTON_COLOR_DISABLED_INVERSE = Color.WHITE
    }
}
