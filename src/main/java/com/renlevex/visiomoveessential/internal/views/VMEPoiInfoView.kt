/*
 * Shows a bottom panel with a point of interest's name and icon, plus an optional HTML description
 * or web page in a WebView inside a drawer that can be pulled open. It registers with the
 * notification center, learns the POI store from the data-loaded signal and fills the panel on
 * each POI info signal, so the data-loaded signal must come first. Safe-area, state and theme
 * signals adjust padding, move the camera and recolor the widgets. The go button passes a route
 * request to the host callback tagged with this view's UUID, and onRouteSetupFinish acts only on
 * results carrying that same UUID.
 */
package com.renlevex.visiomoveessential.internal.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.enums.VMECameraMoveReason
import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode
import com.renlevex.visiomoveessential.enums.VMERouteDestinationsOrder
import com.renlevex.visiomoveessential.enums.VMERouteRequestType
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiInfoReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiInfoSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMESafeAreaReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMESafeAreaSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedReceiver
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiDao
import com.renlevex.visiomoveessential.internal.features.poi.VMEPoiRepository
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.features.route.VMERouteComputer
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader
import com.renlevex.visiomoveessential.internal.models.VMEState
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigation
import com.renlevex.visiomoveessential.internal.views.subviews.VMEDragIndicatorView
import com.renlevex.visiomoveessential.internal.views.subviews.VMEDrawerLayout
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder
import com.renlevex.visiomoveessential.models.VMERouteRequest
import com.renlevex.visiomoveessential.models.VMERouteResult

import java.net.MalformedURLException
import java.net.URL
import java.util.Locale
import java.util.UUID

