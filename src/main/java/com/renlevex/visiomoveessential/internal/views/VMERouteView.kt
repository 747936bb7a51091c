/*
 * Shows the active-route panel with a clear button and a route-setup button, and turns their
 * clicks and the back key into signals on the shared notification center. Incoming signals drive
 * its state: a route request stores the request, result and engine navigation and keeps the
 * earlier navigation aside, a map request clears them, loaded parameters show or hide the setup
 * button, and theme and safe-area signals restyle the panel. The setup button sends the stored
 * request tagged with this view's uuid. The matching finish signal then forwards the edited route
 * or re-posts the stored one.
 */
package com.renlevex.visiomoveessential.internal.views

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteSetupViewFinishReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteSetupViewFinishSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteSetupViewRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMESafeAreaReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMESafeAreaSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedReceiver
import com.renlevex.visiomoveessential.internal.features.navigation.VMENavigationController
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader
import com.renlevex.visiomoveessential.internal.models.VMEAppParams
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigation
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineRoute
import com.renlevex.visiomoveessential.models.VMERouteRequest
import com.renlevex.visiomoveessential.models.VMERouteResult

import java.util.UUID

internal class VMERouteView(
    context: Context,
    private val notificationCenter: VMENotificationCenter,
    private val themeLoader: VMEThemeLoader,
    private val resourceManager: VMEResourceManager,
    private val navigationController: VMENavigationController
) : VMEViewInterface, VMEMapRequestReceiver, VMEParametersLoadedReceiver,
    VMERouteRequestReceiver, VMERouteSetupViewFinishReceiver, VMESafeAreaReceiver, VMEThemeUpdatedReceiver {
    private val mView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
        R.layout.vme_route_view,
        null
    ) as ViewGroup
    private val mClearRouteButton: ImageButton
    private val mRouteSetupButton: Button
    /**
     * Random id for this instance, sent with every setup request; finish signals carrying any
     * other receiver id are ignored.
     */
    private val uuid = UUID.randomUUID()

    /**
     * Kept only so its optionsButtonAvailable flag can decide the setup button's visibility.
     */
    private var mAppParams: VMEAppParams? = null

    private var mRouteRequest: VMERouteRequest? = null
    private var mRouteResult: VMERouteResult? = null

    /**
     * Holds the navigation that the latest route request replaced. A full setup result resets it
     * to null and asks the navigation controller to destroy navigation.
     */
    private var mVgPreviousNavigation: Vg3DEngineNavigation? = null
    private var mVgNavigation: Vg3DEngineNavigation? = null
    private var mVgRoute: Vg3DEngineRoute? = null

    override val viewID: Int
        get() = R.id.routeView


    init {
        mClearRouteButton = mView.findViewById(R.id.clearRouteButton)
        mClearRouteButton.setOnClickListener {
            notificationCenter.postAsyncNotification(
                VMEMapRequestSignal
            )
        }

        mRouteSetupButton = mView.findViewById(R.id.routeSetupButton)
        mRouteSetupButton.setOnClickListener {
            // With no stored request (none received yet, or cleared by a map request), the click
            // does nothing.
            val routeRequest = mRouteRequest ?: return@setOnClickListener

            notificationCenter.postAsyncNotification(
                VMERouteSetupViewRequestSignal(uuid, routeRequest)
            )
        }

        // Runs last in init, after both button fields are assigned, because the signal handlers
        // use them.
        notificationCenter.addObserver(this)
    }

    override fun removeViewHandler(removeAction: (View) -> Unit) {
        removeAction(mView)
    }

    override fun addViewHandler(addAction: (View) -> Unit) {
        // Adds only a view that is hidden and detached; Android throws if a view that already has
        // a parent is added to another parent.
        if (!mView.isShown && mView.parent == null) {
            addAction(mView)
        }
    }

    override fun updateLayoutParams(layoutParams: RelativeLayout.LayoutParams) {
        // Unlike the other views, this check looks only at visibility, not at the parent.
        if (!mView.isShown) {
            mView.layoutParams = layoutParams
        }
    }

    override fun onKeyHandler(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only the release of the back key is consumed. The press (ACTION_DOWN) and every other
        // key return false and pass on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            notificationCenter.postAsyncNotification(
                VMEMapRequestSignal
            )
            return true
        }
        return false
    }

    // VMEMapRequestReceiver
    override fun receiveMapRequestSignal() {
        // mRouteResult and mVgPreviousNavigation are left as they are. With the request and
        // navigation null, the fallback branch of the finish handler cannot re-post.
        mVgRoute = null
        mVgNavigation = null
        mRouteRequest = null
    }

    // VMEParametersLoadedReceiver
    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        mAppParams = signal.mAppParams

        // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
        if (mAppParams!!.navigationParams.optionsButtonAvailable) mRouteSetupButton.setVisibility(
            View.VISIBLE
        )
        else mRouteSetupButton.setVisibility(View.INVISIBLE)
    }

    // VMERouteRequestReceiver
    override fun receiveRouteRequestSignal(signal: VMERouteRequestSignal) {
        mRouteRequest = signal.mRouteRequest
        mRouteResult = signal.mRouteResult

        // Example: requests carrying navigations A and then B leave previous = A and current = B.
        // The first request leaves previous null because current was still null.
        mVgNavigation?.let {
            mVgPreviousNavigation = it
        }

        mVgNavigation = signal.mVgNavigation
    }

    // VMERouteSetupViewFinishReceiver
    override fun receiveRouteSetupViewFinishSignal(signal: VMERouteSetupViewFinishSignal) {
        // discard signals not sent by us
        if (signal.mReceiverID != uuid) return

        var newSignal: VMERouteRequestSignal? = null

        // A complete result from the setup view destroys any pending previous navigation once and
        // then forwards the new route. Example: with previous A, current B and a finish carrying
        // C, one destroy request is made, previous becomes null, and a signal carrying C is
        // posted.
        if (signal.mRouteResult != null && signal.mRouteRequest != null && signal.mVgNavigation != null) {

            mVgPreviousNavigation?.let {
                mVgPreviousNavigation = null
                navigationController.requestNavigationDestroy()
            }

            // There is a new route request available
            newSignal = VMERouteRequestSignal(
                signal.mRouteRequest,
                signal.mRouteResult,
                signal.mVgNavigation!!
            )
        } else mRouteResult?.let { result ->
            mRouteRequest?.let { request ->
                if (mVgNavigation != null) {
                    // The result is incomplete, so the stored route is re-posted, but only if the
                    // result, request and navigation are all still set.
                    newSignal = VMERouteRequestSignal(
                        request,
                        result,
                        mVgNavigation!!
                    )
                }
            }
        }

        // Nothing is posted when neither branch built a signal.
        newSignal?.let { notificationCenter.postAsyncNotification(it) }
    }

    override fun receiveSafeAreaSignal(signal: VMESafeAreaSignal) {
        // findViewById also matches mView itself when its id equals viewID, and ?. skips the
        // padding if nothing matches. Only the left and right insets are applied; top and bottom
        // are forced to zero.
        mView.findViewById<View>(viewID)?.setPadding(
            signal.leftSafeArea,
            0,
            signal.rightSafeArea,
            0
        )
    }

    // Theme
    override fun receiveThemeUpdatedSignal() {
        loadTheme()
    }

    /**
     * Reached only from the theme-updated signal in this class. The close icon is applied from a
     * callback, whenever resourceManager delivers the bitmap.
     */
    private fun loadTheme() {
        resourceManager.getImage(
            R.drawable.vme_icon_close,
            "vme_icon_close",
            themeLoader.textColorSecondary,
            themeLoader.textColorSecondary,
            themeLoader.textColorSecondary
        ) { result -> mClearRouteButton.setImageBitmap(result) }

        mView.setBackgroundColor(themeLoader.colorPrimaryLight)

        // Fixed 95% opacity, independent of the theme.
        mView.setAlpha(0.95f)

        mView.findViewById<View>(R.id.headerSeparator)
            .setBackgroundColor(themeLoader.colorPrimaryDark)

        (mView.findViewById<View>(R.id.textView) as TextView).setTextColor(themeLoader.textColorPrimary)

        mRouteSetupButton.setTextColor(themeLoader.textColorPrimary)
    }

    companion object {
        private const val TAG = "VisioMoveEssential"
    }
}
