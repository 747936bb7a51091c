package com.renlevex.visiomoveessential.internal.views.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.datasource.category.VMECategoryDao
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiDao
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiInternalDao
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager.VMEDrawableReadyCallback
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMEAndroidLogger
import com.renlevex.visiomoveessential.internal.utils.VMELogger
import com.renlevex.visiomoveessential.internal.views.utils.VMEGradientDrawable
import com.renlevex.visiomoveessential.internal.views.utils.VMELocatePoiStyler
import com.renlevex.visiomoveessential.models.VMECategory
import com.renlevex.visiomoveessential.models.VMEPoi

/**
 * This adapter overrides the [BaseAdapter] and the [Filterable].
 *
 * This adapter will be used for Pois and Categories.
 *
 * @param context The Android application context.
 * @param listView The list view.
 */
internal class VMELocatePoiAdapter(private val context: Context,
                                   private val resourceManager: VMEResourceManager,
                                   private val themeLoader: VMEThemeLoader,
                                   private val poiInternalDao: VMEPoiInternalDao,
                                   private val poiDao: VMEPoiDao,
                                   private val categoryDao: VMECategoryDao,
                                   private val listView: ListView,
                                   private val venueLayout: VMEVenueLayout,
                                   private val logger: VMELogger = VMEAndroidLogger()
) : BaseAdapter(), Filterable {
    /**
     * Each pair is (index in the filter's sorted list, POI or category); it stays null until the
     * filter first publishes.
     */
    private var mFilteredObjectList: List<Pair<Long, Any>>? = null
    private val poiFilter: VMELocatePoiFilter
    private var mStyler: VMELocatePoiStyler? = null

    /**
     * @return The count of POIs and Categories.
     */
    override fun getCount(): Int {
        // Zero rows until a filter pass has run, because the init block loads data but never
        // filters.
        val filteredObjectList = mFilteredObjectList
        return filteredObjectList?.size ?: 0
    }

    /**
     * @return the [Filter] for this list adapter.
     */
    override fun getFilter(): Filter {
        return poiFilter
    }

    /**
     * @return The POI or Category object at the position.
     *
     * @param position The position.
     * @return Object The POI or Category object.
     */
    override fun getItem(position: Int): Any? {
        val filteredObjectList = mFilteredObjectList
        return filteredObjectList?.getOrNull(position)?.second
    }

    /**
     * @return The row id of the object.
     *
     * @param position The position.
     * @return long The id.
     */
    override fun getItemId(position: Int): Long {
        // The id is the item's index in the full sorted list, not the POI or category id, so it is
        // unchanged across queries over the same data.
        val filteredObjectList = mFilteredObjectList
        return filteredObjectList?.getOrNull(position)?.first ?: 0
    }

    /**
     * @return A view for each row item.
     *
     * @param position The position
     * @param convertView The reusable view
     * @param parent The parent ViewGroup
     * @return View A View corresponding to the data at the specified position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val poi = getItem(position)
        var retView = convertView
        // Any other item, such as a position past the end, skips both branches and falls through
        // to the placeholder view.
        if (poi is VMEPoi) {
            // Check if an existing view is being reused, otherwise inflate the view
            val view = if (convertView != null
                && convertView.id == R.id.locate_poi_view_list_poi_item) {
                // A recycled view is reused only if its root id matches this row type; otherwise a
                // category row would be bound as a POI row.
                convertView
            } else
                (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    mPoiViewResource,
                    parent,
                    false)
            // Background colors for the enabled and disabled states
            val stateSet = arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled))
            // The order matches stateSet: primary colour when enabled, disabled colour otherwise.
            val stateList = intArrayOf(themeLoader.colorPrimary, themeLoader.buttonColorDisabled)
            val colorStateList = ColorStateList(stateSet, stateList)
            val gradientDrawable = VMEGradientDrawable()
            gradientDrawable.setColorStateList(colorStateList)
            view.background = gradientDrawable
            // Set the Loading image
            (view.findViewById<View>(R.id.item_image) as ImageView).setImageDrawable(null)
            val icon = poi.icon
            // Asynchronous loading for images
            resourceManager.getDrawable(icon, object : VMEDrawableReadyCallback {
                override fun onDrawableReady(drawable: Drawable) {
                    // The callback may fire after scrolling, so the position is mapped to the row
                    // currently showing it. Off-screen positions give an index that getChildAt
                    // answers with null.
                    val firstListItemPosition = listView.firstVisiblePosition
                    if (position - firstListItemPosition < listView.childCount) {
                        val child = listView.getChildAt(position - firstListItemPosition)
                        if (child != null) {
                            val imageView = child.findViewById<View>(R.id.item_image) as ImageView
                            imageView.setImageDrawable(drawable)
                        }
                    }
                }
            })
            // Set the POI properties for text views
            val nameTextView = view.findViewById<View>(R.id.poi_text) as TextView
            // Theme colours are set on every bind because recycled rows keep whatever was applied
            // before.
            nameTextView.text = poi.name
            nameTextView.setTextColor(themeLoader.textColorPrimary)
            val buildingNameTextView = view.findViewById<View>(R.id.poi_building_text) as TextView
            val floorNameTextView = view.findViewById<View>(R.id.poi_floor_text) as TextView
            buildingNameTextView.setTextColor(themeLoader.textColorSecondary)
            floorNameTextView.setTextColor(themeLoader.textColorSecondary)
            val vmePoiInternal = poiInternalDao.getPoi(poi.id)
            if (vmePoiInternal == null) {
                buildingNameTextView.text = null
                floorNameTextView.text = null
            } else {
                buildingNameTextView.text = null
                floorNameTextView.text = null
                val scene = venueLayout.getSceneByLayerName(vmePoiInternal.layerName)
                if (scene != null) {
                    // Outdoor scenes have no building or floor, so the venue name takes the
                    // building slot.
                    if (scene.isOutside()) {
                        buildingNameTextView.text = venueLayout.name
                        floorNameTextView.text = null
                    } else {
                        // A missing building or floor leaves that text empty.
                        venueLayout.buildings[scene.buildingID]?.let {
                            buildingNameTextView.text = it.name
                            it.floors[scene.floorID]?.let { floorNameTextView.text = it.name }
                        }
                    }
                }
            }
            retView = view
        } else if (poi is VMECategory) {
            // Check if an existing view is being reused, otherwise inflate the view
            val view = if (convertView != null
                && convertView.id == R.id.locate_poi_view_list_category_item) {
                convertView
            } else
                (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    mCategoryViewResource,
                    parent,
                    false)
            val gradientDrawable = GradientDrawable()
            gradientDrawable.setColor(themeLoader.colorPrimaryLight)
            gradientDrawable.setStroke(context.resources.getDimension(R.dimen.border_width).toInt(),
                themeLoader.colorPrimaryDark)
            // Every row but the first extends its drawable up by one border width, hiding its top
            // stroke. The row above's bottom stroke then serves as the single separator. With a
            // 2px border, adjacent rows show one 2px line instead of 4px.
            val layerDrawable = LayerDrawable(arrayOf(gradientDrawable))
            layerDrawable.setLayerInset(
                0,
                0,
                if (position == 0) 0 else -context.resources.getDimension(R.dimen.border_width).toInt(),
                0,
                0)
            view.background = layerDrawable
            // Set the Loading image
            (view.findViewById<View>(R.id.item_image) as ImageView).setImageDrawable(null)
            val icon = poi.icon
            // Asynchronous loading for images
            resourceManager.getDrawable(icon, object : VMEDrawableReadyCallback {
                override fun onDrawableReady(drawable: Drawable) {
                    val firstListItemPosition = listView.firstVisiblePosition
                    if (position - firstListItemPosition < listView.childCount) {
                        val child = listView.getChildAt(position - firstListItemPosition)
                        if (child != null) {
                            val imageView = child.findViewById<ImageView>(R.id.item_image)
                            imageView?.setImageDrawable(drawable)
                        }
                    }
                }
            })
            // Set the Category properties for text views
            val categoryTextView = view.findViewById<View>(R.id.category_text) as TextView
            categoryTextView.text = poi.name
            categoryTextView.setTextColor(themeLoader.textColorPrimary)
            // Recounted from the DAO on every bind, costing one pass over all active POIs per
            // category row.
            val numberOfPoi = countPois(poi)
            // The plural form is chosen from the count, then the same count is formatted into it.
            val pluralRes = context.resources.getQuantityString(R.plurals.LocatePoiView_Pois, numberOfPoi)
            val categoryDetailsTextView = view.findViewById<View>(R.id.category_details_text) as TextView
            categoryDetailsTextView.text = String.format(pluralRes, numberOfPoi)
            categoryDetailsTextView.setTextColor(themeLoader.textColorSecondary)
            retView = view
        }
        // The styler runs last so it can override the theme colours and backgrounds set above.
        if (mStyler != null && poi != null && retView != null) {
            // Last minute styler
            mStyler!!.styleView(retView, poi)
        }
        // getView must return a non-null view, so unknown items get an empty view.
        return retView ?: View(context)
    }

    /**
     * Perform the filtering.
     *
     * @param filter   The filter string.
     * @param mCategoryID The ID of the category to filter on.
     */
    fun performFiltering(mCategoryID: String, filter: CharSequence?) {
        // The category must be set before filter() is called, since the filter pass reads it when
        // it runs.
        poiFilter.setCategoryID(mCategoryID)
        poiFilter.filter(filter)
    }

    /**
     * Update the POIs.
     */
    fun poiUpdated() {
        try {
            // This only replaces the filter's source lists. The visible rows change on the next
            // performFiltering call.
            poiFilter.setPoiAndCategories(getPoi(), getCategory())
        }
        catch (ex: Exception) {
            // A failure is logged at debug level and swallowed, leaving the previous lists in
            // place.
            logger.d(VMELocatePoiAdapter::class.java.simpleName, "poiUpdated crash with exception : " + (ex.localizedMessage ?: "unknown"))
        }
    }

    fun setStyler(pStyler: VMELocatePoiStyler?) {
        mStyler = pStyler
    }

    // Private methods

    /**
     * Count the POIs in a Category.
     *
     * @param category The category.
     * @return int The count.
     */
    private fun countPois(category: VMECategory): Int {
        var nbPois = 0
        getPoi().forEach {
            if (it.categories.contains(category.id)) {
                nbPois++
            }
        }
        return nbPois
    }

    /**
     * @return The categories added to the scene.
     */
    private fun getCategory(): List<VMECategory> {
        return categoryDao.getAllIDs().mapNotNull { categoryDao.get(it) }
    }

    /**
     * @return The Pois added to the scene.
     */
    private fun getPoi(): List<VMEPoi> {
        // Only active POIs with a non-empty name are listed; ids with no POI behind them are
        // dropped.
        return poiDao.getActiveIDs().mapNotNull {poiDao.get(it) }.filter { it.name.isNotEmpty() }
    }

    companion object {
        // Private properties
        private val mPoiViewResource = R.layout.vme_poi_view
        
        private val mCategoryViewResource = R.layout.vme_category_view
    }

    /**
     * The filter must exist before poiUpdated() below, which writes into it.
     */
    init {
        // Create the filter
        poiFilter = VMELocatePoiFilter(onResult = {
            mFilteredObjectList = it
            notifyDataSetChanged()
        })

        // Load the POIs and categories into the filter
        poiUpdated()
    }
}
