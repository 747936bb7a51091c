package com.renlevex.visiomoveessential.internal.views.adapter

import android.widget.Filter

import com.renlevex.visiomoveessential.models.VMECategory
import com.renlevex.visiomoveessential.models.VMEPoi

import java.text.Normalizer
import java.util.Locale

/**
 * Filter for the POIs and Categories of the VMELocatePoiView.
 *
 * @param poisAndCategoriesNameComparator A custom name comparator.
 */
internal open class VMELocatePoiFilter(
    private val poisAndCategoriesNameComparator: VMEPoisAndCategoriesNameComparator = VMEPoisAndCategoriesNameComparator(),
    private val onResult: (List<Pair<Long, Any>>?) -> Unit = { }
) : Filter() {
    /**
     * Sorted POIs and Categories to display.
     */
    private var sortedPoisAndCategories: List<Any> = listOf()

    /**
     * The categoryID to filter on.
     */
    private var selectedCategory: String = ""

    // When false and the query is empty, every POI is listed, since there is no category row to
    // drill into.
    private var hasCategories: Boolean = false

    // Private methods

    /**
     * @param input String.
     * @return normalized String
     */
    private fun normalize(input: String): String {
        // NFD splits accented letters into base letter plus combining mark, and removing \p{Mn}
        // drops the marks. For example, "Café" becomes "Cafe", so matching ignores accents as well
        // as case.
        val nrdForm = Normalizer.normalize(input, Normalizer.Form.NFD)
        return "[\\p{Mn}]".toRegex().replace(nrdForm, "")
    }

    override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
        val filterResults = Filter.FilterResults()
        val objectList = mutableListOf<Pair<Long, Any>>()
        // normalizing for string comparison
        val filter = normalize(constraint.toString()).uppercase(Locale.getDefault())
        // The index counts every item, including rejected ones, so ids are positions in the sorted
        // list.
        var i = 0L
        for (poiOrCategory in sortedPoisAndCategories) {
            when (poiOrCategory) {
                is VMEPoi -> {
                    val name = normalize(poiOrCategory.name).uppercase(Locale.getDefault())
                    // Filter on category if available
                    if (name.isNotEmpty() && name.contains(filter)
                        && (selectedCategory.isEmpty() && constraint.isNotEmpty()
                            || poiOrCategory.categories.contains(selectedCategory))
                    ) {
                        objectList.add(Pair(i, poiOrCategory))
                    } else if (!hasCategories && constraint.isEmpty()) {
                        objectList.add(Pair(i, poiOrCategory))
                    }
                }
                is VMECategory -> {
                    val name = normalize(poiOrCategory.name).uppercase(Locale.getDefault())
                    // An empty query is contained in every name, so all categories match.
                    if (name.isNotEmpty() && name.contains(filter)) {
                        // Filter on category
                        if (selectedCategory.isEmpty()) {
                            objectList.add(Pair(i, poiOrCategory))
                        }
                    }
                }
            }
            i++
        }

        filterResults.values = objectList
        filterResults.count = objectList.size
        return filterResults
    }

    override fun publishResults(constraint: CharSequence, filterResults: Filter.FilterResults?) {
        // Null results reach the adapter as null, which it shows as zero rows.
        onResult(filterResults?.values as? List<Pair<Long, Any>>)
    }

    /**
     * Set the categoryID to filter on.
     *
     * @param pCategoryID The categoryID to filter on.
     */
    fun setCategoryID(pCategoryID: String) {
        selectedCategory = pCategoryID
    }

    /**
     * Save the list of POIs and Categories.
     *
     * @param pois       The POIs used for the filter.
     * @param categories The categories used for the filter.
     */
    fun setPoiAndCategories(pois: List<VMEPoi>, categories: List<VMECategory>) {
        val poisAndCategories: MutableList<Any> = arrayListOf()
        poisAndCategories.addAll(pois)
        poisAndCategories.addAll(categories)
        // sortBy alphabetic order (category on top)
        sortedPoisAndCategories = poisAndCategories.sortedWith(poisAndCategoriesNameComparator)
        hasCategories = categories.isNotEmpty()
    }
}
