/*
 * Shows turn-by-turn route instructions as a swipeable pager of pages, a drawer list, a progress
 * bar and previous/next buttons, all reading from one shared instruction list. Instructions arrive
 * from the navigation controller through onInstructionGenerated, and the current step arrives
 * through onInstructionIndexUpdated. The current step only moves the UI after
 * onNavigationDisplayReady has set the in-progress flag. Swipes, list taps and button presses
 * never move the UI themselves: they ask the controller for an index and wait for its callback.
 * Notification-center signals reset the view for a new route, show a generating overlay, repaint
 * the theme and apply safe-area padding.
 */
package com.renlevex.visiomoveessential.internal.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMENavigationDisplayRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMENavigationDisplayRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMESafeAreaReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMESafeAreaSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedReceiver
import com.renlevex.visiomoveessential.internal.features.navigation.VMENavigationController
import com.renlevex.visiomoveessential.internal.features.navigation.VMENavigationListenerInternal
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.features.route.VMEComputeRouteInterface
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader
import com.renlevex.visiomoveessential.internal.utils.VMELocale
import com.renlevex.visiomoveessential.internal.views.subviews.VMEDragIndicatorView
import com.renlevex.visiomoveessential.internal.views.subviews.VMEDrawerLayout
import com.renlevex.visiomoveessential.models.VMEInstruction
import kotlin.math.max

/**
 * Registers itself with both the notification center and the navigation controller while it is
 * being built, so callbacks can reach it as soon as construction ends.
 */
