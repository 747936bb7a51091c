/*
 * Builds the on-map route overlay for a navigation and keeps it in step with the user's progress
 * and the colour theme. Signals from the notification center supply the app parameters, venue
 * layout, position utilities and finally the engine navigation. That last signal triggers creation
 * of a list of instruction decorators per instruction index. Navigation listener callbacks then
 * show the decorators, restyle them as the current instruction index moves, and dispose them on a
 * destroy request. All decorator work is bracketed in engine controller transactions. A shared
 * colour map rebuilt from the theme loader feeds every decorator.
 */
package com.renlevex.visiomoveessential.internal.features.navigation

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMENavigationDisplayRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMENavigationDisplayRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEThemeUpdatedReceiver
import com.renlevex.visiomoveessential.internal.features.navigation.instruction.VMEChangeFloorLabelInstructionDecorator
import com.renlevex.visiomoveessential.internal.features.navigation.instruction.VMEInstructionDecorator
import com.renlevex.visiomoveessential.internal.features.navigation.instruction.VMEManeuverInstructionDecorator
import com.renlevex.visiomoveessential.internal.features.navigation.instruction.VMEPathInstructionDecorator
import com.renlevex.visiomoveessential.internal.features.navigation.instruction.VMEPinInstructionDecorator
import com.renlevex.visiomoveessential.internal.features.overlay.VMEOverlayViewManager
import com.renlevex.visiomoveessential.internal.features.resources.VMEResourceManager
import com.renlevex.visiomoveessential.internal.features.theme.VMEThemeLoader
import com.renlevex.visiomoveessential.internal.models.VMEAppParams
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMEColor
import com.renlevex.visiomoveessential.internal.utils.VMEDispatchGroup
import com.renlevex.visiomoveessential.internal.utils.VMENavigationUtils
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngine
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngineController
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineManeuverType
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineLayerManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineLineManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineNavigationManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePointManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigation
import com.renlevex.visiomoveessential.models.VMEInstruction
import kotlin.math.max
import kotlin.math.min

/**
 * Acts both as a signal receiver registered with the notification center and as a navigation
 * listener on the controller. Its state depends on the order of these callbacks: the overlay is
 * built only when a display request arrives after parameters and position utilities are known.
 */
