/*
 * Declares the contract for driving the 3D engine: holding a replaceable engine, creating or
 * destroying a normal or headless view, and loading a venue. It also covers creating, querying,
 * updating, animating and removing map objects such as POIs, lines, points and navigations.
 * Settings and results travel as org.json objects, and many calls declare JSONException. Creates,
 * updates and removes can be grouped between paired begin and commit methods, and asynchronous
 * steps report through completion callbacks that receive an untyped value.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine

import com.renlevex.visiomove.Handle
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineEnumType
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineLine
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoi
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoiFeature
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePolygon
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal interface Vg3DEngineController {

    /**
     * The engine can be set again, so implementations must allow it to be replaced after construction.
     */
    fun getVg3DEngine(): Vg3DEngine?

    fun setVg3DEngine(engine: Vg3DEngine)

    /**
     * Results of this and the other completion-based calls arrive as Any?, so callers must check
     * the type themselves, including for null.
     */
    fun getVersionInfo(completion: (Any?) -> Unit)

    fun createView(completion: (Any?) -> Unit)

    fun destroyView()

    fun requestViewRendering()

    fun createHeadlessView(completion: (Any?) -> Unit)

    @Throws(JSONException::class)
    fun isInside2D(
        positions: Vg3DEnginePosition,
        boundaries: ArrayList<Vg3DEnginePolygon>
    ): JSONArray

    fun loadVenue(venuePath:String, flags: Int, completion: (Any?) -> Unit)

    fun unloadVenue()

    fun unloadConfiguration()

    @Throws(JSONException::class)
    fun setMapFont(atlasName: String): ArrayList<Boolean>

    @Throws(JSONException::class)
    fun getConfiguration(): JSONObject

    @Throws(JSONException::class)
    fun queryPoiHandles(keys: List<String>): HashMap<String, Handle>

    fun queryPoiData(keys: List<String>): List<Vg3DEnginePoi>

    fun updatePoiName(key: String, newName: String): Boolean

    @Throws(JSONException::class)
    fun updatePoiIcon(poi: Vg3DEnginePoi, info: JSONObject): Boolean

    @Throws(JSONException::class)
    fun updatePoiData(key: String, json: JSONObject): Boolean

    fun updatePoisColors(pois: HashMap<Handle, Int>): Boolean

    fun resetPoisColors(pois: ArrayList<Vg3DEnginePoi>, filter: HashMap<String, Boolean>): Boolean

    /**
     * This overload and the next two have empty default bodies, so an implementation that does not
     * override one silently ignores animation requests of that shape.
     */
    fun animate(
        objectID: Any,
        objectType: Vg3DEngineObjectType,
        objectInfo: JSONObject,
    ) {}

    /**
     * Takes a list of info objects alongside the list of IDs, whereas the next overload takes one
     * shared info object for all of them.
     */
    fun animate(
        objectIDs: ArrayList<Any>,
        objectType: Vg3DEngineObjectType,
        objectInfo: ArrayList<JSONObject>,
    ) {}

    fun animate(
        objectIDs: ArrayList<Any>,
        objectType: Vg3DEngineObjectType,
        objectInfo: JSONObject,
    ) {}

    @Throws(JSONException::class)
    fun create(
        key: Any,
        function: String,
        type: Vg3DEngineObjectType,
        infos: JSONObject,
    ): Boolean

    fun createNavigation(
        key: UUID,
        from: String,
        to: Vg3DEngineObjectType,
        infos: JSONObject
    )

    /**
     * Returns a nullable UUID, unlike createLine, which reports through a Boolean, so callers need
     * a path for null.
     */
    @Throws(JSONException::class)
    fun createPointAsPoiFeature(
        key: String,
        layer: String,
        infos: JSONObject
    ): UUID?

    @Throws(JSONException::class)
    fun createLine(
        key: UUID,
        layer: String,
        infos: JSONObject
    ): Boolean

    @Throws(JSONException::class)
    fun createPointFeature(
        layerHandle: UUID,
        infos: JSONObject
    ): UUID?

    fun remove(
        key: Any,
        type: Vg3DEngineObjectType,
    )

    /**
     * Unlike the two compute variants below, this one declares no JSONException.
     */
    fun compute(infos: JSONObject): JSONObject

    @Throws(JSONException::class)
    fun computeWithVenueHandle(infos: JSONObject): JSONObject

    @Throws(JSONException::class)
    fun computeWithViewHandle(infos: JSONObject): JSONObject

    fun queryAll(type: Vg3DEngineObjectType): HashMap<Any, JSONObject>

    @Throws(JSONException::class)
    fun get(
        key: String,
        type: Vg3DEngineObjectType,
    ): JSONObject

    /**
     * Keys and types come as two separate lists rather than as pairs, so their pairing depends
     * only on position.
     */
    @Throws(JSONException::class)
    fun get(
        keys: List<String>,
        type: List<Vg3DEngineObjectType>,
    ): List<JSONObject>

    /**
     * May return null, so callers must handle that before reading the array.
     */
    @Throws(JSONException::class)
    fun getBoundaries(): JSONArray?

    fun setBoundaries(boundaries: ArrayList<Vg3DEnginePosition>)

    @Throws(JSONException::class)
    fun getPoiFeatures(
        name : String,
        layerName: String,
        poiFeatureJsonArray: JSONArray
    ): ArrayList<Vg3DEnginePoiFeature>

    @Throws(JSONException::class)
    fun getAllPoiFeatures(): HashMap<String, ArrayList<Vg3DEnginePoiFeature>>

    /**
     * Returns nothing, so whatever it produces has to reach the caller through the passed map or
     * the implementation's own state; the same holds for the next method.
     */
    @Throws(JSONException::class)
    fun getAllPointImageFeatures(pointImageFeaturesHandles: HashMap<Handle, JSONArray>)

    @Throws(JSONException::class)
    fun getAllPointLabelFeatures(pointLabelFeaturesHandles: HashMap<Handle, JSONArray>)

    @Throws(JSONException::class)
    fun getPointData(key: UUID): JSONObject

    fun getLayerName(layerJsonArray: JSONArray): String

    @Throws(JSONException::class)
    fun getNavigationData(uuid: UUID): JSONObject

    /**
     * Each begin call pairs with its commit below. The create and update commits return lists of
     * Booleans, the remove commit returns nothing, and the update pair has a separate with-view
     * variant.
     */
    fun beginCreateTransaction()

    fun commitCreateTransaction(): ArrayList<Boolean>

    fun beginUpdateTransaction()

    fun beginUpdateWithViewTransaction()

    fun commitUpdateTransaction(): ArrayList<Boolean>

    fun commitUpdateWithViewTransaction(): ArrayList<Boolean>

    fun beginRemoveTransaction()

    fun commitRemoveTransaction()

    /**
     * Takes the engine enum kind and a value string, and returns the string form the controller
     * uses for that value.
     */
    fun convertEnumValueToControllerString(type: Vg3DEngineEnumType, value: String): String

    fun updateNavigationState(uuid: UUID, json :JSONObject): JSONObject

    @Throws(JSONException::class)
    fun updatePointFeatureData(name:UUID, data:JSONObject) :Boolean

    /**
     * The java.util.ArrayList parameter is the same type as Kotlin's ArrayList, which is an alias
     * for it on the JVM.
     */
    fun updateLines(handles: java.util.ArrayList<Vg3DEngineLine>, data:JSONObject): ArrayList<Boolean>

    fun updateDataWithViewHandle(key: Any, type: Vg3DEngineObjectType, infos: JSONObject): Boolean

    /**
     * Like its synchronous sibling it has no callback, so the returned Boolean is all the caller
     * gets back.
     */
    fun updateDataWithViewHandleAsync(key: Any, type: Vg3DEngineObjectType, infos: JSONObject): Boolean

    fun update(
        key: Any,
        type: Vg3DEngineObjectType,
        settings: JSONObject,
    ): Boolean
}