internal class VMENavigationView(
    context: Context,
    private val notificationCenter: VMENotificationCenter,
    private val resourceManager: VMEResourceManager,
    private val themeLoader: VMEThemeLoader,
    private val navigationController: VMENavigationController,
    private val computeRouteInterface: VMEComputeRouteInterface
) : VMEViewInterface, VMENavigationListenerInternal,
    VMEMapRequestReceiver,
    VMEMapViewLoadedReceiver,
    VMENavigationDisplayRequestReceiver,
    VMESafeAreaReceiver,
    VMEThemeUpdatedReceiver {
    override val viewID: Int get() {
        return R.id.navigationView
    }

    /**
     * Backing list for both adapters; it is refilled in place rather than replaced, so the pager
     * and list adapters always read the same contents.
     */
    private val mInstructions: MutableList<VMEInstruction> = mutableListOf()
    /**
     * Current instruction position; receiveMapRequestSignal sets it to Int.MAX_VALUE, which
     * updateInstructionRelatedInterface reads as no previous position.
     */
    private var mInstructionIndex: Int = 0
    private val mView: ViewGroup
    private val mDragIndicatorView: VMEDragIndicatorView
    private val mNavigationDrawer: VMEDrawerLayout
    private val mNavigationProgressBar: ProgressBar
    private val mNavigationPager: ViewPager
    private val mNavigationPagerAdapter: ViewPagerAdapter
    /**
     * Kept in a field so it can be detached around programmatic page changes and attached again
     * afterwards.
     */
    private val mOnPageChangeListener: ViewPager.OnPageChangeListener
    private val mNavigationList: ListView
    private val mNavigationListAdapter: InstructionListAdapter
    private val mPreviousInstructionButton: ImageButton
    private val mNextInstructionButton: ImageButton
    private val mElevation: Int

    /**
     * Gates onInstructionIndexUpdated; it is true only between onNavigationDisplayReady and the
     * next map or navigation display request.
     */
    private var mIsNavigationInProgress: Boolean

    init {
        // Inflated without a parent, so the layout params come later from updateLayoutParams and
        // attachment happens in addViewHandler.
        mView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.vme_navigation_view, null) as ViewGroup
        mIsNavigationInProgress = false

        mDragIndicatorView = mView.findViewById(R.id.navigationViewDragIndicator)
        mNavigationDrawer = mView.findViewById(R.id.navigationDrawer)
        mNavigationProgressBar = mView.findViewById(R.id.navigationProgressBar)
        // Determinate mode, because updateInstructionRelatedInterface drives the bar with max
        // equal to the instruction count and progress equal to the index.
        mNavigationProgressBar.isIndeterminate = false

        mNavigationPager = mView.findViewById(R.id.instructionPager)
        // In right-to-left layouts the pager is mirrored here and each page is mirrored again in
        // instantiateItem, so text reads normally while the swipe direction is reversed.
        if (VMELocale.isLayoutRtl()) {
            mNavigationPager.rotationY = 180f
        }
        mNavigationPagerAdapter = ViewPagerAdapter(mView.context)
        mNavigationPager.adapter = mNavigationPagerAdapter
        mOnPageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {}
            // A user swipe moves the bar at once and asks the controller to make this page
            // current; the controller's answer comes back through onInstructionIndexUpdated.
            override fun onPageSelected(position: Int) {
                mNavigationProgressBar.progress = position
                navigationController.requestNavigationInstruction(position)
            }
        }

        mNavigationList = mView.findViewById(R.id.navigationList)
        mNavigationListAdapter = InstructionListAdapter(mView.context)
        mNavigationList.adapter = mNavigationListAdapter
        // Tapping a row closes the drawer and requests that index; the pager follows only when the
        // controller reports the new index.
        mNavigationList.setOnItemClickListener { _, _, position, _ ->
            mNavigationDrawer.animateClose()
            navigationController.requestNavigationInstruction(position)
        }

        mPreviousInstructionButton = mView.findViewById(R.id.navigationViewPreviousButton)
        mPreviousInstructionButton.setOnClickListener {
            // The lower bound is clamped, so a press at index 0 still requests 0.
            navigationController.requestNavigationInstruction(max(0, mInstructionIndex - 1))
        }

        mNextInstructionButton = mView.findViewById(R.id.navigationViewNextButton)
        mNextInstructionButton.setOnClickListener {
            // Only the lower bound is clamped here, and the button is hidden at the last
            // instruction. After a map request the index is Int.MAX_VALUE, so adding 1 wraps to
            // Int.MIN_VALUE and max turns it into 0.
            navigationController.requestNavigationInstruction(max(0, mInstructionIndex + 1))
        }

        this.notificationCenter.addObserver(this)
        this.navigationController.addNavigationListener(this)
        // The elevation dimension is truncated to whole pixels and later applied to the lid in
        // loadTheme.
        mElevation = context
            .resources
            .getDimension(R.dimen.big_elevation_shadow)
            .toInt()
    }

    ////////////////////////////
    ////  Internal methods  ////
    ////////////////////////////

    private fun hideGeneratingInstructionsView() {
        val navigationView =
            mView.findViewById<View>(R.id.navigationView)
        val generatingInstructionsView =
            mView.findViewById<View>(R.id.generatingInstructions)
        // Swaps the generating overlay for the instruction content, which is the reverse of
        // showGeneratingInstructionsView.
        generatingInstructionsView.visibility = View.INVISIBLE
        navigationView.visibility = View.VISIBLE
    }

    @SuppressLint("RtlHardcoded")
    private fun loadTheme() {
        // The arrow drawables swap in right-to-left layouts so that "previous" points against the
        // reading direction. Each id is paired with a matching name that is passed to getImage.
        val previousDrawableId = if (VMELocale.isLayoutRtl()) {
            R.drawable.vme_icon_arrow_right
        } else {
            R.drawable.vme_icon_arrow_left
        }
        val previousDrawableName = if (VMELocale.isLayoutRtl()) {
            "vme_icon_arrow_right"
        } else {
            "vme_icon_arrow_left"
        }

        val nextDrawableId = if (VMELocale.isLayoutRtl()) {
            R.drawable.vme_icon_arrow_left
        } else {
            R.drawable.vme_icon_arrow_right
        }
        val nextDrawableName = if (VMELocale.isLayoutRtl()) {
            "vme_icon_arrow_left"
        } else {
            "vme_icon_arrow_right"
        }

        // getImage hands its result to the callback, so the button image is set only when the
        // bitmap is delivered. All three colour arguments use the secondary text colour.
        resourceManager.getImage(
            previousDrawableId, previousDrawableName,
            themeLoader.textColorSecondary, themeLoader.textColorSecondary,
            themeLoader.textColorSecondary
        ) { previousBitmap ->
            mPreviousInstructionButton.setImageBitmap(previousBitmap)
        }
        resourceManager.getImage(
            nextDrawableId, nextDrawableName,
            themeLoader.textColorSecondary, themeLoader.textColorSecondary,
            themeLoader.textColorSecondary
        ) { nextBitmap ->
            mNextInstructionButton.setImageBitmap(nextBitmap)
        }

        mView.findViewById<View>(R.id.routeSetupHeader)
        mNavigationPager.setBackgroundColor(themeLoader.colorPrimaryLight)
        // Leaves the whole panel slightly translucent over the map.
        mView.alpha = 0.95f

        val navigationLid =
            mView.findViewById<View>(R.id.navigationLid)
        navigationLid.setBackgroundColor(themeLoader.colorPrimaryLight)
        navigationLid.elevation = mElevation.toFloat()

        mView.findViewById<View>(R.id.lidSeparator)
            .setBackgroundColor(themeLoader.colorPrimaryLight)

        mView.findViewById<View>(R.id.indicator_container)
            .setBackgroundColor(themeLoader.colorPrimaryLight)

        mNavigationList.setBackgroundColor(themeLoader.colorPrimaryLight)

        mDragIndicatorView.setTheme(themeLoader)

        // Three equal stops make the gradient a solid fill in the secondary text colour.
        val progressGradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                themeLoader.textColorSecondary,
                themeLoader.textColorSecondary,
                themeLoader.textColorSecondary
            )
        )
        // The start-anchored horizontal clip lets the ProgressBar's level reveal the fill from the
        // reading start edge, proportional to progress/max.
        val progressClippedGradientDrawable =
            ClipDrawable(progressGradientDrawable, Gravity.START, ClipDrawable.HORIZONTAL)
        // The same clipped drawable serves both the secondary and the primary progress layers;
        // both values are always set equal in updateInstructionRelatedInterface.
        val progressDrawables = arrayOf<Drawable>(
            ColorDrawable(themeLoader.colorAccent),
            progressClippedGradientDrawable,
            progressClippedGradientDrawable
        )
        val progressDrawable = LayerDrawable(progressDrawables)
        // These ids let the ProgressBar find the background, secondary and primary layers inside
        // the LayerDrawable when it sets levels.
        progressDrawable.setId(0, android.R.id.background)
        progressDrawable.setId(1, android.R.id.secondaryProgress)
        progressDrawable.setId(2, android.R.id.progress)
        mNavigationProgressBar.progressDrawable = progressDrawable

        mView.findViewById<View>(R.id.instruction_container)
            .setBackgroundColor(themeLoader.colorPrimaryLight)

        // MULTIPLY tints the spinner's own drawable with the primary text colour.
        mView.findViewById<ProgressBar>(R.id.generatingProgressBar)
            .indeterminateDrawable
            .setColorFilter(themeLoader.textColorPrimary, PorterDuff.Mode.MULTIPLY)

        mView.findViewById<TextView>(R.id.generatingText)
            .setTextColor(themeLoader.textColorPrimary)
    }

    /**
     * Shows the generating overlay for a new request but, unlike showGeneratingInstructionsView,
     * leaves the text and alpha untouched.
     */
    private fun setupNavigationViewForNewNavigationDisplayRequest() {
        mView.findViewById<View>(R.id.navigationView)
        val generatingInstructionsView =
            mView.findViewById<View>(R.id.generatingInstructions)
        mView.findViewById<View>(R.id.navigationView).visibility =
            View.INVISIBLE
        generatingInstructionsView.visibility = View.VISIBLE
    }

    /**
     * When true, the overlay says the route is being regenerated; otherwise it says the route is
     * being generated.
     */
    private fun showGeneratingInstructionsView(isComingFromNavigation: Boolean) {
        val generatingText =
            mView.findViewById<TextView>(R.id.generatingText)
        if (isComingFromNavigation) {
            generatingText.setText(R.string.NavigationView_RegeneratingRoute)
        } else {
            generatingText.setText(R.string.NavigationView_GeneratingRoute)
        }
        val navigationView =
            mView.findViewById<View>(R.id.navigationView)
        val generatingInstructionsView =
            mView.findViewById<View>(R.id.generatingInstructions)
        navigationView.visibility = View.INVISIBLE
        generatingInstructionsView.visibility = View.VISIBLE
        // Restores full opacity whenever the overlay is shown.
        generatingInstructionsView.alpha = 1f
    }

    private fun updateInstructionRelatedInterface(
        instructionIndex: Int,
        previousInstructionIndex: Int
    ) {
        // Detached so that the programmatic setCurrentItem below does not fire onPageSelected,
        // which would send the same index back to the controller.
        mNavigationPager.removeOnPageChangeListener(mOnPageChangeListener)
        // The page scrolls smoothly unless the previous index is the Int.MAX_VALUE marker, so the
        // first placement after a new route jumps straight to the page.
        mNavigationPager.setCurrentItem(
            mInstructionIndex,
            Int.MAX_VALUE != previousInstructionIndex
        )
        mNavigationPager.addOnPageChangeListener(mOnPageChangeListener)
        // With 5 instructions at index 2 the bar shows 2 of 5, filled from the start edge.
        mNavigationProgressBar.max = getInstructionCount()
        mNavigationProgressBar.progress = mInstructionIndex
        mNavigationProgressBar.secondaryProgress = mInstructionIndex
        // With 5 instructions, index 0 hides "previous" and index 4 hides "next"; with one
        // instruction both are hidden.
        val previousInstructionButtonVisibility = if (mInstructionIndex > 0) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        mPreviousInstructionButton.visibility = previousInstructionButtonVisibility

        // On an empty list size - 1 is -1, so the next button is hidden.
        val nextInstructionButtonVisibility = if (mInstructionIndex < mInstructions.size - 1) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        mNextInstructionButton.visibility = nextInstructionButtonVisibility
    }

    private fun updatePageAndListAdapters(instructions: List<VMEInstruction>) {
        // startUpdate and finishUpdate bracket the list swap so the pager is told a change is in
        // progress.
        mNavigationPagerAdapter.startUpdate(mNavigationPager)
        mInstructions.clear()
        mInstructions.addAll(instructions)
        mNavigationPagerAdapter.finishUpdate(mNavigationPager)
        // The listener is detached while the pager repopulates, so any page reselection it makes
        // does not request an instruction.
        mNavigationPager.removeOnPageChangeListener(mOnPageChangeListener)
        mNavigationPagerAdapter.notifyDataSetChanged()
        mNavigationPager.addOnPageChangeListener(mOnPageChangeListener)
        // The list adapter reads the same mInstructions, so one notify refreshes the drawer rows.
        mNavigationListAdapter.notifyDataSetChanged()
    }

    ////////////////////////////////
    ////  VMEViewInterface  ////
    ////////////////////////////////

    override fun addViewHandler(addAction: (View) -> Unit) {
        // The view is added only when it is neither shown nor attached, so repeated calls do not
        // add it twice.
        if (!mView.isShown && mView.parent == null) {
            addAction(mView)
        }
    }

    override fun removeViewHandler(removeAction: (View) -> Unit) {
        removeAction(mView)
    }

    override fun onKeyHandler(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Key events are never consumed by this view.
        return false
    }

    override fun updateLayoutParams(layoutParams: RelativeLayout.LayoutParams) {
        // New layout params are ignored while the view is on screen.
        if (!mView.isShown) {
            mView.layoutParams = layoutParams
        }
    }

    ///////////////////////////////
    ////  VMENavigationListenerInternal  ////
    ///////////////////////////////

    override fun onNavigationDestroyRequest() {}
    /**
     * Only repopulates the adapters; the page position moves later, when an index update arrives.
     */
    override fun onInstructionGenerated(instructions: List<VMEInstruction>) {
        updatePageAndListAdapters(instructions)
    }

    override fun onInstructionIndexUpdated(instructionIndex: Int, previousInstructionIndex: Int) {
        // Updates arriving before onNavigationDisplayReady are dropped and not replayed.
        if (mIsNavigationInProgress) {
            mInstructionIndex = instructionIndex
            updateInstructionRelatedInterface(mInstructionIndex, previousInstructionIndex)
        }
    }

    override fun onNavigationDisplayReady() {
        // Opens the gate for index updates before swapping the overlay for the instructions.
        mIsNavigationInProgress = true
        hideGeneratingInstructionsView()
    }

    ////////////////////////////////
    ////  VMEMapRequestReceiver  ////
    ////////////////////////////////

    override fun receiveMapRequestSignal() {
        // Clears the flag, empties both adapters and sets the index marker, so the next index
        // update places the pager without animation.
        mIsNavigationInProgress = false
        updatePageAndListAdapters(mutableListOf())
        mInstructionIndex = Int.MAX_VALUE
        setupNavigationViewForNewNavigationDisplayRequest()
    }

    /////////////////////////////////
    ////  VMEMapViewLoadedReceiver  ////
    /////////////////////////////////

    override fun receiveMapViewLoadedSignal(signal: VMEMapViewLoadedSignal) {
        // if there is a route, display it
        computeRouteInterface.futureRouteToDisplay?.let {
            // Any stored route is posted asynchronously and then cleared, so each stored route is
            // posted once per map load.
            notificationCenter.postAsyncNotification(it)
        }
        computeRouteInterface.resetFutureRouteToDisplay()
    }

    //////////////////////////////////////////////
    ////  VMENavigationDisplayRequestReceiver  ////
    //////////////////////////////////////////////

    override fun receiveNavigationDisplayRequestSignal(signal: VMENavigationDisplayRequestSignal) {
        // The flag is read before it is cleared, so a request made while navigation was shown
        // displays the regenerating text.
        showGeneratingInstructionsView(mIsNavigationInProgress)
        mIsNavigationInProgress = false
    }

    ////////////////////////////////
    ////  VMESafeAreaReceiver  ////
    ////////////////////////////////

    override fun receiveSafeAreaSignal(signal: VMESafeAreaSignal) {
        // Only the left and right safe-area insets are applied; top and bottom padding are set to
        // 0 on both the lid and the list.
        val navigationLid: View = mView.findViewById<View>(R.id.navigationLid)
        val navigationList: View = mView.findViewById<View>(R.id.navigationList)
        navigationLid.setPadding(
            signal.leftSafeArea,
            0,
            signal.rightSafeArea,
            0
        )
        navigationList.setPadding(
            signal.leftSafeArea,
            0,
            signal.rightSafeArea,
            0
        )
    }

    //////////////////////////////
    ////  VMEThemeUpdatedReceiver  ////
    //////////////////////////////

    override fun receiveThemeUpdatedSignal() {
        loadTheme()
    }

    ///////////////////////////
    ////  Public Methods  ////
    //////////////////////////

    fun getInstructionCount(): Int {
        return mInstructions.size
    }

    /**
     * Fills a page or row view for one instruction and returns the same view; the position must be
     * within mInstructions or the index access throws. The icon's resource id also serves as its
     * name, accent colours are used for the icon, and the primary text colour is used for the
     * text.
     */
    fun getInstructionView(position: Int, pConvertView: View): View {
        val instruction = mInstructions[position]

        // instruction icon
        val icon: ImageView = pConvertView.findViewById<ImageView>(R.id.instructionIcon)
        resourceManager.getImage(
            instruction.mIconResource, instruction.mIconResource.toString(),
            themeLoader.colorAccent, themeLoader.colorAccent, themeLoader.colorAccentInverse
        ) { bitmap ->
            icon.setImageBitmap(bitmap)
        }

        // instruction text
        val text: TextView = pConvertView.findViewById<TextView>(R.id.instructionText)
        text.text = instruction.mText
        text.setTextColor(themeLoader.textColorPrimary)

        return pConvertView
    }

    /**
     * Every page is inflated fresh, and the page view itself is the key object that
     * isViewFromObject compares by identity.
     */
    internal inner class ViewPagerAdapter(private val mContext: Context) : PagerAdapter() {
        override fun getCount(): Int {
            return getInstructionCount()
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val instructionView: View =
                LayoutInflater.from(mContext).inflate(
                    R.layout.vme_instruction_view,
                    container, false
                )
            val instructionViewContent: View =
                getInstructionView(position, instructionView)
            container.addView(instructionViewContent)
            // Undoes the pager's right-to-left mirroring for this page's content.
            if (VMELocale.isLayoutRtl()) {
                instructionViewContent.rotationY = 180f
            }
            return instructionViewContent
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so
         * pages never show outdated instructions.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }
    }

    /**
     * Rows reuse a recycled convertView when the ListView supplies one and inflate a new view
     * otherwise.
     */
    private inner class InstructionListAdapter(private val mContext: Context) : BaseAdapter() {
        override fun getCount(): Int {
            return getInstructionCount()
        }

        override fun getItem(position: Int): VMEInstruction {
            // A position at or past the count yields null, and the !! then throws
            // NullPointerException.
            return (if (getInstructionCount() > position) {
                mInstructions[position]
            } else {
                null
            })!!
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val instructionView = convertView ?: LayoutInflater.from(mContext)
                .inflate(R.layout.vme_instruction_view, parent, false)
            return getInstructionView(position, instructionView)
        }
    }
}