internal class VMENavigationOverlay(
    private val context: Context,
    private val notificationCenter: VMENotificationCenter,
    private val resourceManager: VMEResourceManager,
    private val themeLoader: VMEThemeLoader,
    private val overlayViewManager: VMEOverlayViewManager,
    private val vg3DEngine: Vg3DEngine,
    internal val vg3DEngineController: Vg3DEngineController,
    private val vgNavigationManager: Vg3DEngineNavigationManager,
    private val navigationController: VMENavigationController,
    private val vgPointManager: Vg3DEnginePointManager,
    private val vgLayerManager: Vg3DEngineLayerManager,
    private val vgLineManager: Vg3DEngineLineManager) :
    VMENavigationDisplayRequestReceiver,
    VMEParametersLoadedReceiver,
    VMEPositionUtilsReadyReceiver,
    VMEThemeUpdatedReceiver,
    VMENavigationListenerInternal {
    /**
     * Copied from the route request on each display request and handed to every path decorator
     * created afterwards.
     */
    private var mAnimateAllPath: Boolean = false
    private var mAppParams: VMEAppParams? = null
    /**
     * Tracks the latest index even before the display is ready, so that colour refreshes made
     * after creation use the right progress state.
     */
    private var mCurrentInstructionIndex: Int = 0
    /**
     * Number of decorator disposals still outstanding during a destroy; the overlay map is cleared
     * only when it drops back to zero.
     */
    private var mInstructionDecoratorDisposingCounter: Int = 0
    /**
     * Set by the display-ready callback and cleared by a destroy request; while false, index
     * changes are stored but decorators are not updated.
     */
    private var mNavigationDisplayReady: Boolean = false
    private var mPositionUtils: VMEPositionUtils? = null
    private var mVenueLayout: VMEVenueLayout? = null
    private var mVgNavigation: Vg3DEngineNavigation? = null
    /**
     * Maps each instruction index, from 0 to numInstructions - 1, to the decorators built for that
     * instruction, in creation order.
     */
    private val mNavigationOverlay: MutableMap<Int, MutableList<VMEInstructionDecorator>> = hashMapOf()
    /**
     * Filled by loadTheme and passed to each decorator at creation and on every colour refresh.
     */
    private val themeColors: HashMap<String, Int> = hashMapOf()

    /**
     * These three strings are passed unchanged to every path decorator; nothing in this class
     * assigns them.
     */
    private var mCurrentRouteTraceImageBase64: String = ""
    private var mFutureRouteTraceImageBase64: String = ""
    private var mPastRouteTraceImageBase64: String = ""

    companion object {
        private const val TAG: String = "VisioMoveEssential"
    }

    /**
     * Registration happens at construction, so signals and listener calls can arrive as soon as
     * the object exists.
     */
    init {
        notificationCenter.addObserver(this)
        navigationController.addNavigationListener(this)
    }

    /**
     * Gives up silently unless position utilities, venue layout and navigation are all set, and it
     * is only called from the display request receiver. Parameters and position utilities must
     * therefore be received before the display request. The build happens inside open update,
     * create and update-with-view transactions, so any engine work done while the decorators are
     * constructed falls within them.
     */
    private fun createNavigation() {
        if (mPositionUtils == null || mVenueLayout == null || mVgNavigation == null) {
            return
        }

        vg3DEngineController.beginUpdateTransaction()
        vg3DEngineController.beginCreateTransaction()
        vg3DEngineController.beginUpdateWithViewTransaction()

        for (i in 0 until mVgNavigation!!.numInstructions) {
            val instructionDecorators: MutableList<VMEInstructionDecorator> = mutableListOf()
            val vgNavigationInstruction = mVgNavigation!!.getInstruction(i)
            // The corrected maneuver type, not the raw one from the instruction, decides which
            // decorators are built.
            val maneuverType = VMENavigationUtils.correctManeuverType(mVgNavigation!!, i)

            // 1. Pin on user position at start
            if (i == 0 && vgNavigationInstruction != null) {
                instructionDecorators.add(VMEPinInstructionDecorator(
                    context, resourceManager, themeColors, vgNavigationInstruction,
                    Vg3DEngineManeuverType.START, vgPointManager
                ))
            }

            // 2. Change floor
            if ((
                    maneuverType == Vg3DEngineManeuverType.GO_UP ||
                        maneuverType == Vg3DEngineManeuverType.GO_DOWN
                    ) &&
                i + 1 < mVgNavigation!!.numInstructions
            ) {
                val nextInstruction =
                    mVgNavigation!!.getInstruction(i + 1)
                if (vgNavigationInstruction != null && nextInstruction != null) {
                    instructionDecorators.add(
                        VMEChangeFloorLabelInstructionDecorator(
                            context,
                            resourceManager,
                            notificationCenter,
                            themeColors,
                            vgNavigationInstruction,
                            nextInstruction,
                            maneuverType,
                            mPositionUtils!!,
                            overlayViewManager,
                            mVenueLayout!!
                        )
                    )
                }
            }

            // 3. Pin on POI instruction / END
            if ((
                    maneuverType == Vg3DEngineManeuverType.WAYPOINT ||
                        maneuverType == Vg3DEngineManeuverType.END
                    ) &&
                vgNavigationInstruction != null
            ) {
                instructionDecorators.add(VMEPinInstructionDecorator(
                    context, resourceManager, themeColors, vgNavigationInstruction,
                    maneuverType, vgPointManager
                ))
            } else if (vgNavigationInstruction != null && mPositionUtils != null) {
                // 4. Maneuver on any other instruction
                instructionDecorators.add(VMEManeuverInstructionDecorator(
                    context,
                    resourceManager,
                    themeColors,
                    vgNavigationInstruction,
                    maneuverType,
                    mPositionUtils!!,
                    mAppParams!!.routingParams.routeWidth,
                    vgPointManager
                ))
            }

            // 5. The path
            if (vgNavigationInstruction != null) {
                instructionDecorators.add(
                    VMEPathInstructionDecorator(
                        context,
                        resourceManager,
                        themeColors,
                        mFutureRouteTraceImageBase64,
                        mCurrentRouteTraceImageBase64,
                        mPastRouteTraceImageBase64,
                        mAppParams!!.routingParams.routeWidth,
                        vgNavigationInstruction,
                        mAnimateAllPath,
                        vgLineManager
                    )
                )
            }

            mNavigationOverlay[i] = instructionDecorators
        }

        vg3DEngineController.commitCreateTransaction()
        vg3DEngineController.commitUpdateTransaction()
        vg3DEngineController.commitUpdateWithViewTransaction()

        // Colours are applied only after the commits, and the controller hears that the overlay is
        // generated from the completion that updateThemeNavigation posts to the main thread.
        updateThemeNavigation {
            navigationController.onNavigationOverlayGenerated()
        }
    }

    /**
     * The engine navigation is removed and dropped at once, but the decorator map is kept until
     * every dispose callback has reported back. Only then is the map cleared and the controller
     * told that the overlay is destroyed.
     */
    private fun destroyNavigation() {
        mInstructionDecoratorDisposingCounter = 0

        // Destroy the navigation
        if (mVgNavigation != null) {
            vgNavigationManager.removeNavigation(mVgNavigation!!)
        }
        mVgNavigation = null

        // Clear instruction decorators
        val completion = Runnable {
            mInstructionDecoratorDisposingCounter -= 1
            if (mInstructionDecoratorDisposingCounter == 0) {
                mNavigationOverlay.clear()
                navigationController.onNavigationOverlayDestroyed()
            }
        }

        for (instructionDecorators in mNavigationOverlay.values) {
            for (instructionDecorator in instructionDecorators) {
                // The counter is raised before each dispose call, so it counts every decorator
                // handed off.
                mInstructionDecoratorDisposingCounter += 1
                instructionDecorator.dispose(completion)
            }
        }
    }

    /**
     * Writes the keys in place into the shared map. Future, current and past states each get
     * foreground, background and stroke colours, plus a plain set without a suffix. Future and
     * past strokes are a darker shade of their backgrounds, and the current stroke reuses the
     * future background.
     */
    private fun loadTheme() {
        themeColors["foreground_future"] = themeLoader.colorAccentInverse
        themeColors["background_future"] = themeLoader.colorAccentDark
        themeColors["stroke_future"] = VMEColor.darkerColor(themeLoader.colorAccentDark)
        themeColors["foreground_current"] = themeLoader.colorAccentInverse
        themeColors["background_current"] = themeLoader.colorAccent
        themeColors["stroke_current"] = themeLoader.colorAccentDark
        themeColors["foreground_past"] = themeLoader.colorAccentInverse
        themeColors["background_past"] = themeLoader.buttonColorDisabled
        themeColors["stroke_past"] = VMEColor.darkerColor(themeLoader.buttonColorDisabled)
        themeColors["foreground"] = themeLoader.colorAccentInverse
        themeColors["background"] = themeLoader.colorAccent
        themeColors["stroke"] = themeLoader.colorAccent
    }

    /**
     * Pushes one index to every decorator within a single update transaction.
     */
    private fun updateNavigationAll(index: Int) {
        vg3DEngineController.beginUpdateTransaction()
        for (instructionDecorators in mNavigationOverlay.values) {
            for (instructionDecorator in instructionDecorators) {
                instructionDecorator.update(index)
            }
        }
        vg3DEngineController.commitUpdateTransaction()
    }

    /**
     * Updates only the decorators of instructions between the two indices, inclusive, and passes
     * each the new index. Example: going from 2 to 5 updates instructions 2, 3, 4 and 5 with 5.
     * Going back from 5 to 3 updates 3, 4 and 5 with 3.
     */
    private fun updateNavigationRelevant(fromIndex: Int, toIndex: Int) {
        vg3DEngineController.beginUpdateTransaction()
        for (i in 0 until mNavigationOverlay.size) {
            if (i > max(fromIndex, toIndex) || i < min(fromIndex, toIndex)) {
                continue
            }
            val instructionDecorators = mNavigationOverlay[i]!!
            for (instructionDecorator in instructionDecorators) {
                instructionDecorator.update(toIndex)
            }
        }
        vg3DEngineController.commitUpdateTransaction()
    }

    /**
     * Does nothing when the map holds no decorator lists. Otherwise it opens create and update
     * transactions and asks each decorator to recolour for the current index. The transactions are
     * committed on the main looper only after every decorator's callback has fired, and the
     * completion runs right after those commits.
     */
    private fun updateThemeNavigation(completion: () -> Unit) {
        if (!mNavigationOverlay.values.isEmpty()) {
            val dispatchGroup = VMEDispatchGroup()
            vg3DEngineController.beginCreateTransaction()
            vg3DEngineController.beginUpdateTransaction()
            // The decorator loop runs on the calling thread. Each enter is paired with the leave
            // in that decorator's callback.
            run {
                for (instructionDecorators in mNavigationOverlay.values) {
                    for (instructionDecorator in instructionDecorators) {
                        dispatchGroup.enter()
                        instructionDecorator.updateColors(mCurrentInstructionIndex, themeColors) {
                            dispatchGroup.leave()
                        }
                    }
                }
                // Notify fires once all enters are balanced by leaves, whichever thread the
                // decorator callbacks use. Posting to the main looper then fixes where the commits
                // and the completion run.
                dispatchGroup.notify {
                    Handler(Looper.getMainLooper()).post {
                        vg3DEngineController.commitCreateTransaction()
                        vg3DEngineController.commitUpdateTransaction()
                        completion()
                    }
                }
            }
        }
    }

    /**
     * The index is stored first, so a later build or colour refresh uses it even while only stored
     * and not yet displayed.
     */
    override fun onInstructionIndexUpdated(instructionIndex: Int, previousIndex: Int) {
        mCurrentInstructionIndex = instructionIndex
        if (mNavigationDisplayReady) {
            updateNavigationRelevant(previousIndex, instructionIndex)
        }
    }

    override fun onNavigationDestroyRequest() {
        mNavigationDisplayReady = false
        destroyNavigation()
    }

    /**
     * Decorators are shown only here, all together in one update transaction.
     */
    override fun onNavigationDisplayReady() {
        mNavigationDisplayReady = true

        // Set instructions visible
        vg3DEngineController.beginUpdateTransaction()
        for (instructionDecorators in mNavigationOverlay.values) {
            for (instructionDecorator in instructionDecorators) {
                instructionDecorator.setVisible(true)
            }
        }
        vg3DEngineController.commitUpdateTransaction()
    }

    override fun onInstructionGenerated(instructions: List<VMEInstruction>) {
        // Unused method
    }

    /**
     * Stores the navigation, starting index and animate-all flag before building, because
     * createNavigation reads all three.
     */
    override fun receiveNavigationDisplayRequestSignal(signal: VMENavigationDisplayRequestSignal) {
        mVgNavigation = signal.mVgNavigation
        mCurrentInstructionIndex = signal.mInstructionIndex
        mAnimateAllPath = signal.mRouteRequest.animateAllRoute
        createNavigation()
    }

    /**
     * Rebuilding the colour map here means decorators created later already get the theme colours.
     * Decorators that already exist are left unchanged.
     */
    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        mAppParams = signal.mAppParams
        mVenueLayout = signal.mVenueLayout
        loadTheme()
    }

    override fun receivePositionUtilsReadySignal(signal: VMEPositionUtilsReadySignal) {
        mPositionUtils = signal.mPositionUtils
    }

    /**
     * Refreshes the map and then recolours the existing decorators. The empty completion means
     * nothing is notified once that finishes.
     */
    override fun receiveThemeUpdatedSignal() {
        loadTheme()
        updateThemeNavigation {}
    }
}
