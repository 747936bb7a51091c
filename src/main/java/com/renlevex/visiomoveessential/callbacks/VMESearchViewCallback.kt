package com.renlevex.visiomoveessential.callbacks

/**
 * Allows to react to the Search View displayed in map.
 */
interface VMESearchViewCallback {
    /**
     * Called when the search is cancelled.
     */
    fun searchViewDidCancel()

    /**
     * Called with the search terms.
     * @param searchTerm represent the search terms.
     */
    fun searchView(searchTerm: String)
}
