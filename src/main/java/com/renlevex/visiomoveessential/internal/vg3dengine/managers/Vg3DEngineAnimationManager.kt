package com.renlevex.visiomoveessential.internal.vg3dengine.managers

import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngineController
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineAnimation

import org.json.JSONException
import org.json.JSONObject

/**
 * The manager used to manage animation.
 *
 * @param mVg3DEngineController Vg3DEngine controller.
 */
internal class Vg3DEngineAnimationManager internal constructor(val mVg3DEngineController: Vg3DEngineController) {

    /**
     * Keyed by animation name; a later start with the same name replaces the entry, so only the
     * latest callback fires on stop.
     */
    private var mAnimations: HashMap<String, Vg3DEngineAnimation> = HashMap()

    /**
     * Start an animation.
     *
     * @param objectID A string representing the accessibilityId of the object
     * @param objectType The object type of the object
     * @param animation The Animation to use.
     */
    fun start(objectID: Any, objectType: Vg3DEngineObjectType, animation: Vg3DEngineAnimation) {
        // The engine is called first; if animate throws, the animation is never registered for
        // stop.
        mVg3DEngineController.animate(objectID, objectType, animation.toJson())
        mAnimations[animation.mName.toString()] = animation
    }

    /**
     * Start an animation.
     *
     * @param objectIDs Strings representing the accessibilityIds of the objects
     * @param objectType The object type of the objects
     * @param animation Multiple animations to use.
     */
    fun start(objectIDs: ArrayList<Any>, objectType: Vg3DEngineObjectType, animation: ArrayList<Vg3DEngineAnimation>) {
        val jsonAnimations = ArrayList<JSONObject>()
        for (lAnim in animation) {
            jsonAnimations.add(lAnim.toJson())
            // Each animation is registered before the engine call, so entries stay tracked even if
            // animate throws.
            mAnimations[lAnim.mName.toString()] = lAnim
        }
        mVg3DEngineController.animate(objectIDs, objectType, jsonAnimations)
    }

    /**
     * Start an animation.
     *
     * @param objectIDs Strings representing the accessibilityIds of the objects
     * @param objectType The object type of the objects
     * @param animation The Animation to use.
     */
    fun start(objectIDs: ArrayList<Any>, objectType: Vg3DEngineObjectType, animation: Vg3DEngineAnimation) {
        mVg3DEngineController.animate(objectIDs, objectType, animation.toJson())
        mAnimations[animation.mName.toString()] = animation
    }

    /**
     * Stop an animation.
     *
     * @param uuidStr A string representing the animation's name.
     */
    @Throws(JSONException::class)
    fun stop(uuidStr: String) {
        // Unknown names are ignored. The callback runs before removal, so if it throws, the entry
        // stays registered.
        mAnimations[uuidStr]?.let { animProviderObj ->
            animProviderObj.mCallback?.didStopAnimation(uuidStr)
            mAnimations.remove(uuidStr)
        }
    }
}
