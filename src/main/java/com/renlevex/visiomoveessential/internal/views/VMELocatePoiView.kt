/*
 * Shows a searchable list of categories and POIs and reports which POI the user picks, or none if
 * they leave. The view reacts to signals from the notification center. A locate request sets the
 * receiver ID, the hint and the styler. A parameters-loaded signal supplies the venue layout,
 * which must arrive before the POI-data-loaded signal that builds the list adapter. Picking a
 * category adds a removable tag and refilters the list by category and query in a main-thread
 * coroutine. Picking a POI, pressing Back or tapping the search bar posts a finish signal carrying
 * the receiver ID and the POI ID, or null.
 */
package com.renlevex.visiomoveessential.internal.views

import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiFinishSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataUpdatedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataUpdatedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMESafeAreaReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMESafeAreaSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedReceiver
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMELocale
import com.renlevex.visiomoveessential.internal.views.adapter.VMELocatePoiAdapter
import com.renlevex.visiomoveessential.internal.views.subviews.VMEMapViewHolder
import com.renlevex.visiomoveessential.internal.views.subviews.VMESearchView
import com.renlevex.visiomoveessential.models.VMECategory
import com.renlevex.visiomoveessential.models.VMEPoi

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Implements one receiver interface per signal it handles and registers itself for all of them at
 * the end of init, so signals can arrive as soon as construction finishes.
 */