/** PoiInfo view controller used to show info about a Poi. */
internal class VMEPoiInfoView(
    private val context: Context,
    private val notificationCenter: VMENotificationCenter,
    private val routeComputer: VMERouteComputer,
    private val resourceManager: VMEResourceManager,
    private val themeLoader: VMEThemeLoader,
    private val poiRepository: VMEPoiRepository,
    private val onRouteSetupRequest: (UUID, VMERouteRequest) -> Unit,
    private val onLocationTrackingModeRequest: (VMELocationTrackingMode) -> Unit
) : VMEViewInterface, VMEMapViewLoadedReceiver, VMEPoiDataLoadedReceiver, VMEPoiInfoReceiver,
    VMESafeAreaReceiver, VMEStateReceiver, VMEThemeUpdatedReceiver {

    /**
     * Read once at construction; the dimension in pixels is truncated to an Int before being used
     * for the short panel's top corners.
     */
    private val mCornerRadius: Int =
        context.resources.getDimension(R.dimen.round_corner_radius).toInt()
    private var mThemeIsLoaded = false
    private lateinit var mLayout: LinearLayout
    private lateinit var mShortPoiInfoView: RelativeLayout
    private lateinit var mLongPoiInfoView: RelativeLayout
    /**
     * Empty until a POI info signal finds a known POI; the go button, explore requests and
     * onRouteSetupFinish all read it, and an unknown ID leaves the previous value in place.
     */
    private var mPoiId: String = ""
    private lateinit var mDrawer: VMEDrawerLayout
    private lateinit var mDragIndicator: VMEDragIndicatorView
    private lateinit var mPoiImage: ImageView
    private lateinit var mPoiName: TextView
    private lateinit var mWebView: WebView
    private lateinit var mCloseButton: ImageButton
    private lateinit var mGoButton: ImageButton
    private lateinit var mLoadingView: ProgressBar
    private lateinit var mPoiDao: VMEPoiDao
    /**
     * Bottom inset from the last safe-area signal; it is applied as padding only while the drawer
     * is closed.
     */
    private var mBottomSafeArea = 0
    /**
     * Tags route requests from this view so onRouteSetupFinish can ignore results meant for other
     * receivers.
     */
    private val uuid = UUID.randomUUID()

    companion object {
        private const val TAG = "VisioMoveEssential"
    }

    init {
        mLayout = (context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater).inflate(R.layout.vme_poi_info_view, null) as LinearLayout
        mShortPoiInfoView = mLayout.findViewById(R.id.shortPoiInfo)
        mLongPoiInfoView = mLayout.findViewById(R.id.longPoiInfo)
        // Makes the panel slightly see-through over the map.
        mLayout.alpha = 0.95f

        mDrawer = mLayout.findViewById(R.id.poi_info_drawer)
        mDrawer.setOnDrawerOpenListener(object : VMEDrawerLayout.OnDrawerOpenListener {
            override fun onDrawerOpen() {
                // When open, the short panel loses its safe-area padding, and on close it is
                // restored; both then move the camera again because the visible panel height used
                // as bottom padding has changed.
                mShortPoiInfoView.setPadding(0, 0, 0, 0)
                postExploreRequest()
            }
        })
        mDrawer.setOnDrawerCloseListener(object : VMEDrawerLayout.OnDrawerCloseListener {
            override fun onDrawerClose() {
                mShortPoiInfoView.setPadding(0, 0, 0, mBottomSafeArea)
                postExploreRequest()
            }
        })

        mDragIndicator = mDrawer.findViewById(R.id.shortPoiInfoDragIndicator)
        mPoiImage = mLayout.findViewById(R.id.poiInfoIcon)
        mPoiName = mLayout.findViewById(R.id.poiName)
        mWebView = mLayout.findViewById(R.id.webView)
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                mLoadingView.visibility = View.INVISIBLE
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                mLoadingView.visibility = View.VISIBLE
            }
        }
        // Starts the WebView on an empty page so no content shows before the first POI is chosen.
        mWebView.loadUrl("about:blank")

        mCloseButton = mLayout.findViewById(R.id.closeButton)
        mCloseButton.setOnClickListener {
            // Closing sends the same map request as the back key in onKeyHandler.
            notificationCenter.postAsyncNotification(VMEMapRequestSignal)
        }

        mGoButton = mLayout.findViewById(R.id.goButton)
        mGoButton.setOnClickListener {
            val request = VMERouteRequest(
                    VMERouteRequestType.FASTEST,
                    VMERouteDestinationsOrder.IN_ORDER,
                    false)
            // The only destination is the current POI; the host runs the route setup and reports
            // back through onRouteSetupFinish with the same UUID.
            request.addDestination(mPoiId)
            onRouteSetupRequest(uuid, request)
        }

        mLoadingView = mLayout.findViewById(R.id.progressBar)
        notificationCenter.addObserver(this)
    }

    /**
     * Adding is skipped when the layout already has a parent, so the view is never attached twice.
     */
    override fun addViewHandler(addAction: (View) -> Unit) {
        // Add node view into the parent
        if (mLayout.parent != null) {
            // Don't add if already added
            return
        }
        addAction(mLayout)
        // Each appearance starts with the drawer collapsed.
        mDrawer.closeDrawer()

        // Put the view to the front of layout
        mLayout.bringToFront()

        // Animate the appearance of the dialog node
        val anim = AnimationUtils.loadAnimation(this.context, R.anim.vme_slide_in_bottom)
        mLayout.startAnimation(anim)
        // Restarts WebView timers and the WebView itself, which pairs with onPause in
        // removeViewHandler; the rounded background is rebuilt each time so it uses the current
        // theme colors.
        mWebView.resumeTimers()
        addCornerRadius()
        mWebView.onResume()
    }

    override fun removeViewHandler(removeAction: (View) -> Unit) {
        // Pauses the WebView before detaching so the page stops working while hidden.
        mWebView.onPause()
        mLayout.clearFocus()
        mLayout.clearAnimation()
        removeAction(mLayout)
    }

    override val viewID: Int
        get() = R.id.poiInfoView

    override fun updateLayoutParams(layoutParams: RelativeLayout.LayoutParams) {
        // New layout params are applied only while detached, so params for a view already on
        // screen stay unchanged until it is added again.
        if (mLayout.parent == null) {
            mLayout.layoutParams = layoutParams
        }
    }

    override fun onKeyHandler(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only the release of the back key is handled and consumed; the press and all other keys
        // return false so other handlers still see them.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            notificationCenter.postAsyncNotification(VMEMapRequestSignal)

            return true
        }

        return false
    }

    /**
     * Posts the computed route when it was requested by this view, otherwise reselects the current poi.
     */
    fun onRouteSetupFinish(
            receiverID: UUID,
            v3DEngineNavigation: Vg3DEngineNavigation?,
            externalRequest: VMERouteRequest?,
            externalResult: VMERouteResult?
    ) {
        if (receiverID == uuid) {
            // All three values must be present to post a route; otherwise, if a POI is set, it is
            // selected again so its info stays on screen.
            if (externalResult != null && externalRequest != null && v3DEngineNavigation != null) {
                notificationCenter.postAsyncNotification(
                        VMERouteRequestSignal(
                                externalRequest,
                                externalResult,
                                v3DEngineNavigation
                        )
                )
            } else if (mPoiId.isNotEmpty()) {
                poiRepository.onPoiSelected(mPoiId)
            }
        }
    }

    override fun receiveMapViewLoadedSignal(signal: VMEMapViewLoadedSignal) {
        // The theme is loaded only once from here; later changes arrive through
        // receiveThemeUpdatedSignal.
        if (!mThemeIsLoaded) {
            loadTheme()
        }
    }

    override fun receivePoiDataLoadedSignal(signal: VMEPoiDataLoadedSignal) {
        // Must arrive before any POI info signal, because receivePoiInfoSignal reads this lateinit
        // field.
        mPoiDao = signal.mPoiDao
    }

    override fun receivePoiInfoSignal(signal: VMEPoiInfoSignal) {
        // An ID the store doesn't know leaves the panel and mPoiId as they were.
        val poi = mPoiDao.get(signal.mPoiID)
        if (poi != null) {
            mPoiId = signal.mPoiID
            // The go button stays in the layout but is hidden when the route computer reports the
            // POI as not routable.
            val goButtonVisibility = if (routeComputer.routable(signal.mPoiID, null))
                View.VISIBLE
            else
                View.INVISIBLE
            mGoButton.visibility = goButtonVisibility
            // Clears the previous POI's page and icon; the icon stays hidden until the resource
            // manager delivers the new drawable.
            mWebView.loadUrl("about:blank")
            mPoiImage.setImageResource(android.R.color.transparent)
            mPoiImage.visibility = View.GONE

            // Falls back to the ID when the name is empty; the leading space separates the text
            // from the icon.
            val name = if (poi.name.isEmpty()) poi.id else poi.name
            mPoiName.text = " $name"

            val icon = poi.icon
            resourceManager.getDrawable(
                    icon,
                    object : VMEResourceManager.VMEDrawableReadyCallback {
                        override fun onDrawableReady(drawable: Drawable) {
                            mPoiImage.visibility = View.VISIBLE
                            mPoiImage.setImageDrawable(drawable)
                        }
                    })
            // An empty description locks the drawer and hides the drag indicator, so only the
            // short panel can show.
            if (poi.htmlDescription.isNotEmpty()) {
                enableLongPoiInfoView(true)
                // A description beginning with "http" in any case is loaded as a page; a string
                // that can't form a URL is caught and the WebView stays blank.
                if (isStringURL(poi.htmlDescription)) {
                    var u: URL?
                    try {
                        u = URL(poi.htmlDescription)
                        mWebView.loadUrl(u.toString())
                    } catch (e: MalformedURLException) {
                    }
                } else {
                    // Drops the first two hex digits, the alpha byte, so CSS gets an RGB color;
                    // for example 0xFF212121 gives "ff212121" and then "212121".
                    val hexColor = Integer.toHexString(themeLoader.textColorPrimary).substring(2)
                    val mom = "<head><link rel='stylesheet' type='text/css' href='renlevex.css'/><style type=\"text/css\">body{color:#" +
                            hexColor + ";}</style></head>"
                    // dir='auto' lets the WebView choose left-to-right or right-to-left text from
                    // the description's content.
                    val body = "<body dir='auto'>" + poi.htmlDescription + "</body>"
                    val html = "<html>$mom$body</html>"
                    // The asset base URL lets the relative link to renlevex.css resolve from the
                    // app's assets.
                    mWebView.loadDataWithBaseURL(
                            "file:///android_asset/",
                            html,
                            "text/html",
                            "UTF8",
                            null)
                }
            } else {
                enableLongPoiInfoView(false)
            }
        }
    }

    private fun enableLongPoiInfoView(enabled: Boolean) {
        if (enabled) {
            mDrawer.unlock()
            mDragIndicator.visibility = View.VISIBLE
        } else {
            mDrawer.lock()
            mDragIndicator.visibility = View.INVISIBLE
        }
    }

    private fun isStringURL(description: String): Boolean {
        // Locale.ROOT keeps the lowercase conversion the same under every device language.
        return description.lowercase(Locale.ROOT).startsWith("http")
    }

    override fun receiveSafeAreaSignal(signal: VMESafeAreaSignal) {
        mBottomSafeArea = signal.bottomSafeArea
        // While the drawer is open the padding stays at zero, matching the open listener; the new
        // inset is kept for the next close.
        if (!mDrawer.isOpened) {
            mShortPoiInfoView.setPadding(0, 0, 0, mBottomSafeArea)
        }
    }

    override fun receiveStateSignal(signal: VMEStateSignal) {
        // Entering the POI info state frames the current POI with the camera.
        if (signal.newState == VMEState.POI_INFO) {
            postExploreRequest()
        }
    }

    override fun receiveThemeUpdatedSignal() {
        loadTheme()
    }

    /**
     * The close icon uses the secondary text color in all three states, while the go icon uses the
     * accent color and its inverse; the long panel stays white whatever the theme.
     */
    private fun loadTheme() {
        resourceManager.getImage(
                R.drawable.vme_icon_close,
                "vme_icon_close",
                themeLoader.textColorSecondary,
                themeLoader.textColorSecondary,
                themeLoader.textColorSecondary
        ) { img: Bitmap ->
            mCloseButton.setImageBitmap(img)
        }

        mPoiName.setTextColor(themeLoader.textColorPrimary)

        mDragIndicator.setTheme(themeLoader)
        mWebView.setBackgroundColor(themeLoader.colorPrimaryLight)
        // SRC_IN tints the spinner's shape with the dark primary color and keeps its outline.
        mLoadingView.indeterminateDrawable.setColorFilter(
                themeLoader.colorPrimaryDark, PorterDuff.Mode.SRC_IN
        )
        mShortPoiInfoView.setBackgroundColor(themeLoader.colorPrimary)
        mLongPoiInfoView.setBackgroundColor(Color.WHITE)

        resourceManager.getImage(
                R.drawable.vme_icon_navigation_mirror,
                "vme_icon_navigation_mirror",
                themeLoader.colorAccent,
                themeLoader.colorAccent,
                themeLoader.colorAccentInverse
        ) { img: Bitmap ->
            mGoButton.setImageBitmap(img)
        }
        // Set only after every widget is colored, so receiveMapViewLoadedSignal won't load the
        // theme again.
        mThemeIsLoaded = true
    }

    private fun postExploreRequest() {
        // Location tracking is turned off first so following the user won't pull the camera away
        // from the POI.
        onLocationTrackingModeRequest(VMELocationTrackingMode.NONE)

        // The bottom padding is the height of the whole open drawer or of its handle alone; for
        // example a 120-pixel handle gives 120 pixels of padding, keeping the POI above the
        // visible panel.
        val view = if (mDrawer.isOpened) mDrawer else mDrawer.handle!!

        val cameraUpdate = VMECameraUpdateBuilder()
                .setTargets(listOf(mPoiId))
                .setPaddingTop(5)
                .setPaddingBottom(view.height)
                .setPaddingRight(5)
                .setPaddingLeft(5)
                .build()
        // The explore request is posted asynchronously and marked as an animated camera move.
        notificationCenter.postAsyncNotification(
                VMEExploreRequestSignal(
                        cameraUpdate,
                        null,
                        true,
                        0.0f,
                        null,
                        VMECameraMoveReason.ANIMATION))
    }

    /**
     * Builds the short panel background with a 2-pixel border in the primary color and a light
     * primary fill.
     */
    private fun addCornerRadius() {
        val shape = GradientDrawable()
        shape.setStroke(
                2,
                themeLoader.colorPrimary
        )
        shape.setColor(themeLoader.colorPrimaryLight)
        // Corner radii are top-left, top-right, bottom-right, bottom-left
        shape.cornerRadii = floatArrayOf(
                mCornerRadius.toFloat(),
                mCornerRadius.toFloat(),
                mCornerRadius.toFloat(),
                mCornerRadius.toFloat(),
                0.1f, 0.1f, 0.1f, 0.1f
        )
        mShortPoiInfoView.background = shape
    }
}
