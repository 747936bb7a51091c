/*
 * Read-write visibility flags for the navigation header view and the selector view.
 */
package com.renlevex.visiomoveessential.internal.views

internal interface VMEViewControlInterface {
    var navigationHeaderViewVisible: Boolean

    var selectorViewVisible: Boolean
}
