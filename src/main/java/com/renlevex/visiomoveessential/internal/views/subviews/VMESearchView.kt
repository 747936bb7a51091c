package com.renlevex.visiomoveessential.internal.views.subviews

import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader

//BEGIN_NOSCAN: no doc needed for custom view.
@androidx.annotation.Keep
internal class VMESearchView : android.widget.SearchView {

    /**
     * Default constructor to instantiate a [SearchView]
     *
     * @param context Context for the view
     * @param attrs   AttributeSet as specified by XML
     */
    constructor(context: android.content.Context, attrs: android.util.AttributeSet)
            : super(context, attrs) {
        this.isLongClickable = false
    }

    @androidx.annotation.Keep
    @android.annotation.SuppressLint("PrivateResource")
    fun setTheme(theme: VMEThemeLoader?) {

        // A null theme leaves the current colors and text size as they are.
        if (theme != null) {
            // Customize search view
            this.background.colorFilter =
                android.graphics.PorterDuffColorFilter(theme.colorPrimaryLight,
                                                       android.graphics.PorterDuff.Mode.MULTIPLY)
            // The search walks the whole view tree, so TextViews nested inside the search view's
            // own layout are styled too. textSize set this way is in sp.
            for (textView in findChildrenByClass(this, android.widget.TextView::class.java)) {
                textView.setTextColor(theme.textColorPrimary)
                textView.textSize = 16.0f
                textView.setHintTextColor(theme.textColorSecondary)
            }
        }
    }

    companion object {

        /**
         * Recursively find all child views of a particular type within the given [ViewGroup].
         *
         * @param group Group in which to search for the view
         * @param clazz The type of view to locate
         * @return Children views
         */
        private fun <V : View> findChildrenByClass(group: ViewGroup,
                                                   clazz: Class<V>): Collection<V> {
            // Each call gets a fresh list, so results never carry over between calls.
            return gatherChildrenByClass(group, clazz, ArrayList())
        }

        /**
         * Recursively gather all child views of a particular type.
         *
         * @param group    Group in which to search for the view
         * @param clazz    The type of view to locate
         * @param children Children to search in and to fill with results
         * @return The passed in <code>children</code> parameter filled with child views
         */
        private fun <V : View> gatherChildrenByClass(group: ViewGroup,
                                                     clazz: Class<V>,
                                                     children: MutableCollection<V>): Collection<V> {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                // isAssignableFrom also matches subclasses, so an EditText counts as a TextView.
                // getChildAt is non-null for indices below childCount.
                if (clazz.isAssignableFrom(child!!.javaClass)) {
                    children.add(child as V)
                }
                // A matching ViewGroup is still searched, so results come in depth-first order
                // with parents before children.
                if (child is ViewGroup) {
                    gatherChildrenByClass(child, clazz, children)
                }
            }
            return children
        }
    }
}
//END_NOSCAN: no doc needed for custom view.
