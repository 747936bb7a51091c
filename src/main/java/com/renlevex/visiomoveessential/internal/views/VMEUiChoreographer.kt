/*
 * Keeps the overlay views inside the map view group in step with the current state. Each state
 * signal clears the group and re-adds only the views that state needs. Before each view is added,
 * its RelativeLayout params are rebuilt from resource margins, the latest safe-area insets and the
 * visibility flags. A safe-area change re-runs the same layout for the remembered state. The
 * map-view-loaded signal installs key forwarding and a hierarchy listener. MAP, POI_INFO and ROUTE
 * read appParams with !!, so the parameters signal must arrive before any of those states is laid
 * out.
 */
package com.renlevex.visiomoveessential.internal.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMESafeAreaReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMESafeAreaSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateSignal
import com.renlevex.visiomoveessential.internal.models.VMEAppParams
import com.renlevex.visiomoveessential.internal.models.VMEState
import com.renlevex.visiomoveessential.internal.utils.VMELocale
import com.renlevex.visiomoveessential.internal.views.subviews.VMEMapViewHolder

/**
 * VMEUiChoreographer adds and removes the views in the map view according to the current state.
 */
internal class VMEUiChoreographer(
        notificationCenter: VMENotificationCenter, context: Context,
        private val poiInfoView: VMEPoiInfoView,
        private val selectorView: VMESelectorView,
        private val compassView: VMECompassView,
        private val locationTrackerView: VMELocationTrackerView,
        private val locatePoiButtonView: VMELocatePoiButtonView,
        private val locatePoiView: VMELocatePoiView,
        private val routeSetupView: VMERouteSetupView,
        private val topSafeMarginView: VMETopSafeMarginView,
        private val routeView: VMERouteView,
        private val navigationView: VMENavigationView,
        private val errorView: VMEErrorView,
        private val splashView: VMESplashView,
        private val mapViewHolder: VMEMapViewHolder)
    : VMEViewControlInterface, VMEMapViewLoadedReceiver, VMEParametersLoadedReceiver, VMESafeAreaReceiver, VMEStateReceiver {

    /**
     * Kept so that a safe-area change can rebuild the layout of the state already on screen. It
     * starts as UNKNOWN, which falls into the else branch of updateUIForState, so nothing is added
     * or removed.
     */
    private var currentState: VMEState
        = VMEState.UNKNOWN

    /**
     * These are the insets from the last VMESafeAreaSignal. They stay 0 until the first one
     * arrives, so until then every layout uses only margin.
     */
    private var topSafeArea    = 0
    private var bottomSafeArea = 0
    private var leftSafeArea   = 0
    private var rightSafeArea  = 0

    /**
     * These two flags are plain properties with no custom setter. A change to either one takes
     * effect the next time updateUIForState runs.
     */
    override var selectorViewVisible  = true
    override var navigationHeaderViewVisible = true

    /**
     * Stays null until receiveParametersLoadedSignal runs. The layout getters and updateUIForState
     * dereference it, mostly with !!.
     */
    private var appParams: VMEAppParams?  = null
    /**
     * Holds every managed view. removeAllViewsExcept walks this list. The key listener also walks
     * it in this order, and the first attached view whose handler returns true consumes the key.
     */
    private var viewHolders: List<VMEViewInterface>
    /**
     * The next three values are sizes read once from dimension resources, converted to whole
     * pixels with toInt, which truncates, so 16.75 becomes 16.
     */
    private var margin: Int = 0
    private var searchViewSize: Int = 0
    private var routeViewElevation: Int = 0

    companion object {
        private const val TAG = "VisioMoveEssential"
        /**
         * Used only by sceneLayoutSmallParam to build 1 by 1 layout params.
         */
        const val INITIAL_SURFACE_VIEW_WIDTH = 1
        const val INITIAL_SURFACE_VIEW_HEIGHT = 1
    }

    init {
        // The order here sets key dispatch priority, with selectorView consulted first.
        viewHolders = listOf(selectorView, poiInfoView, compassView,
                locationTrackerView, locatePoiButtonView, locatePoiView,
                routeSetupView, routeView, topSafeMarginView,
                navigationView, errorView, splashView)

        // Get margin from the R file. It is not configurable.
        val res = context.resources
        margin = res.getDimension(R.dimen.margin).toInt()
        searchViewSize = res.getDimension(R.dimen.search_view_button_height).toInt()
        routeViewElevation = res.getDimension(R.dimen.big_elevation_shadow).toInt()
        // Registers this object with the notification center for the signals handled by the
        // receive methods below.
        notificationCenter.addObserver(this)            // with self in parameter
    }

    /**
     * Called from the hierarchy listener whenever the route view is attached. Without a navigation
     * view below it, the route view ends the header, so it gets an elevation shadow and its
     * separator is hidden. Otherwise the navigation view sits directly BELOW it (see
     * navigationLayoutParam), so it stays flat and keeps the separator. appParams must already be
     * loaded.
     */
    private fun addShadowToRouteViewIfNecessary(view: View) {
        if (!appParams!!.navigationParams.navigationViewAvailable) { // Add shadow to fix header
            view.elevation = routeViewElevation.toFloat()
            view.findViewById<View>(R.id.headerSeparator).visibility = View.GONE
        } else {
            view.elevation = 0f
            view.findViewById<View>(R.id.headerSeparator).visibility = View.VISIBLE
        }
    }

    /**
     * Each getter builds fresh params on every read, so it always reflects the current insets and
     * flags. The end margin uses the inset on the physical end side: leftSafeArea in RTL,
     * rightSafeArea otherwise. For example, margin 16 and rightSafeArea 0 in LTR give marginEnd
     * 16.
     */
    private val compassLayoutParam: RelativeLayout.LayoutParams
        get() {
            val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            if (VMELocale.isLayoutRtl()) {
                params.marginEnd = margin + leftSafeArea
            } else {
                params.marginEnd = margin + rightSafeArea
            }
            params.bottomMargin = margin

            // When visible, the selector already carries the bottom inset in its own margin, so
            // the compass just sits above it. Without the selector, the compass pins to the bottom
            // and adds the inset itself: margin 16 plus bottomSafeArea 34 gives bottomMargin 50.
            if (selectorViewVisible) {
                params.addRule(RelativeLayout.ABOVE, selectorView.viewID)
            } else {
                params.bottomMargin += bottomSafeArea
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            return params
        }

    private val locationTrackerLayoutParam: RelativeLayout.LayoutParams
        get() {
            val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            // Same end margin as the compass, which follows the layout direction. Stacked above the
            // compass when it is shown; otherwise the bottom inset applies only without the selector.
            if (VMELocale.isLayoutRtl()) {
                params.marginEnd = margin + leftSafeArea
            } else {
                params.marginEnd = margin + rightSafeArea
            }
            params.bottomMargin = margin
            // The safe call makes this false while appParams is null. In both MAP and ROUTE the
            // compass is added under this same flag, so the ABOVE anchor is present whenever this
            // rule is chosen.
            if (appParams?.compassParams?.enabled == true) {
                params.addRule(RelativeLayout.ABOVE, compassView.viewID)
            } else if (selectorViewVisible) {
                params.addRule(RelativeLayout.ABOVE, selectorView.viewID)
            } else {
                params.bottomMargin += bottomSafeArea
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            return params
        }

    /**
     * Centered at the bottom and lifted by the inset, for example margin 16 plus bottomSafeArea 34
     * gives bottomMargin 50. The compass and location tracker rely on this when they stack above
     * it.
     */
    private val selectorLayoutParam: RelativeLayout.LayoutParams
        get() {
            val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            params.bottomMargin = margin + bottomSafeArea
            return params
        }

    /**
     * Fills the parent. The margins apply only the physical left and right insets, so the content
     * stays clear of side cutouts, while top and bottom are left at 0. Both the start/end and the
     * left/right rule pairs are set.
     */
    private val poiInfoLayoutParam: RelativeLayout.LayoutParams
        get() {
            val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT)
            params.setMargins(leftSafeArea, 0, rightSafeArea, 0)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            return params
        }

    /**
     * Takes the full width at a fixed height of searchViewSize and sits below the top inset. For
     * example, topSafeArea 24 and margin 16 give a top margin of 40, with horizontal margins of
     * margin plus each side inset.
     */
    private val locatePoiButtonLayoutParam: RelativeLayout.LayoutParams
        get() {
            val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    searchViewSize)
            params.setMargins(
                    leftSafeArea + margin,
                    topSafeArea + margin,
                    margin + rightSafeArea,
                    0)
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            return params
        }

    /**
     * Aligning to all four parent edges stretches the view over the whole parent despite
     * WRAP_CONTENT. No inset margins are applied here.
     */
    private val locatePoiLayoutParam: RelativeLayout.LayoutParams
        get() {
            val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            return params
        }

    /**
     * Uses the same all-edges alignment, so the route setup view covers the whole map view. The
     * locate POI overlay is later stacked over it in the LOCATE_POI state.
     */
    private val routeSetupLayoutParam: RelativeLayout.LayoutParams
        get() {
            val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            return params
        }

    /**
     * Full width and hung BELOW topSafeMarginView. In ROUTE the route view is added only when
     * navigationHeaderViewVisible is true, and that same flag also adds topSafeMarginView, so the
     * anchor exists.
     */
    private val routeLayoutParam: RelativeLayout.LayoutParams
        get() {
            val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            params.addRule(RelativeLayout.BELOW, topSafeMarginView.viewID)
            return params
        }

    private val navigationLayoutParam: RelativeLayout.LayoutParams
        get() {
            val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            // Sits under the route header when it is shown, otherwise directly under the top
            // spacer. ROUTE adds the spacer whenever navigationViewAvailable is true, so either
            // anchor is present.
            if (navigationHeaderViewVisible) params.addRule(RelativeLayout.BELOW, routeView.viewID)
            else params.addRule(RelativeLayout.BELOW, topSafeMarginView.viewID)
            return params
        }

    private val errorLayoutParam: RelativeLayout.LayoutParams
        get() {
            // Centered in the parent, with margin on all four sides so it keeps a gap from the
            // edges when its content is wide.
            val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.marginStart = margin
            params.marginEnd = margin
            params.topMargin = margin
            params.bottomMargin = margin
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            return params
        }

    /**
     * With no rules set, RelativeLayout places the splash at the parent's top-left at its own
     * wrapped size.
     */
    private val splashLayoutParam: RelativeLayout.LayoutParams
        get() = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )

    /**
     * A spacer whose height equals the top inset, so it is 0 high when there is no inset. The
     * route and navigation views hang below it so they clear the status area.
     */
    private val topSafeMarginParam: RelativeLayout.LayoutParams
        get() {
            val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    topSafeArea)
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            return params
        }

    /**
     * Built from the 1 by 1 companion constants.
     */
    private val sceneLayoutSmallParam: RelativeLayout.LayoutParams
        get() = RelativeLayout.LayoutParams(
                INITIAL_SURFACE_VIEW_WIDTH,
                INITIAL_SURFACE_VIEW_HEIGHT)

    /**
     * Is view in the map view group.
     *
     * @return true if view is in the view group, false otherwise.
     */
    private fun isViewInViewGroup(vmevi: VMEViewInterface): Boolean {
        // Matches children by id alone, so any child carrying the same id counts as attached. It
        // returns false when the map view is not available.
        val viewGroup = mapViewHolder.getMapView()
        if (viewGroup != null) {
            val nbChildren = viewGroup.childCount
            for (j in 0 until nbChildren) {
                val childView = viewGroup.getChildAt(j)
                if (childView.id == vmevi.viewID) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Remove All views.
     */
    private fun removeAllViews() {
        // An empty exception list means every view in viewHolders is handed its remove handler.
        removeAllViewsExcept(emptyList())
    }

    /**
     * Remove all views except
     */
    private fun removeAllViewsExcept(list: List<VMEViewInterface>) {
        // Each view is given a callback that detaches it from the current map view. If the map
        // view is null, the callback removes nothing.
        for (vmevi in viewHolders) {
            if (!list.contains(vmevi)) {
                vmevi.removeViewHandler {
                    val viewGroup = mapViewHolder.getMapView()
                    viewGroup?.removeView(it)
                }
            }
        }
    }

    /**
     * On State change, set UI.
     *
     * @param state VMEState
     */
    private fun updateUIForState(state: VMEState) {
        // Recorded before the null check, so a state that arrives while the map view is missing is
        // still remembered. A later inset change then lays it out.
        currentState = state
        val viewGroup = mapViewHolder.getMapView()
        if (viewGroup != null) {
            // Every handled branch clears first and then adds, so views from the previous state
            // never linger. Any other state, including UNKNOWN, returns before clearing and leaves
            // the current views as they are.
            when (state) {
                VMEState.MAP -> {
                    removeAllViews()
                    // The !! here throws if no parameters signal has arrived yet.
                    if (appParams!!.compassParams.enabled) {
                        compassView.updateLayoutParams(compassLayoutParam)
                        compassView.addViewHandler {
                            viewGroup.addView(it)
                        }
                    }
                    if (appParams!!.locationParams.buttonAvailable) {
                        locationTrackerView.updateLayoutParams(locationTrackerLayoutParam)
                        locationTrackerView.addViewHandler {
                            viewGroup.addView(it)
                        }
                    }
                    if (appParams!!.locatePoiParams.buttonAvailable) {
                        locatePoiButtonView.updateLayoutParams(locatePoiButtonLayoutParam)
                        locatePoiButtonView.addViewHandler {
                            viewGroup.addView(it)
                        }
                    }
                    // The selector is added only while selectorViewVisible is true. The compass
                    // and tracker params read the same flag to decide whether to stack above it.
                    if (selectorViewVisible) {
                        selectorView.updateLayoutParams(selectorLayoutParam)
                        selectorView.addViewHandler {
                            viewGroup.addView(it)
                        }
                    }

                }
                VMEState.POI_INFO -> {
                    removeAllViews()
                    if (appParams!!.locatePoiParams.buttonAvailable) {
                        locatePoiButtonView.updateLayoutParams(locatePoiButtonLayoutParam)
                        locatePoiButtonView.addViewHandler {
                            viewGroup.addView(it)
                        }
                    }
                    // The POI info view is always shown in this state, and only the locate POI
                    // button may accompany it.
                    poiInfoView.updateLayoutParams(poiInfoLayoutParam)
                    poiInfoView.addViewHandler {
                        viewGroup.addView(it)
                    }
                }
                VMEState.LOCATE_POI -> {
                    // The route setup view is kept attached, and locatePoiView is added after it,
                    // so it comes later in child order over the setup screen.
                    removeAllViewsExcept(listOf(routeSetupView))
                    locatePoiView.updateLayoutParams(locatePoiLayoutParam)
                    locatePoiView.addViewHandler {
                        viewGroup.addView(it)
                    }
                }
                // A full clear also drops any locate POI overlay left over from the LOCATE_POI
                // state.
                VMEState.ROUTE_SETUP -> {
                    removeAllViews()
                    routeSetupView.updateLayoutParams(routeSetupLayoutParam)
                    routeSetupView.addViewHandler {
                        viewGroup.addView(it)
                    }
                }
                VMEState.ROUTE -> {
                    removeAllViews()
                    // The spacer is needed whenever the route header or the navigation view is
                    // shown, because both of them anchor BELOW it.
                    if (navigationHeaderViewVisible || appParams!!.navigationParams.navigationViewAvailable) {
                        topSafeMarginView.updateLayoutParams(topSafeMarginParam)
                        topSafeMarginView.addViewHandler {
                            viewGroup.addView(it)
                        }
                    }
                    if (selectorViewVisible) {
                        selectorView.updateLayoutParams(selectorLayoutParam)
                        selectorView.addViewHandler {
                            viewGroup.addView(it)
                        }
                    }
                    if (navigationHeaderViewVisible) {
                        // Attaching it fires the hierarchy listener, which then sets its shadow
                        // and separator.
                        routeView.updateLayoutParams(routeLayoutParam)
                        routeView.addViewHandler {
                            viewGroup.addView(it)
                        }
                    }
                    if (appParams!!.navigationParams.navigationViewAvailable) {
                        navigationView.updateLayoutParams(navigationLayoutParam)
                        navigationView.addViewHandler {
                            viewGroup.addView(it)
                        }
                    }
                    if (appParams!!.compassParams.enabled) {
                        compassView.updateLayoutParams(compassLayoutParam)
                        compassView.addViewHandler {
                            viewGroup.addView(it)
                        }
                    }
                    if (appParams!!.locationParams.buttonAvailable) {
                        locationTrackerView.updateLayoutParams(locationTrackerLayoutParam)
                        locationTrackerView.addViewHandler {
                            viewGroup.addView(it)
                        }
                    }
                }
                VMEState.UPDATE_BUNDLE -> {
                    removeAllViews()
                    // Only the splash is shown while the bundle updates.
                    splashView.updateLayoutParams(splashLayoutParam)
                    splashView.addViewHandler {
                        viewGroup.addView(it)
                    }
                }
                VMEState.ERROR -> {
                    removeAllViews()
                    // Only the error view remains after the clear.
                    errorView.updateLayoutParams(errorLayoutParam)
                    errorView.addViewHandler {
                        viewGroup.addView(it)
                    }
                }
                else -> return
            }
        }
    }

    /**
     * Does nothing if the map view is not available yet. Otherwise the group is made focusable,
     * including in touch mode, so its key listener can receive key events.
     */
    override fun receiveMapViewLoadedSignal(signal: VMEMapViewLoadedSignal) {
        val viewGroup = mapViewHolder.getMapView()
        if (viewGroup != null) {
            // Set Focusable Root View
            viewGroup.isFocusable = true
            viewGroup.isFocusableInTouchMode = true
            viewGroup.setOnKeyListener { v, keyCode, event ->
                // Forward the key event to every view currently in the map view
                for (vmevi in viewHolders) {
                    // Only views currently attached get the key. The first one that returns true
                    // consumes it, and false lets default handling continue.
                    if (isViewInViewGroup(vmevi)) {
                        if (vmevi.onKeyHandler(v, keyCode, event)) {
                            return@setOnKeyListener true
                        }
                    }
                }
                false
            }

            // Runs on every child addition, including those made by updateUIForState, so the
            // per-view setup below is reapplied each time a view is attached.
            viewGroup.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View, child: View) {
                    if (child.id == R.id.routeView) {
                        addShadowToRouteViewIfNecessary(child)
                    }
                    if (child.id == R.id.searchView) {
                        // requestFocusFromTouch lets the child take focus even if it is focusable
                        // only outside touch mode. requestFocus then asks for focus in the normal
                        // way.
                        child.requestFocusFromTouch()
                        child.requestFocus()
                    }
                }

                override fun onChildViewRemoved(parent: View, child: View) {
                    // Nothing to do
                }
            })
        }
    }

    /**
     * Receive Parameters Loaded Signal.
     *
     * @param signal VMEParametersLoadedSignal
     */
    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        // Only stores the parameters. Nothing is rebuilt until the next state change or inset
        // change.
        appParams = signal.mAppParams
    }

    /**
     * Receive Safe Area Signal.
     *
     * @param signal VMESafeAreaSignal
     */
    override fun receiveSafeAreaSignal(signal: VMESafeAreaSignal) {
        // save safe area insets and update layouts
        if (topSafeArea != signal.topSafeArea
                || bottomSafeArea != signal.bottomSafeArea
                || leftSafeArea != signal.leftSafeArea
                || rightSafeArea != signal.rightSafeArea) {
            // Reached only when at least one inset differs, so a repeated identical signal does
            // not tear down and re-add the views. For example, top changing from 0 to 24 rebuilds
            // the current state.
            topSafeArea = signal.topSafeArea
            bottomSafeArea = signal.bottomSafeArea
            leftSafeArea = signal.leftSafeArea
            rightSafeArea = signal.rightSafeArea
            updateUIForState(currentState)
        }
    }

    /**
     * Receive State Signal. Set UI.
     *
     * @param signal VMEStateSignal
     */
    override fun receiveStateSignal(signal: VMEStateSignal) {
        // New state
        if (signal.oldState !== signal.newState) {
            // The check compares the signal's own old and new states by identity, not against
            // currentState, and skips the rebuild when they are the same.
            updateUIForState(signal.newState)
        }
    }
}