internal class VMELocatePoiView(private val context: Context,
                       private val notificationCenter: VMENotificationCenter,
                       private val resourceManager: VMEResourceManager,
                       private val themeLoader: VMEThemeLoader,
                       private val mapViewHolder: VMEMapViewHolder) :
        VMEViewInterface,
        VMELocatePoiRequestReceiver,
        VMEMapViewLoadedReceiver,
        VMEParametersLoadedReceiver,
        VMEPoiDataLoadedReceiver,
        VMEPoiDataUpdatedReceiver,
        VMESafeAreaReceiver,
        VMEThemeUpdatedReceiver {

    /**
     * Pixel dimensions are truncated to Int by toInt(). This radius rounds the category tag
     * background; the search bar uses the radius below.
     */
    private val mCornerRadius: Int = context.resources.getDimension(R.dimen.round_corner_radius).toInt()
    private val mSearchViewCornerRadius: Int = context.resources.getDimension(R.dimen.icon_size_half).toInt()
    /**
     * Used as the list's top padding while no category tag is shown, and as the tag's top margin
     * once a tag is shown.
     */
    private val mMargin: Int = context.resources.getDimension(R.dimen.locate_poi_margins).toInt()
    /**
     * Stroke width shared by the search bar and category tag backgrounds.
     */
    private val mBorderWidth = context.resources.getDimension(R.dimen.border_width).toInt()

    // Must store the category ID, empty if no category
    private var mCategoryID: String = ""

    /**
     * Taken from the latest locate request and echoed in every finish signal. It stays null until
     * the first request arrives.
     */
    private var mReceiverID: UUID? = null

    /**
     * Inflated without a parent, so the root's XML layout params are not applied;
     * updateLayoutParams supplies them later.
     */
    private val mView: LinearLayout = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.vme_locate_poi_view, null) as LinearLayout
    /**
     * The layout's searchView must be a VMESearchView, otherwise this cast throws during
     * construction.
     */
    private val mSearchView = mView.findViewById<SearchView>(R.id.searchView) as VMESearchView
    /**
     * Holds the tag views for the selected category; removeCategoryView clears all of them at
     * once.
     */
    private val mSearchGroupContainerView = mView.findViewById<LinearLayout>(R.id.searchTagContainer)
    private val listView = mView.findViewById<ListView>(R.id.listView)

    /**
     * The adapter cannot be built until this is set by the parameters-loaded signal.
     */
    private var venueLayout: VMEVenueLayout? = null

    /**
     * Stays null until POI data loads after the venue layout is known, which is why most calls go
     * through ?.
     */
    private var mAdapter: VMELocatePoiAdapter? = null
    private var mThemeIsLoaded: Boolean = false

    // For filtering POIs
    private var filteringJob: Job? = null
    /**
     * Dispatchers.Main keeps filtering and list scrolling on the UI thread, where views may be
     * touched.
     */
    private val filteringCoroutineContext: CoroutineScope = CoroutineScope(Dispatchers.Main)

    init {
        // Initial no-tag spacing; addCategoryView sets this to zero and removeCategoryView
        // restores it.
        listView.setPadding(0, mMargin, 0, 0)

        // Hide the keyboard and transition to main view
        mSearchView.setOnClickListener {
            hideSoftInputFromWindow()
            // A null POI ID in the finish signal means the user left without picking a POI.
            notificationCenter.postAsyncNotification(VMELocatePoiFinishSignal(mReceiverID, null))
        }

        // Handle item selection
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, view, pos, _ ->
            if (view.isEnabled) {
                // The row's type chooses the action: a category narrows the list and keeps the
                // view open, while a POI ends the interaction.
                when (val element = mAdapter!!.getItem(pos)) {
                    is VMECategory -> {
                        val category: VMECategory = element
                        // Store the selected category
                        mCategoryID = category.id
                        // Clear searchbar
                        mSearchView.setQuery("", false)
                        // The query is cleared before filtering, so the combined filter runs with
                        // the category and an empty text.
                        addCategoryView(category)
                        // Filter poi list
                        performFilteringWithSearchBarAndCategory()
                        hideSoftInputFromWindow()
                    }

                    is VMEPoi    -> {
                        // Clearing the category here means the next opening starts unfiltered;
                        // addViewHandler resets it as well.
                        val poi: VMEPoi = element
                        // Remove categoryID, for next use of this view
                        mCategoryID = ""
                        // Notify that a POI was selected
                        notificationCenter.postAsyncNotification(VMELocatePoiFinishSignal(mReceiverID, poi.id))
                    }
                }
            }
        }
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // The keyboard is hidden only when the user starts dragging, not during flings or
                // programmatic scrolls such as smoothScrollToPosition.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideSoftInputFromWindow()
                }
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }
        })

        // On search bar text change
        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Typing filters through the adapter's Filter with the text alone; combined
                // category-and-text filtering happens in performFilteringWithSearchBarAndCategory.
                // Scrolling to the top shows the first match.
                mAdapter?.filter?.filter(newText)
                listView.smoothScrollToPosition(0)
                return true
            }

            // Returning false leaves submit handling to the SearchView's default behaviour.
            override fun onQueryTextSubmit(query: String): Boolean {
                // This event can occur when pressing the Keyboards SearchButton
                // We do nothing here since a filter is already applied
                return false
            }
        })

        notificationCenter.addObserver(this)
    }

    // Category views

    private fun addCategoryView(category: VMECategory) {
        // Add built view to tag view
        val mCategoryView: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.vme_tag_view, null)
        // The tag is added to the container before its layoutParams are read. A view inflated with
        // a null root has no layout params until it gets a parent, and the LinearLayout container
        // supplies the LinearLayout.LayoutParams that the cast below expects.
        mSearchGroupContainerView.addView(mCategoryView)

        // Apply UI customization
        val drawable = GradientDrawable()
        drawable.setColor(themeLoader.getColorPrimaryLight())
        drawable.setCornerRadius(mCornerRadius.toFloat())
        drawable.setStroke(mBorderWidth, themeLoader.getColorPrimaryDark())
        mCategoryView.setBackground(drawable)

        (mCategoryView.layoutParams as LinearLayout.LayoutParams).topMargin = mMargin

        // The tag's top margin now provides the spacing, so the list drops its own top padding.
        listView.setPadding(0, 0, 0, 0)
        val iconView = mCategoryView.findViewById<ImageView>(R.id.tagImage)
        // The icon arrives through a callback, so the tag can show without an icon until the
        // drawable is ready.
        resourceManager.getDrawable(category.icon, object:VMEResourceManager.VMEDrawableReadyCallback {
            override fun onDrawableReady(drawable: Drawable) {
                iconView!!.setImageDrawable(drawable)
            }
        })
        val textView = mCategoryView.findViewById<TextView>(R.id.tagText)
        textView.setText(category.name)
        textView.setTextColor(themeLoader.getTextColorPrimary())

        // Initialize the image button
        mImageBtn = mCategoryView.findViewById<ImageButton>(R.id.tagClose)
        // The close icon is tinted with the secondary text color, passed the same for all three
        // color arguments.
        resourceManager.getImage(
                R.drawable.vme_icon_close, "vme_icon_close",
                themeLoader.getTextColorSecondary(), themeLoader.getTextColorSecondary(), themeLoader.getTextColorSecondary()) { drawable ->
            mImageBtn?.setImageBitmap(drawable)

        }

        // Closing the tag clears the category and refilters with whatever query is still in the
        // search bar.
        mImageBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                removeCategoryView()
                performFilteringWithSearchBarAndCategory()
            }

        })
    }

    private fun hideSoftInputFromWindow() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Uses the search view's window token, so this only has an effect while the view is
        // attached.
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0)
    }

    /**
     * Applies theme colors to every part of the view and sets mThemeIsLoaded. The map-loaded
     * signal then skips it, while theme updates call it again.
     */
    private fun loadTheme() {
        mView.setBackgroundColor(themeLoader.getColorPrimary())

        mSearchView.setTheme(themeLoader)

        val drawable = GradientDrawable()
        drawable.setColor(themeLoader.getColorPrimaryLight())
        drawable.setCornerRadius(mSearchViewCornerRadius.toFloat())
        drawable.setStroke(mBorderWidth, themeLoader.getColorPrimaryDark())
        mSearchView.setBackground(drawable)

        listView.setBackgroundColor(themeLoader.getColorPrimary())
        val divider = GradientDrawable()
        divider.setColor(themeLoader.getColorPrimary())
        // The divider has the same color as the list background, so rows appear undivided.
        listView.setDivider(divider)
        listView.isVerticalScrollBarEnabled = false
        listView.isHorizontalScrollBarEnabled = false

        mSearchGroupContainerView.setBackgroundColor(themeLoader.getColorPrimary())

        val searchBarSeparator = mView.findViewById<View>(R.id.searchSeparator)
        searchBarSeparator.setBackgroundColor(themeLoader.getColorPrimaryDark())
        searchBarSeparator.visibility = View.GONE

        // Change the search icon
        val icon: ImageView
        // Looks up the platform SearchView's internal magnifier icon by name. When the lookup
        // returns 0, the default icon is left in place.
        val searchMagId = mView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null)
        if (searchMagId != 0) {
            val resourceId: Int
            val key: String
            // The arrow points toward the layout's start edge: right in right-to-left layouts and
            // left otherwise.
            if (VMELocale.isLayoutRtl())
            {
               resourceId = R.drawable.vme_icon_arrow_right
               key = "vme_icon_arrow_right"

            }
            else {
                resourceId = R.drawable.vme_icon_arrow_left
                key = "vme_icon_arrow_left"
            }
            icon = mView.findViewById<ImageView>(searchMagId)

            resourceManager.getImage(resourceId, key,
                                    themeLoader.getTextColorSecondary(), themeLoader.getTextColorSecondary(), themeLoader.getTextColorSecondary()) { bitmap ->
                icon.setImageBitmap(bitmap)
            }
        }

        mThemeIsLoaded = true
    }

    /**
     * Any earlier job is cancelled before a new one is launched, so only the latest request is
     * tracked in filteringJob.
     */
    private fun performFilteringWithSearchBarAndCategory() {
        // Cancel running filtering coroutine
        filteringJob?.cancel()

        // Create a new coroutine for filtering
        filteringJob = filteringCoroutineContext.launch {
            // The category ID and query are read when the coroutine runs, not when it is launched.
            // With no adapter, only the scroll happens.
            mAdapter?.performFiltering(mCategoryID, mSearchView.query)
            listView.smoothScrollToPosition(0)
        }
    }

    /**
     * Resets to the no-category state: the ID is emptied, the tags are removed and the list's top
     * padding returns.
     */
    private fun removeCategoryView() {
        mCategoryID = ""
        mSearchGroupContainerView.removeAllViews()
        listView.setPadding(0, mMargin, 0, 0)
    }

    /**
     * Adds the view only when it has no parent, since adding a view that already has a parent
     * throws. Every opening then resets the query, the category and the filter.
     */
    override fun addViewHandler(addAction: (View) -> Unit) {
        if (!mView.isShown && mView.parent == null) {
            addAction(mView)
        }

        // Clear the search text, expand the SearchView
        mSearchView.setQuery("", true)
        // Expands the search view so it is ready for input.
        mSearchView.onActionViewExpanded()

        // Initialize the category storage
        removeCategoryView()

        // Perform filtering with the search text and category
        performFilteringWithSearchBarAndCategory()

        // Ask the adapter to update its content
        mAdapter?.poiUpdated()
    }

    /**
     * Identifies the background view inside the layout; receiveSafeAreaSignal also uses it to find
     * the view it pads.
     */
    override val viewID: Int get() {
        return R.id.locatePoiBackground
    }

    /**
     * Back is handled on key release by posting a finish signal with no POI. Other keys return
     * false, so they propagate.
     */
    override fun onKeyHandler(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Handle Back press
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP)
        {
            notificationCenter.postAsyncNotification(VMELocatePoiFinishSignal(mReceiverID, null))
            return true
        }

        return false
    }

    /**
     * Only refreshes the adapter; unlike receivePoiDataUpdatedSignal, it does not rerun the
     * combined filter.
     */
    fun onPoiDataAdded(poi: VMEPoi) {
        if (mAdapter != null) {
            mAdapter?.poiUpdated()
        }
        else {
            Log.d("handlePoiDataAdded", "Unable to handle adding Poi {${poi.id}} - LocatePoiAdapter should be initialized first")
        }
    }

    fun onPoiDataRemoved(poi: VMEPoi) {
        if (mAdapter != null) {
            mAdapter?.poiUpdated()
        }
        else {
            Log.d("handlePoiDataRemoved", "Unable to handle removing Poi {${poi.id}} - LocatePoiAdapter should be initialized first")
        }
    }

    /**
     * The receiver ID and hint are always stored. The styler is applied only when the adapter
     * already exists.
     */
    override fun receiveLocatePoiRequestSignal(signal: VMELocatePoiRequestSignal) {
        mReceiverID = signal.mReceiverID
        mSearchView.setQueryHint(signal.mTitle)
        mAdapter?.setStyler(signal.mStyler)
    }

    /**
     * The theme is applied on the first map load only; later changes come through
     * receiveThemeUpdatedSignal.
     */
    override fun receiveMapViewLoadedSignal(signal: VMEMapViewLoadedSignal) {
        if (!mThemeIsLoaded) {
            loadTheme()
        }
    }

    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        // Must arrive before receivePoiDataLoadedSignal, or that signal builds no adapter.
        venueLayout = signal.mVenueLayout
    }

    override fun receivePoiDataLoadedSignal(signal: VMEPoiDataLoadedSignal) {
        Log.d("VMELocatePoiView", "receivePoiDataLoadedSignal : $signal")
        // Without a venue layout, the signal is ignored and the list stays empty. Each accepted
        // signal replaces the adapter with a new one and refilters.
        if(venueLayout != null)
        {
            mAdapter = VMELocatePoiAdapter(context,
                                           resourceManager,
                                           themeLoader,
                                           signal.mPoiInternalDao,
                                           signal.mPoiDao,
                                           signal.mCategoryDao,
                                           listView,
                                           venueLayout!!)
            // ListView
            listView.adapter = mAdapter
            // Apply search on currently displayed view
            performFilteringWithSearchBarAndCategory()
        }
    }

    /**
     * The list is refiltered even when no adapter exists; the filter coroutine then only scrolls
     * the list.
     */
    override fun receivePoiDataUpdatedSignal(signal: VMEPoiDataUpdatedSignal) {
        // Pass the call to LocatePoiAdapter
        mAdapter?.let {
            it.poiUpdated()
        } ?: Log.d("handlePoiDataUpdated", "LocatePoiAdapter should be initialized first")

        // Apply search on currently displayed list
        performFilteringWithSearchBarAndCategory()
    }

    /**
     * Safe-area insets pad the inner background view rather than mView itself. If that view is
     * missing, nothing happens.
     */
    override fun receiveSafeAreaSignal(signal: VMESafeAreaSignal) {
        // Apply safe areas paddings
        val view = mView.findViewById<View>(viewID)
        view?.apply {
            setPadding(signal.leftSafeArea, signal.topSafeArea,
                signal.rightSafeArea, signal.bottomSafeArea)
        }
    }

    /**
     * Theme updates are skipped while the map view holder is detached.
     */
    override fun receiveThemeUpdatedSignal() {
        // Update theme only if mapViewHolder is attached
        if (mapViewHolder.isAttached()) {
            loadTheme()
        }
    }

    override fun removeViewHandler(removeAction: (View) -> Unit) {
        // The keyboard is hidden before removal, while the search view still has a window token.
        hideSoftInputFromWindow()
        removeAction(mView)
        // Collapses the search view, undoing the expansion done in addViewHandler.
        mSearchView.onActionViewCollapsed()
    }

    override fun updateLayoutParams(layoutParams: RelativeLayout.LayoutParams) {
        // Supplies the layout params that inflating without a parent left unset.
        mView.layoutParams = layoutParams
    }

    /**
     * Close button of the most recently added category tag; set in addCategoryView.
     */
    private var mImageBtn: ImageButton? = null

    companion object {
        private const val TAG = "VisioMoveEssential"
    }

}
