/*
 * Runs the route setup screen, where the user picks a start and a list of destinations and then
 * hands a computed route back to whoever opened the screen. A session begins when
 * receiveRouteSetupViewRequestSignal stores a receiver ID and a request. Tapping a row posts a
 * locate-POI request, and the chosen POI comes back through receiveLocatePoiFinishSignal, which
 * edits the request and re-posts it. Each edit goes through requestRouteIfPossible, which asks the
 * route computer for a route tagged with this view's uuid; receiveComputeRouteFinishSignal caches
 * the result, shows duration and distance, and enables Go. Go, dismiss and back each post a finish
 * signal and clear the receiver ID, which ends the session. The inner adapter draws its rows
 * straight from the shared mRouteRequest, so the list has to be refreshed after every change to
 * it.
 */
package com.renlevex.visiomoveessential.internal.views

import com.renlevex.visiomoveessential.R
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.renlevex.visiomoveessential.enums.VMERouteDestinationsOrder
import com.renlevex.visiomoveessential.enums.VMERouteRequestType
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEComputeRouteFinishReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEComputeRouteFinishSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiFinishReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiFinishSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteSetupViewFinishSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteSetupViewRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteSetupViewRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMESafeAreaReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMESafeAreaSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedReceiver
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiDao
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiInternalDao
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.features.route.VMERouteComputer
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMELocale
import com.renlevex.visiomoveessential.internal.utils.math.VMEMath
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigation
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineRoute
import com.renlevex.visiomoveessential.internal.views.subviews.VMEListViewWithStickyFooter
import com.renlevex.visiomoveessential.internal.views.subviews.VMEMapViewHolder
import com.renlevex.visiomoveessential.internal.views.utils.VMEGradientDrawable
import com.renlevex.visiomoveessential.internal.views.utils.VMELocatePoiStyler
import com.renlevex.visiomoveessential.internal.views.utils.VMEUnitFormatter
import com.renlevex.visiomoveessential.models.VMEPoi
import com.renlevex.visiomoveessential.models.VMEPosition
import com.renlevex.visiomoveessential.models.VMERouteRequest
import com.renlevex.visiomoveessential.models.VMERouteResult
import com.renlevex.visiomoveessential.models.VMESceneContext

import java.util.UUID

/**
 * Constructing an instance registers it with notificationCenter at once, so every signal it
 * implements can reach it from then on.
 */
