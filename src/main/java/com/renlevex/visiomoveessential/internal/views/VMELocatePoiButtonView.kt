/*
 * Shows a search field that posts a request to open the POI locating view when tapped or when its
 * focus changes, then handles the result addressed back to it. A random UUID is created for each
 * instance and marks both the requests it sends and the finish signals it accepts. This lets
 * several instances share one notification center while each reacts only to its own results. A
 * selected POI id goes to the POI repository; a missing or empty id posts a map request instead.
 * Theme updates restyle the field and its search icon.
 */
package com.renlevex.visiomoveessential.internal.views

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiFinishReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiFinishSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedReceiver
import com.renlevex.visiomoveessential.internal.features.poi.VMEPoiRepository
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader
import com.renlevex.visiomoveessential.internal.views.subviews.VMESearchView
import java.util.UUID

internal class VMELocatePoiButtonView(
    private val notificationCenter: VMENotificationCenter,
    private val context: Context,
    private val resourceManager: VMEResourceManager,
    private val themeLoader: VMEThemeLoader,
    private val poiRepository: VMEPoiRepository,
) : VMEViewInterface, VMELocatePoiFinishReceiver, VMEThemeUpdatedReceiver {
    /**
     * Sent as the requester id in every locate request and compared with the receiver id of each
     * finish signal.
     */
    private val uuid = UUID.randomUUID()
    private var mView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
        R.layout.vme_locate_poi_button_view, null, false) as VMESearchView

    override val viewID: Int
        get() = R.id.locatePoiViewButton

    init {
        mView.alpha = 0.95f
        mView.setOnClickListener { requestLocatePoiView() }
        // The focus flag is ignored, so gaining focus and losing focus both post a request.
        mView.setOnQueryTextFocusChangeListener { view, b -> requestLocatePoiView() }
        notificationCenter.addObserver(this)
    }

    private fun loadTheme() {
        mView.setTheme(themeLoader)

        // The platform search icon is looked up by resource name. A result of 0 means there is no
        // such id, and the icon keeps its default image.
        val icon = mView.resources.getIdentifier("android:id/search_mag_icon", null, null)
        if (icon != 0) {
            val searchImageView = mView.findViewById<View>(icon) as ImageView
            resourceManager.getImage(
                R.drawable.vme_icon_search,
                "vme_icon_search",
                themeLoader.getTextColorSecondary(),
                themeLoader.getTextColorSecondary(),
                themeLoader.getTextColorSecondary()
            ) { bitmap ->
                searchImageView.setImageBitmap(bitmap)
            }
        }
    }

    private fun requestLocatePoiView(){
        val title = context.getString(R.string.LocatePoiView_Search)
        notificationCenter.postAsyncNotification(VMELocatePoiRequestSignal(uuid, title, null))
    }

    override fun addViewHandler(addAction: (view: View) -> Unit) {
        if (!mView.isShown && mView.parent == null){
            addAction(mView)
        }
    }

    override fun onKeyHandler(v: View, keyCode: Int, event: KeyEvent): Boolean = false

    override fun receiveLocatePoiFinishSignal(signal: VMELocatePoiFinishSignal) {
        if (signal.mReceiverID == uuid){
            // A null or empty id is treated as no selection, so the map is requested instead.
            if (!signal.mPoiID.isNullOrEmpty()){
                poiRepository.onPoiSelected(signal.mPoiID)
            }else{
                notificationCenter.postAsyncNotification(VMEMapRequestSignal)
            }
        }
    }

    override fun receiveThemeUpdatedSignal() {
        loadTheme()
    }

    override fun removeViewHandler(removeAction: (view: View) -> Unit) {
        removeAction(mView)
    }

    override fun updateLayoutParams(layoutParams: RelativeLayout.LayoutParams) {
        // Unlike addViewHandler, only visibility is checked here, so parameters are also applied
        // to a view that is attached but hidden.
        if (!mView.isShown){
            mView.layoutParams = layoutParams
        }
    }
}
