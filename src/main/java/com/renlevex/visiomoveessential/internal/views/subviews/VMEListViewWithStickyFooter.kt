/*
 * Hosts a ListView, created in init as child 0, and lays out its children by hand so that any
 * later children stay stuck below the list. The list gets its measured height, but never more than
 * the space left after those children. If the listFooter attribute names a layout, it is inflated
 * and added as a ListView footer, which showFooter and hideFooter add back or remove. Adapter and
 * item-click listener calls are passed straight to the inner list.
 */
package com.renlevex.visiomoveessential.internal.views.subviews

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import com.renlevex.visiomoveessential.R

internal class VMEListViewWithStickyFooter : LinearLayout {

    /**
     * Layout id from listFooter. A value of 0 means no footer, which leaves footerView null and
     * makes showFooter and hideFooter do nothing.
     */
    private var mFooterRes: Int = 0
    private var mListView: ListView? = null
    private var footerView: View? = null

    constructor(context: Context) : super(context) {
        init(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0, 0)
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context, attrs, defStyle, 0)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int,
                        defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs, defStyleAttr, defStyleRes)
    }

    private fun getStyleable(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VMEListViewWithStickyFooter, defStyle, defStyleRes)
        mFooterRes = typedArray.getResourceId(R.styleable.VMEListViewWithStickyFooter_listFooter, 0)
        typedArray.recycle()
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) {
        // listFooter is read first because the footer inflation below depends on it. The same
        // attrs and styles are then passed to the inner ListView, so list attributes set on this
        // tag configure it.
        getStyleable(context, attrs, defStyle, defStyleRes)

        // Create ListView
        mListView = ListView(this.context, attrs, defStyle, defStyleRes)

        // Footer for sticky footer
        val inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (mFooterRes != 0) {
            footerView = inflater.inflate(mFooterRes, null)
            mListView!!.addFooterView(footerView)
        }
        // Index 0 keeps the list ahead of any children declared inside this layout in XML, which
        // onLayout treats as the sticky children.
        this.addView(mListView, 0)

        // Set after addView, which gives the list its layout params. WRAP_CONTENT lets the list's
        // measured height follow its rows, so onLayout can clamp it.
        mListView!!.layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        mListView!!.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
    }

    // Display the footer
    fun showFooter() {
        if (footerView != null) {
            // The footer is added only when the list has no footers, so the same footer is never
            // added twice.
            if (mListView!!.footerViewsCount == 0) {
                mListView!!.addFooterView(footerView)
            }
        }
    }

    fun hideFooter() {
        if (footerView != null) {
            if (mListView!!.footerViewsCount > 0) {
                mListView!!.removeFooterView(footerView)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (DEBUG) Log.i(TAG, String.format("onLayout in VMGBListViewWithStickyFooter (%b, %d, %d, %d, %d)",
                changed, left, top, right, bottom))

        var top = top
        val numChild = this.childCount

        // Compute the space occupied by footers
        var footerViewHeight = 0
        // Children from index 1 on form the sticky part, and their summed measured heights are
        // reserved at the bottom.
        run {
            var i = 1
            while (i < numChild) {
                val v = getChildAt(i)
                footerViewHeight += v.measuredHeight
                i++
            }
        }
        if (DEBUG) Log.i(TAG, String.format("    -> footer height: %d", footerViewHeight))
        // Example: an 800 px layout with 100 px of footer children leaves 700 px. A list measured
        // at 1000 px is laid out from 0 to 700, with the footers starting at 700. A list measured
        // at 300 px is laid out from 0 to 300, and the footers follow at 300.
        val listViewHeight = bottom - top - footerViewHeight
        if (DEBUG) Log.i(TAG, String.format("    -> available height for list: %d)", listViewHeight))

        // Compute the list view height
        var view = getChildAt(0)
        val viewHeight = view.measuredHeight
        if (DEBUG) Log.i(TAG, String.format("    -> list measured height: %d)", viewHeight))

        // Don't fill the screen
        if (viewHeight > listViewHeight) {
            if (DEBUG) Log.i(TAG, String.format("    -> layout list (%d, %d, %d, %d)", left, 0, right, listViewHeight))
            // Child coordinates are relative to this layout, hence 0 and right - left rather than
            // left and right.
            view.layout(0, 0, right - left, listViewHeight)
            top = view.height
        } else {
            if (DEBUG) Log.i(TAG, String.format("    -> layout list (%d, %d, %d, %d)", left, 0, right, viewHeight))
            view.layout(0, 0, right - left, viewHeight)
            top = view.height
        }
        if (DEBUG) Log.i(TAG, String.format("    -> list measured height: %d)", viewHeight))

        if (DEBUG) Log.i(TAG, String.format("    -> footer starts at %d", top))
        // Handle footer
        run {
            var i = 1
            while (i < getChildCount()) {
                view = getChildAt(i)
                if (DEBUG) Log.i(TAG, String.format("    -> layout child (%d, %d, %d, %d)",
                        left, top, right, top + view.measuredHeight))
                // Each sticky child is stacked directly under the previous one at its measured
                // height.
                view.layout(0, top, right - left, top + view.measuredHeight)
                top += view.measuredHeight
                i++
            }
        }

    }

    /**
     * Each child is measured again against this layout's full specs, so every child is sized as if
     * it had the whole area. onLayout then fits them together.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Measure child views
        val numChildView = childCount
        for (i in 0 until numChildView) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec)
        }

    }

    companion object {

        private val TAG = "VisioMoveEssential"
        private val DEBUG = false
    }

    fun setAdapter(_adapter: ListAdapter?) {
        mListView!!.adapter = _adapter
    }

    fun setOnItemClickListener(_listener: AdapterView.OnItemClickListener?) {
        mListView!!.onItemClickListener = _listener
    }
}