internal class VMERouteSetupView(
    private val context: Context,
    private val notificationCenter: VMENotificationCenter,
    private val resourceManager: VMEResourceManager,
    private val themeLoader: VMEThemeLoader,
    private val routeComputer: VMERouteComputer,
    private val mapViewHolder: VMEMapViewHolder
) : VMEViewInterface,
    VMEComputeRouteFinishReceiver,
    VMELocatePoiFinishReceiver,
    VMEMapDataLoadedReceiver,
    VMEMapViewLoadedReceiver,
    VMEParametersLoadedReceiver,
    VMEPoiDataLoadedReceiver,
    VMERouteSetupViewRequestReceiver,
    VMESafeAreaReceiver,
    VMEThemeUpdatedReceiver {

    /**
     * Row being edited: 0 is the origin, and row n is destination n-1 in
     * mRouteRequest.mDestinations. It is set when a row is tapped and read when the picked POI
     * comes back.
     */
    private var mEditedWaypointIndex = 0
    private var mOriginalRouteRequest: VMERouteRequest? = null
    private var mPoiClear: ImageButton? = null
    private var mPoiDao: VMEPoiDao? = null
    private var mPoiInternalDao: VMEPoiInternalDao? = null
    /**
     * ID of the caller that opened the current session. Null means no session is open; while it is
     * non-null, new setup requests are ignored.
     */
    private var mReceiverID: UUID? = null
    private var mThemeIsLoaded = false
    private var mVenueLayout: VMEVenueLayout? = null
    private var mVgNavigation: Vg3DEngineNavigation? = null
    /**
     * When mDestinations reaches this count, the add-destination footer is hidden; removing a
     * destination shows it again.
     */
    private val MAX_WAYPOINTS = 7
    /**
     * Tags this view's route computations so that receiveComputeRouteFinishSignal can ignore
     * results meant for other requesters.
     */
    private val uuid = UUID.randomUUID()

    /**
     * Sent with each locate-POI request to grey out choices. A VMEPoi is enabled only when
     * routeComputer reports it routable; any other object stays enabled.
     */
    private val mStyler = object : VMELocatePoiStyler {
        override fun styleView(pView: View, pObject: Any) {
            if (pObject is VMEPoi) {
                pView.isEnabled = routeComputer.routable(pObject.id, null)
            } else {
                pView.isEnabled = true
            }
        }
    }

    /**
     * Holds the outputs of the last successful computation. Go forwards these, and
     * updateOptimizeButton judges visibility from them rather than from mRouteRequest.
     */
    private val mRouteComputeResult = RouteComputeResult()

    /**
     * Default request used until a VMERouteSetupViewRequestSignal replaces it; the adapter reads
     * whatever this field holds at render time.
     */
    private var mRouteRequest: VMERouteRequest = VMERouteRequest(
        VMERouteRequestType.FASTEST,
        VMERouteDestinationsOrder.IN_ORDER,
        false
    )

    // region VIEWS

    private val mActivityOverlay: RelativeLayout
    private val mActivityOverlayProgressBar: ProgressBar
    private val mAccessible: SwitchCompat
    private val mCornerRadius: Int
    private val mDismissButton: ImageButton
    private val mGoButton: Button
    private val mHeaderTextView: TextView
    private val mListView: VMEListViewWithStickyFooter
    private val mOptimizeButton: SwitchCompat
    private val mRouteSetupAdapter: RouteSetupAdapter
    private val mView: View

    init {
        val res = context.resources
        // Read once here and applied as the Go button's corner radius each time the theme loads.
        mCornerRadius = res.getDimension(R.dimen.inter_corner_radius).toInt()

        notificationCenter.addObserver(this)

        // Inflate the main view
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        // Inflated without a parent, so it has no layout params until updateLayoutParams supplies
        // them or the host adds it.
        mView = inflater.inflate(R.layout.vme_route_setup_view, null)

        // Header
        mHeaderTextView = mView.findViewById<TextView>(R.id.routeSetupTitle)

        // Close button
        mDismissButton =
            mView.findViewById<ImageButton>(R.id.dismissButton).also {
                it.setOnClickListener {
                    // Acts only while a session is open. It posts a finish with no request, result
                    // or navigation, and clearing the ID makes further taps do nothing.
                    mReceiverID?.let { receiverId ->
                        notificationCenter.postAsyncNotification(
                            VMERouteSetupViewFinishSignal(null, null, receiverId, null)
                        )
                        mReceiverID = null
                    }
                }
            }

        // ListView
        mListView = mView.findViewById<VMEListViewWithStickyFooter>(R.id.routeWaypointList)
        mRouteSetupAdapter = RouteSetupAdapter()
        mListView.setAdapter(mRouteSetupAdapter)
        // Tapping any row, including the empty trailing row, starts a POI pick for that row; the
        // footer text tells the picker whether a start or a destination is wanted.
        mListView.setOnItemClickListener { _, _, position, _ ->
            mEditedWaypointIndex = position

            val footerString: String
            if (mEditedWaypointIndex == 0) {
                // we are editing the origin
                footerString = context.getString(R.string.RouteSetupView_AddStart)
            } else {
                footerString = context.getString(R.string.RouteSetupView_AddDestination)
            }
            // Passing mReceiverID lets receiveLocatePoiFinishSignal match the answer to this
            // session.
            notificationCenter.postAsyncNotification(
                VMELocatePoiRequestSignal(mReceiverID, footerString, mStyler)
            )
        }

        // Go button
        mGoButton = mListView.findViewById<Button>(R.id.startRouteButton).also {
            it.setOnClickListener {
                // Forwards the cached output of the last successful computation rather than
                // mRouteRequest, so the caller receives the route that was displayed.
                mReceiverID?.let { receiverId ->
                    val routeRequest = mRouteComputeResult.mRouteRequest
                    val routeResult = mRouteComputeResult.mRouteResult
                    val vgNavigation = mRouteComputeResult.mVgNavigation
                    notificationCenter.postAsyncNotification(
                        VMERouteSetupViewFinishSignal(routeRequest, routeResult, receiverId, vgNavigation)
                    )
                    mReceiverID = null
                }
            }
            // Stays disabled until a computation succeeds.
            it.isEnabled = false
        }

        // Accessible button
        mAccessible = mView.findViewById<SwitchCompat>(R.id.accessibilityButton).also {
            // Toggling re-requests the route with the new accessibility flag. The isChecked
            // assignment inside setAccessible repeats the current state, so it does not fire this
            // listener again.
            it.setOnCheckedChangeListener { _, isChecked ->
                setAccessible(isChecked, true)
            }
        }

        // Optimize button
        mOptimizeButton =
            mView.findViewById<SwitchCompat>(R.id.optimizeButton).also {
                it.setOnClickListener {
                    // Optimization applies to one computation only:
                    // receiveComputeRouteFinishSignal sets the order back to IN_ORDER once the
                    // result arrives, and every edit resets it as well.
                    mRouteRequest.routeDestinationOrder = VMERouteDestinationsOrder.OPTIMAL
                    requestRouteIfPossible()
                }
            }

        // Activity overlay
        mActivityOverlay = mView.findViewById<RelativeLayout>(R.id.routeActivity)
        mActivityOverlayProgressBar =
            mActivityOverlay.findViewById<ProgressBar>(R.id.routeActivityProgressBar)

        // Shown only while a computation is pending.
        mActivityOverlay.setVisibility(View.GONE)

        // Consume touches so they do not reach the views below the overlay
        mActivityOverlay.setOnTouchListener { _, _ -> true }
    }

    // endregion

    private fun addWaypoint(pPoiID: String) {
        // Adding a waypoint, so we need to cancel any previous optimization request
        mRouteRequest.routeDestinationOrder = VMERouteDestinationsOrder.IN_ORDER

        mRouteRequest.addDestination(pPoiID)
        requestRouteIfPossible()
        // hide the footer to prevent the user from adding more waypoints
        if (mRouteRequest.mDestinations.size >= MAX_WAYPOINTS) {
            // With MAX_WAYPOINTS at 7, adding the seventh destination hides the footer, so no
            // eighth can be added through it.
            mListView.hideFooter()
        }
    }

    /**
     * Load the current theme.
     */
    private fun loadTheme() {
        // Close button
        val dismissButtonID: Int
        val dismissButtonName: String
        // The back arrow points toward the start edge, so right-to-left layouts use the
        // right-pointing icon.
        if (VMELocale.isLayoutRtl()) {
            dismissButtonID = R.drawable.vme_icon_arrow_right
            dismissButtonName = "vme_icon_arrow_right"
        } else {
            dismissButtonID = R.drawable.vme_icon_arrow_left
            dismissButtonName = "vme_icon_arrow_left"
        }

        // The image arrives through the callback, and the button's bitmap is set only then. All
        // three colour arguments use the secondary text colour.
        resourceManager.getImage(
            dismissButtonID,
            dismissButtonName,
            themeLoader.textColorSecondary,
            themeLoader.textColorSecondary,
            themeLoader.textColorSecondary,
            { mDismissButton.setImageBitmap(it) }
        )

        // Colors
        mView.findViewById<View>(R.id.routeSetupHeader).setBackgroundColor(
            themeLoader.colorPrimary
        )
        // Tints the spinner of the overlay shown during route computation.
        DrawableCompat.setTint(
            mActivityOverlayProgressBar.indeterminateDrawable,
            themeLoader.colorAccent
        )
        mView.findViewById<View>(R.id.headerSeparator).setBackgroundColor(
            themeLoader.colorPrimaryDark
        )
        mView.findViewById<View>(R.id.routeWaypointSeparator).setBackgroundColor(
            themeLoader.colorPrimaryDark
        )
        mHeaderTextView.setTextColor(themeLoader.textColorPrimary)
        mView.findViewById<View>(R.id.routeWaypointList).setBackgroundColor(
            themeLoader.colorPrimary
        )
        mView.findViewById<TextView>(R.id.routeInfoText).setTextColor(
            themeLoader.textColorPrimary
        )
        mView.setBackgroundColor(themeLoader.colorPrimary)

        // Buttons
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        )

        // Go button
        val backgroundColors = intArrayOf(
            themeLoader.colorAccent,
            themeLoader.buttonColorDisabled
        )
        // ColorStateList picks the first state set that matches. An enabled Go button gets the
        // accent colour; any other state falls through to the disabled colour.
        val backgroundColorList = ColorStateList(states, backgroundColors)
        val goTextColors = intArrayOf(
            themeLoader.colorAccentInverse,
            themeLoader.buttonColorDisabledInverse
        )
        val goTextColorList = ColorStateList(states, goTextColors)
        val backgroundDrawable =
            VMEGradientDrawable()
        // The rounded background follows the Go button's enabled state through this list, in step
        // with the text colours from goTextColorList.
        backgroundDrawable.setColorStateList(backgroundColorList)
        backgroundDrawable.cornerRadius = mCornerRadius.toFloat()
        mGoButton.setBackground(backgroundDrawable)
        mGoButton.setTextColor(goTextColorList)

        // Accessible button
        val stateChecked = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        val accessColors = intArrayOf(themeLoader.colorAccent, themeLoader.buttonColorEnabled)
        // A checked accessibility switch shows accent text; an unchecked one uses the enabled
        // button colour.
        val accessStates = ColorStateList(stateChecked, accessColors)
        mAccessible.setTextColor(accessStates)

        // Optimize button
        val optimizeColors = intArrayOf(themeLoader.buttonColorEnabled, themeLoader.buttonColorDisabled)
        // The optimize switch text goes to the disabled colour when updateOptimizeButton disables
        // it after an optimal result.
        val optimizeStates = ColorStateList(states, optimizeColors)
        mOptimizeButton.setTextColor(optimizeStates)

        // Stops receiveMapViewLoadedSignal from loading the theme again; receiveThemeUpdatedSignal
        // still reloads it.
        mThemeIsLoaded = true
    }

    private fun removeWaypoint(pIndex: Int) {
        // Takes a destination index, not a row index; the clear button passes its row minus one.
        mRouteRequest.removeDestinationAtIndex(pIndex)
        requestRouteIfPossible()
        // show the footer again once there is room for another waypoint
        if (mRouteRequest.mDestinations.size < MAX_WAYPOINTS) {
            // Undoes the hide done in addWaypoint once the count drops below MAX_WAYPOINTS.
            mListView.showFooter()
        }
    }

    /**
     * Request a route if possible.
     */
    private fun requestRouteIfPossible() {
        // Computes only when an origin is set and at least one destination exists. For example,
        // with origin A and no destinations, the else branch resets the screen instead.
        if (!(mRouteRequest.origin == null || mRouteRequest.mDestinations.size <= 0)) {
            mActivityOverlay.setVisibility(View.VISIBLE)
            // The result comes back asynchronously in receiveComputeRouteFinishSignal, which hides
            // the overlay again; the overlay swallows touches meanwhile.
            routeComputer.computeRouteRequest(uuid, mRouteRequest, null)
        } else {
            mGoButton.isEnabled = false
            mView.findViewById<TextView>(R.id.routeInfoText).text = ""
            updateOptimizeButton()
            // No compute result will arrive to refresh the rows in this branch, so the adapter is
            // reattached and notified here to redraw from the current request.
            mListView.setAdapter(mRouteSetupAdapter)
            mRouteSetupAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Passing false for pRequestRoute lets the caller start the computation itself, as
     * receiveRouteSetupViewRequestSignal does.
     */
    private fun setAccessible(pAccessible: Boolean, pRequestRoute: Boolean) {
        mRouteRequest.isAccessible = pAccessible
        mAccessible.isChecked = pAccessible
        if (pRequestRoute) {
            requestRouteIfPossible()
        }
    }

    private fun setOrigin(pOrigin: String?) {
        // Setting the waypoint, so we need to cancel any previous optimization request
        mRouteRequest.routeDestinationOrder = VMERouteDestinationsOrder.IN_ORDER

        // A null origin clears the start, after which requestRouteIfPossible takes its reset
        // branch.
        mRouteRequest.origin = pOrigin
        requestRouteIfPossible()
    }

    /**
     * Row k edits destination k-1, and the row equal to the destination count plus one is the
     * trailing empty row, so that row appends. For example, with two destinations, rows 1 and 2
     * replace and row 3 appends.
     */
    private fun setWaypoint(pIndex: Int, pPoiID: String) {
        if (pIndex == 0) {
            setOrigin(pPoiID)
        }
        if (pIndex == mRouteRequest.mDestinations.size + 1) {
            addWaypoint(pPoiID)
        } else {
            // Adding a waypoint, so we need to cancel any previous optimization request
            mRouteRequest.routeDestinationOrder = VMERouteDestinationsOrder.IN_ORDER

            mRouteRequest.replaceDestination(pIndex - 1, pPoiID)
            requestRouteIfPossible()
        }
    }

    private fun updateOptimizeButton() {
        val routeRequest = mRouteComputeResult.mRouteRequest
        val vgRoute = mRouteComputeResult.mVgRoute

        // Hidden unless the last successful computation had an origin, at least two destinations
        // and a route; with one destination there is nothing to reorder. INVISIBLE keeps the
        // switch's space in the layout.
        if (routeRequest == null || routeRequest.origin == null || routeRequest.mDestinations.size <= 1 || vgRoute == null) {
            mOptimizeButton.setVisibility(View.INVISIBLE)
            return
        }

        // After an optimal result the switch stays checked and disabled, so it cannot be turned
        // off from here. An in-order result leaves it enabled and unchecked, ready to request
        // optimization.
        when (routeRequest.routeDestinationOrder) {
            VMERouteDestinationsOrder.OPTIMAL -> {
                mOptimizeButton.isEnabled = false
                mOptimizeButton.isChecked = true
            }
            VMERouteDestinationsOrder.OPTIMAL_FINISH_ON_LAST -> {
                mOptimizeButton.isEnabled = false
                mOptimizeButton.isChecked = true
            }
            else -> {
                mOptimizeButton.isEnabled = true
                mOptimizeButton.isChecked = false
            }
        }
        mOptimizeButton.setVisibility(View.VISIBLE)
    }

    // region VMEViewInterface Methods

    override fun addViewHandler(addAction: (View) -> Unit) {
        // Adds the view only when it is off screen and has no parent, since Android throws
        // IllegalStateException when a view that already has a parent is added.
        if (!mView.isShown() && mView.parent == null) {
            addAction(mView)
        }
    }

    override fun updateLayoutParams(layoutParams: RelativeLayout.LayoutParams) {
        // Layout params are replaced only while the view is not shown.
        if (!mView.isShown()) {
            mView.layoutParams = layoutParams
        }
    }

    override fun removeViewHandler(removeAction: (View) -> Unit) {
        removeAction(mView)
    }

    override val viewID: Int get() {
        return R.id.routeSetupView
    }

    //endregion

    override fun onKeyHandler(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Releasing back during an open session ends it the way dismiss does and returns true to
        // consume the key. Otherwise it returns false so the key goes on to other handlers.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == MotionEvent.ACTION_UP)) {
            mReceiverID?.let {
                notificationCenter.postAsyncNotification(
                    VMERouteSetupViewFinishSignal(null, null, it, null)
                )
                mReceiverID = null
                return true
            }
        }
        return false
    }

    // region Receivers

    override fun receiveComputeRouteFinishSignal(signal: VMEComputeRouteFinishSignal) {
        // Results tagged with any other uuid are for other requesters and are ignored.
        if (signal.mReceiverID == uuid) {
            val infoTextView = mView.findViewById<TextView>(R.id.routeInfoText)

            val correctedRouteRequest = signal.mCorrectedRouteRequest
            // Success needs both a result and a corrected request. mRouteRequest is then replaced
            // by the corrected one, so the rows show the request as the computer adjusted it.
            if (signal.mRouteResult != null && correctedRouteRequest != null) {
                mRouteComputeResult.mVgRoute = signal.mVgRoute
                mRouteComputeResult.mVgNavigation = signal.mVgNavigation
                // The cache keeps the request as it was sent, including its destination order,
                // which is what updateOptimizeButton reads.
                mRouteComputeResult.mRouteRequest = signal.mOriginalRouteRequest
                mRouteComputeResult.mRouteResult = signal.mRouteResult

                mRouteRequest = correctedRouteRequest

                infoTextView.setTypeface(null, Typeface.BOLD)

                // The duration is rounded to 0 decimals and the length to 2 before formatting.
                val durationString = VMEUnitFormatter(context).stringFromSeconds(
                    VMEMath.round(mRouteComputeResult.mVgRoute!!.duration, 0)
                )
                val distanceString = VMEUnitFormatter(context).stringFromMeters(
                    VMEMath.round(mRouteComputeResult.mVgRoute!!.length, 2)
                )
                val timeAndDistance =
                    java.lang.String.format("%s (%s)", durationString, distanceString)

                val span: Spannable = SpannableString(timeAndDistance)
                // For example, with "5 min (300 m)" the duration has length 5: the primary colour
                // covers indexes 0 to 5, the secondary starts at 6 and covers "(300 m)", and the
                // space between stays unstyled.
                span.setSpan(
                    ForegroundColorSpan(themeLoader.textColorPrimary),
                    0,
                    durationString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                span.setSpan(
                    ForegroundColorSpan(themeLoader.textColorSecondary),
                    durationString.length + 1,
                    timeAndDistance.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                infoTextView.setText(span)
                mGoButton.isEnabled = true
            } else {
                // On failure the cached result is kept but Go is disabled, so the earlier route
                // cannot be sent.
                infoTextView.setText(R.string.RouteSetupView_ComputeFail)
                mGoButton.isEnabled = false
            }
            // Runs after both branches, so the switch reflects the latest successful computation.
            updateOptimizeButton()

            // Reset after the switch was updated, so the next edit or recompute runs in order
            // unless optimize is pressed again.
            mRouteRequest.routeDestinationOrder = VMERouteDestinationsOrder.IN_ORDER
            mRouteSetupAdapter.notifyDataSetChanged()
            // The overlay hides only after the rows have been told to redraw.
            mActivityOverlay.setVisibility(View.GONE)
            mView.requestLayout()
        }
    }

    override fun receiveLocatePoiFinishSignal(signal: VMELocatePoiFinishSignal) {
        // Answers only to this session's pick. A null or empty POI ID means nothing was chosen,
        // and the request stays as it was.
        if (signal.mReceiverID == mReceiverID) {
            val poiID = signal.mPoiID

            poiID?.let {
                if (poiID.length > 0) {
                    // Row 0 sets the origin; every other row goes through setWaypoint, which maps
                    // the row to a destination.
                    if (mEditedWaypointIndex == 0) {
                        setOrigin(poiID)
                    } else {
                        setWaypoint(mEditedWaypointIndex, poiID)
                    }
                }
            }

            // Re-posts the updated request under the same receiver ID and then clears the ID.
            // receiveRouteSetupViewRequestSignal drops requests while an ID is held, so clearing
            // it is what lets a setup request be accepted again.
            mReceiverID?.let { receiverId ->
                notificationCenter.postAsyncNotification(
                    VMERouteSetupViewRequestSignal(receiverId, mRouteRequest)
                )
                mReceiverID = null
            }
        }
    }

    override fun receiveMapDataLoadedSignal() {
    }

    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        // Needed for row rendering, which reads venue, building and floor names from it.
        mVenueLayout = signal.mVenueLayout
    }

    override fun receiveMapViewLoadedSignal(signal: VMEMapViewLoadedSignal) {
        // The theme loads once, on the first map-view-loaded signal that arrives while the holder
        // is attached; signals that arrive before attachment do nothing.
        if (!mThemeIsLoaded && mapViewHolder.isAttached()) {
            loadTheme()
        }
    }

    override fun receivePoiDataLoadedSignal(signal: VMEPoiDataLoadedSignal) {
        // Both DAOs must be set before any POI row renders, because setupRouteViewContent
        // dereferences them with !!.
        mPoiDao = signal.mPoiDao
        mPoiInternalDao = signal.mPoiInternalDao
    }

    override fun receiveRouteSetupViewRequestSignal(signal: VMERouteSetupViewRequestSignal) {
        // Only one session at a time: a request that arrives while another is open is dropped.
        if (mReceiverID == null) {
            mReceiverID = signal.mReceiverID
            mRouteRequest = signal.mRouteRequest
            // A footer hidden in an earlier session comes back when this request has room.
            if (mRouteRequest.mDestinations.size < MAX_WAYPOINTS) {
                // Brings back a footer that addWaypoint may have hidden in an earlier session,
                // when this request has room for more destinations.
                mListView.showFooter()
            }
            // Syncs the switch with the request without computing, so that the next line starts
            // the computation.
            setAccessible(mRouteRequest.isAccessible, false)
            requestRouteIfPossible()
        }
    }

    override fun receiveSafeAreaSignal(signal: VMESafeAreaSignal) {
        // findViewById also matches mView itself. If nothing in the hierarchy carries viewID, no
        // padding is applied.
        mView.findViewById<View?>(viewID)?.setPadding(
            signal.leftSafeArea,
            signal.topSafeArea,
            signal.rightSafeArea,
            signal.bottomSafeArea
        )
    }

    override fun receiveThemeUpdatedSignal() {
        // Reloads unconditionally, unlike the one-time load on map view loaded.
        loadTheme()
    }

    // endregion

    // region Adapter

    inner class RouteSetupAdapter : BaseAdapter() {

        /**
         * One row for the origin, one per destination and one trailing empty row, but only when an
         * origin exists, with at least 2 rows. For example, an origin with 2 destinations gives 4
         * rows; no origin and no destinations gives max(1, 2) = 2; no origin and 3 destinations
         * gives 4.
         */
        override fun getCount(): Int {
            return Math.max(
                mRouteRequest.mDestinations.size + (if (mRouteRequest.origin != null) 2 else 1),
                2
            )
        }

        override fun getItem(pPosition: Int): Any? {
            var object_: Any? = null

            // Position 0 is the origin. Other positions map to a destination, or to null for the
            // trailing empty row.
            if (pPosition == 0) {
                object_ = mRouteRequest.origin
            } else {
                val index = pPosition - 1
                if (index < mRouteRequest.mDestinations.size) {
                    object_ = mRouteRequest.mDestinations.get(index)
                }
            }
            return object_
        }

        override fun getItemId(pPosition: Int): Long {
            return pPosition.toLong()
        }

        override fun getView(pPosition: Int, pConvertView: View?, pParent: ViewGroup): View {
            var view = pConvertView
            val row: View
            // Inflates a row only when there is no recycled view to reuse, and attaches it to
            // pParent later through the list rather than here.
            if (view == null) {
                val inflater = context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater
                row = inflater.inflate(
                    R.layout.vme_waypoint_view,
                    pParent,
                    false
                )
            } else row = view

            // Background
            row.setBackgroundColor(themeLoader.colorPrimaryLight)

            // Content
            setupRouteViewContent(row, pPosition)
            // Icon and clear button are set on every call, so a recycled row never keeps another
            // position's state.
            setupRouteViewIcon(row, pPosition)
            setupRouteViewClear(row, pPosition)

            return row
        }

        private fun setupRouteViewClear(pRow: View, pPosition: Int) {
            // Each rendered row's clear button is shown. Tapping it clears the origin on row 0 or
            // removes destination pPosition-1 on other rows, with pPosition captured per row by
            // the listener.
            mPoiClear = pRow.findViewById<ImageButton?>(R.id.waypointClear)
            mPoiClear!!.setVisibility(View.VISIBLE)

            resourceManager.getImage(
                R.drawable.vme_icon_close,
                "vme_icon_close",
                themeLoader.textColorSecondary,
                themeLoader.textColorSecondary,
                themeLoader.textColorSecondary,
                { mPoiClear!!.setImageBitmap(it) }
            )
            val obj = getItem(pPosition)
            if (pPosition == 0) {
                mPoiClear!!.setOnClickListener { setOrigin(null) }
            } else {
                mPoiClear!!.setOnClickListener { removeWaypoint(pPosition - 1) }
            }
            // Not focusable, so the row itself keeps taking list item clicks.
            mPoiClear!!.isFocusable = false
        }

        /**
         * Display waypoint content.
         *
         * @param pRow      The root view of the list row
         * @param pPosition A number between 0 and the number of the row corresponding to the view.
         */
        private fun setupRouteViewContent(pRow: View, pPosition: Int) {
            // Dispatches by item type: a POI ID string or a VMEPosition is drawn by its own
            // overload. A null item becomes an accent-coloured prompt. Any other type leaves the
            // row's text as it was.
            val object_ = getItem(pPosition)
            if (object_ != null) {
                if (object_ is String) {
                    setupRouteViewContent(pRow, object_)
                } else if (object_ is VMEPosition) {
                    setupRouteViewContent(pRow, object_)
                }
            } else {
                val waypointNameTextView = pRow.findViewById<TextView>(R.id.waypointName)
                waypointNameTextView.setTextColor(themeLoader.colorAccent)
                if (pPosition == 0) {
                    waypointNameTextView.setText(context.getString(R.string.RouteSetupView_AddStart))
                } else {
                    waypointNameTextView.setText(context.getString(R.string.RouteSetupView_AddDestination))
                }
                waypointNameTextView.setEnabled(false)
                // The cast selects the scene-context overload; a null context hides both the
                // building and floor labels.
                setupRouteViewContent(pRow, null as VMESceneContext?)
            }
        }

        /**
         * Display waypoint content corresponding to the given PoI.
         *
         * @param pRow  The root view of the list row
         * @param pPoiID The source PoI.
         */
        private fun setupRouteViewContent(pRow: View, pPoiID: String) {
            val waypointName = pRow.findViewById<TextView>(R.id.waypointName)
            waypointName.setTextColor(themeLoader.textColorPrimary)

            // The name comes from the public DAO and the layer from the internal one. If either
            // lookup misses, the row shows the not-available text and no building or floor.
            val poi = mPoiInternalDao!!.getPoi(pPoiID)
            val poiFromPoiDao = mPoiDao!!.get(pPoiID)
            if (poiFromPoiDao != null && poi != null) {
                waypointName.text = poiFromPoiDao.name
                // Building and floor names
                setupRouteViewContent(pRow, mVenueLayout!!.getSceneByLayerName(poi.layerName))
            } else {
                waypointName.text = context.getString(R.string.RouteSetupView_PoiNotAvailable)
            }
            waypointName.isEnabled = true
        }

        /**
         * Display waypoint content corresponding to the given position.
         *
         * @param pRow      The root view of the list row
         * @param pPosition The position
         */
        private fun setupRouteViewContent(pRow: View, pPosition: VMEPosition?) {
            val waypointName = pRow.findViewById<TextView>(R.id.waypointName)
            waypointName.setTextColor(themeLoader.textColorPrimary)
            waypointName.text = ""

            // A position row is labelled as the user's location and shows the scene it lies in.
            pPosition?.let {
                waypointName.text = context.getString(R.string.Location_YourLocation)
                setupRouteViewContent(pRow, pPosition.scene)
            }
            waypointName.isEnabled = true
        }

        /**
         * Display waypoint content corresponding to the given context.
         *
         * @param pRow     The root view of the list row
         * @param pContext The context
         */
        private fun setupRouteViewContent(pRow: View, pContext: VMESceneContext?) {
            val buildingNameTextView = pRow.findViewById<TextView>(R.id.buildingName)
            buildingNameTextView.setTextColor(themeLoader.textColorSecondary)
            // Both labels start hidden on every call, so recycled rows do not keep old names.
            buildingNameTextView.visibility = View.INVISIBLE
            val floorNameTextView = pRow.findViewById<TextView>(R.id.floorName)
            floorNameTextView.setTextColor(themeLoader.textColorSecondary)
            floorNameTextView.visibility = View.INVISIBLE
            pContext?.let {
                // An outside scene shows only the venue name. An inside scene shows the building
                // if it is found, and the floor only if that building has it.
                if (pContext.isOutside()) {
                    buildingNameTextView.text = mVenueLayout!!.name
                    buildingNameTextView.visibility = View.VISIBLE
                } else {
                    val building = mVenueLayout!!.buildings[pContext.buildingID]
                    if (building != null) {
                        buildingNameTextView.text = building.name
                        buildingNameTextView.visibility = View.VISIBLE
                        val floor = building.getFloorWithId(pContext.floorID)
                        floor?.let {
                            floorNameTextView.text = floor.name
                            floorNameTextView.visibility = View.VISIBLE
                        }
                    }
                }
            }

        }

        /**
         * Display the waypoint icon according to the given position.
         *
         * @param pRow      The root view of the list row
         * @param pPosition The position
         */
        private fun setupRouteViewIcon(pRow: View, pPosition: Int) {
            val waypointImageView = pRow.findViewById<ImageView>(R.id.waypointIcon)

            val obj = getItem(pPosition)
            val destinationCount = count
            // Uses the total row count. For example, with 4 rows (origin, 2 destinations, empty
            // row), row 0 gets start, row 1 gets waypoint because 1 < 2, and rows 2 and 3 get end.
            if (pPosition == 0) {
                resourceManager.getImage(
                    R.drawable.vme_icon_instruction_start,
                    "vme_icon_instruction_start",
                    themeLoader.colorAccent,
                    themeLoader.colorAccent,
                    themeLoader.colorAccentInverse,
                    { waypointImageView.setImageBitmap(it) })
            } else if (pPosition < destinationCount - 2) {
                resourceManager.getImage(
                    R.drawable.vme_icon_instruction_waypoint,
                    "vme_icon_instruction_waypoint",
                    themeLoader.colorAccent,
                    themeLoader.colorAccent,
                    themeLoader.colorAccentInverse,
                    { waypointImageView.setImageBitmap(it) })
            } else {
                resourceManager.getImage(
                    R.drawable.vme_icon_instruction_end,
                    "vme_icon_instruction_end",
                    themeLoader.colorAccent,
                    themeLoader.colorAccent,
                    themeLoader.colorAccentInverse,
                    { waypointImageView.setImageBitmap(it) })
            }
        }
    }

    // endregion

    private inner class RouteComputeResult {
        /**
         * All four fields are set together in receiveComputeRouteFinishSignal on success and are
         * not cleared anywhere in this class, so they always describe the latest successful
         * computation.
         */
        var mVgRoute: Vg3DEngineRoute? = null
        var mVgNavigation: Vg3DEngineNavigation? = null
        var mRouteRequest: VMERouteRequest? = null
        var mRouteResult: VMERouteResult? = null
    }

    companion object {
        private const val TAG = "VisioMoveEssential"
    }
}
