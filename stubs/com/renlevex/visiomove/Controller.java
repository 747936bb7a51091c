package com.renlevex.visiomove;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native 3D engine's controller (the engine, a renderer, is not in this
 * repository and is not rebuilt). It does the engine's work plainly, from its input: it loads a
 * scene file of its own ({@value #SCENE_FILE}, beside vg_config.xml in the venue folder), keeps
 * every object of the scene under a Handle, answers the SDK's get/create/update/remove/compute/
 * animate calls from that scene, and sends the engine's events (postDraw, animationEnd, click) to
 * the listener given to loadVenue. Its views are VkSurfaceViews whose native methods answer
 * through this class (see ShadowEngineSurfaceView) and which show a plain top-down picture of the
 * scene (EngineDrawable). Members: only those the SDK calls.
 * Shapes of every request and answer: the SDK's internal/visiomove/VisioMoveController.kt.
 */
public class Controller {

	/** Receives the engine's events ({@code postDraw}, {@code animationEnd}, {@code click}). */
	public interface Listener {
		void onEvent(JSONObject event);
	}

	/** The stand-in's own scene file in the venue folder. */
	static final String SCENE_FILE = "engine_scene.json";
	private static final String ENGINE_VERSION = "2.1.15";
	private static final String MIN_DATA_VERSION = "2.1.3";
	/** Screen size used while a view has been given no size and has none of its own. */
	private static final int NOMINAL_WIDTH = 1080;
	private static final int NOMINAL_HEIGHT = 1920;
	/** A touch that moves less than this (fraction of the view) between down and up is a tap. */
	private static final float TAP_SLOP = 0.02f;
	/** How far (m) from where an instruction starts a place counts as near it. */
	private static final double NEAR_DISTANCE = 20.0;

	private static final String VENUE = "Venue";
	private static final String CONFIGURATION = "Configuration";
	private static final String LAYER = "Layer";
	private static final String POI = "Poi";
	private static final String POINT = "Point";
	private static final String POINT_IMAGE = "PointImageFeature";
	private static final String POINT_LABEL = "PointLabelFeature";
	private static final String POF = "Pof";
	private static final String POLYGON = "Polygon";
	private static final String VIEWPOINT = "Viewpoint";
	private static final String LINE = "Line";
	private static final String NAVIGATION = "Navigation";
	private static final String NAVIGATION_STATE = "NavigationState";
	private static final String VIEW = "View";

	/** Handle ids are unique in the process, so a view's id finds its controller. */
	private static final AtomicLong NEXT_ID = new AtomicLong(1);
	private static final Map<Long, Controller> VIEW_OWNERS = new ConcurrentHashMap<>();

	/** The state of one view: its camera, its size, its boundaries and the touch in progress. */
	private static final class EngineView {
		final Handle handle;
		SurfaceView surface;
		JSONArray eye;
		double pitch;
		double heading;
		double fovX;
		int width;
		int height;
		JSONArray boundaries;
		float downX;
		float downY;
		float lastX;
		float lastY;
		boolean moved;

		EngineView(Handle handle) {
			this.handle = handle;
		}
	}

	private final Context mContext;
	private final Map<Handle, JSONObject> mObjects = new LinkedHashMap<>();
	private final Map<Handle, EngineView> mViews = new HashMap<>();
	private Handle mVenue;
	private Handle mConfiguration;
	private JSONObject mCameraSettings = new JSONObject();
	private EngineRouter mRouter;
	private Listener mListener;
	/** The secret the venue was loaded with; the stand-in keeps it and checks nothing. */
	private int mVenueSecret;

	public Controller(Context context) {
		mContext = context;
	}

	/** Runs the work at once, on the caller's thread (the SDK moves results to the main thread). */
	public void post(Runnable runnable) {
		runnable.run();
	}

	// region venue

	/** Loads the scene file of the venue folder; null when it is missing or unreadable. */
	public synchronized Handle loadVenue(String dir, int secret, Listener listener) {
		JSONObject scene;
		try {
			byte[] bytes = Files.readAllBytes(new File(dir, SCENE_FILE).toPath());
			scene = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			return null;
		}
		clear();
		mListener = listener;
		mVenueSecret = secret;
		try {
			loadScene(scene);
		} catch (JSONException e) {
			clear();
			return null;
		}
		return mVenue;
	}

	public synchronized void unloadVenue(Handle venue) {
		if (venue != null && venue.equals(mVenue)) {
			clear();
		}
	}

	private void clear() {
		for (Handle view : mViews.keySet()) {
			VIEW_OWNERS.remove(view.mHandleId);
		}
		mViews.clear();
		mObjects.clear();
		mVenue = null;
		mConfiguration = null;
		mRouter = null;
		mListener = null;
	}

	private void loadScene(JSONObject scene) throws JSONException {
		JSONObject venue = scene.optJSONObject("venue");
		mVenue = add(VENUE, venue != null ? EngineJson.copy(venue) : new JSONObject());
		JSONObject configuration = scene.optJSONObject("configuration");
		configuration = configuration != null ? EngineJson.copy(configuration) : new JSONObject();
		for (String limit : new String[] {"minLimit", "maxLimit"}) {
			JSONArray value = configuration.optJSONArray(limit);
			if (value != null) {
				configuration.put(limit, EngineJson.position(value));
			}
		}
		mConfiguration = add(CONFIGURATION, configuration);
		JSONObject camera = scene.optJSONObject("camera");
		mCameraSettings = camera != null ? camera : new JSONObject();

		Map<String, Handle> layers = new HashMap<>();
		JSONArray layerList = scene.optJSONArray("layers");
		for (int i = 0; layerList != null && i < layerList.length(); i++) {
			JSONObject layer = layerList.getJSONObject(i);
			JSONObject info = new JSONObject();
			info.put("name", layer.getString("name"));
			info.put("isVisible", true);
			info.put("hostedVisible", true);
			info.put("minAltitude", 0.0);
			info.put("maxAltitude", 0.0);
			info.put("LODFactor", 1.0);
			info.put("loadFactor", 1.0);
			info.put("semanticTag", "floor");
			info.put("distancePolicy", "eWorldAxisZ");
			info.put("archivePath", "");
			merge(info, EngineJson.copy(layer));
			info.put("minAltitude", info.optDouble("minAltitude", 0));
			info.put("maxAltitude", info.optDouble("maxAltitude", 0));
			layers.put(info.getString("name"), add(LAYER, info));
		}

		JSONArray pois = scene.optJSONArray("pois");
		for (int i = 0; pois != null && i < pois.length(); i++) {
			JSONObject poi = pois.getJSONObject(i);
			String id = poi.getString("id");
			Handle layer = layers.get(poi.optString("layer"));
			JSONArray layerHandle = (layer != null ? layer : new Handle()).toJSON();
			JSONObject info = new JSONObject();
			info.put("id", id);
			info.put("layerHandle", layerHandle);
			info.put("name", poi.optString("name", id));
			info.put("color", "");
			info.put("topColor", "");
			info.put("bottomColor", "");
			info.put("hasCustomColor", false);
			info.put("infoUrl", "");
			info.put("features", new JSONArray());
			Handle poiHandle = add(POI, info);

			JSONArray centre = poi.optJSONArray("center");
			if (centre != null) {
				JSONObject pof = new JSONObject();
				pof.put("position", EngineJson.position(centre));
				pof.put("heading", poi.optDouble("heading", 0));
				addFeature(poiHandle, layerHandle, POF, pof);
			}
			JSONArray label = poi.optJSONArray("label");
			if (label != null) {
				JSONObject point = pointDefaults();
				point.put("position", EngineJson.position(label));
				point.put("heading", poi.optDouble("heading", 0));
				Handle pointHandle = addFeature(poiHandle, layerHandle, POINT, point);
				JSONObject text = new JSONObject();
				text.put("text", info.getString("name"));
				text.put("fontColor", "#000000");
				text.put("priority", 0);
				text.put("outlineFont", false);
				addPointFeature(pointHandle, POINT_LABEL, text);
			}
			JSONArray footprint = poi.optJSONArray("footprint");
			if (footprint != null) {
				JSONArray positions = new JSONArray();
				for (int k = 0; k < footprint.length(); k++) {
					positions.put(EngineJson.position(footprint.getJSONArray(k)));
				}
				JSONObject polygon = new JSONObject();
				polygon.put("positions", positions);
				polygon.put("isGeofence", poi.optBoolean("geofence", false));
				addFeature(poiHandle, layerHandle, POLYGON, polygon);
			}
		}

		JSONObject graph = scene.optJSONObject("graph");
		mRouter = new EngineRouter(graph != null ? graph : new JSONObject(), configuration, new EngineRouter.Places() {
			@Override
			public String layerOf(String poiId) {
				Handle poi = poiById(poiId);
				return poi == null ? null : layerName(mObjects.get(poi).optJSONArray("layerHandle"));
			}

			@Override
			public JSONArray centreOf(String poiId) {
				Handle poi = poiById(poiId);
				return poi == null ? null : centre(poi);
			}
		});
	}

	private static JSONObject pointDefaults() throws JSONException {
		JSONObject point = new JSONObject();
		point.put("anchorMode", "eBottomCenter");
		point.put("altitudeMode", "eAbsolute");
		point.put("headingConstraint", "eOrientationCameraFacing");
		point.put("pitchConstraint", "eOrientationCameraFacing");
		point.put("rollConstraint", "eOrientationFixedModulo180degrees");
		point.put("sizePolicy", "eSizePolicyConstantScale");
		point.put("scale", 1.0);
		point.put("features", new JSONArray());
		return point;
	}

	private Handle add(String type, JSONObject info) {
		Handle handle = new Handle(type, NEXT_ID.getAndIncrement());
		mObjects.put(handle, info);
		return handle;
	}

	/** Adds a feature to a POI: the feature knows its POI and layer, the POI lists the feature. */
	private Handle addFeature(Handle poi, JSONArray layerHandle, String type, JSONObject info) throws JSONException {
		info.put("poiHandle", poi.toJSON());
		info.put("layerHandle", layerHandle);
		Handle handle = add(type, info);
		mObjects.get(poi).getJSONArray("features").put(handle.toJSON());
		return handle;
	}

	private Handle addPointFeature(Handle point, String type, JSONObject info) throws JSONException {
		info.put("pointHandle", point.toJSON());
		Handle handle = add(type, info);
		JSONObject pointInfo = mObjects.get(point);
		if (pointInfo.optJSONArray("features") == null) {
			pointInfo.put("features", new JSONArray());
		}
		pointInfo.getJSONArray("features").put(handle.toJSON());
		return handle;
	}

	/**
	 * The places near each instruction: the POIs with a point of focus on its layer within
	 * {@value #NEAR_DISTANCE} m of where it starts, nearest first (to the centimetre, then by id).
	 */
	private void addNearPlaces(JSONArray instructions) throws JSONException {
		for (int i = 0; i < instructions.length(); i++) {
			JSONObject instruction = instructions.getJSONObject(i);
			JSONArray position = instruction.getJSONArray("position");
			List<JSONObject> near = new ArrayList<>();
			for (Map.Entry<Handle, JSONObject> entry : mObjects.entrySet()) {
				JSONObject pof = entry.getValue();
				if (!entry.getKey().mHandleType.equals(POF)
						|| !instruction.optString("layerName").equals(layerName(pof.optJSONArray("layerHandle")))) {
					continue;
				}
				JSONObject poi = mObjects.get(Handle.fromJSON(pof.getJSONArray("poiHandle")));
				if (poi == null) {
					continue;
				}
				double distance = EngineGeo.horizontal(position, pof.getJSONArray("position"));
				if (distance <= NEAR_DISTANCE) {
					near.add(new JSONObject().put("id", poi.optString("id")).put("distance", distance)
							.put("angle", EngineGeo.bearing(position, pof.getJSONArray("position"))));
				}
			}
			near.sort(Comparator.comparingLong((JSONObject place) -> Math.round(place.optDouble("distance") * 100))
					.thenComparing(place -> place.optString("id")));
			instruction.put("nearPlaces", new JSONArray(near));
		}
	}

	private Handle poiById(String id) {
		for (Map.Entry<Handle, JSONObject> entry : mObjects.entrySet()) {
			if (entry.getKey().mHandleType.equals(POI) && id.equals(entry.getValue().optString("id"))) {
				return entry.getKey();
			}
		}
		return null;
	}

	private String layerName(JSONArray layerHandle) {
		JSONObject layer = layerHandle == null ? null : mObjects.get(Handle.fromJSON(layerHandle));
		return layer == null ? null : layer.optString("name");
	}

	/** A POI's centre: its point of focus, else its first point, else the middle of its footprint. */
	private JSONArray centre(Handle poi) {
		JSONArray features = mObjects.get(poi).optJSONArray("features");
		JSONArray found = null;
		for (int i = 0; features != null && i < features.length(); i++) {
			Handle feature = Handle.fromJSON(features.optJSONArray(i));
			JSONObject info = mObjects.get(feature);
			if (info == null) {
				continue;
			}
			if (feature.mHandleType.equals(POF)) {
				return info.optJSONArray("position");
			} else if (feature.mHandleType.equals(POINT) && found == null) {
				found = info.optJSONArray("position");
			} else if (feature.mHandleType.equals(POLYGON) && found == null) {
				JSONArray positions = info.optJSONArray("positions");
				double lon = 0, lat = 0, alt = 0;
				int count = positions == null ? 0 : positions.length();
				for (int k = 0; k < count; k++) {
					lon += positions.optJSONArray(k).optDouble(0, 0) / count;
					lat += positions.optJSONArray(k).optDouble(1, 0) / count;
					alt += positions.optJSONArray(k).optDouble(2, 0) / count;
				}
				found = count > 0 ? EngineJson.position(lon, lat, alt) : null;
			}
		}
		return found;
	}

	// endregion

	// region get

	/**
	 * Objects by type ({@code {"type":"layer"}}), handles by id ({@code [{"id","type"}]}, answered
	 * with handles), infos by handles ({@code [[type,id],...]}), one info by a bare handle, the
	 * venue and configuration pair, the engine version on no handle, boundaries on a view.
	 */
	public synchronized String get(Handle handle, String request) {
		try {
			Object parsed = new JSONTokener(request).nextValue();
			EngineView view = handle == null ? null : mViews.get(handle);
			if (view != null) {
				JSONObject answer = new JSONObject();
				answer.put("boundaries", view.boundaries != null ? view.boundaries : new JSONArray());
				return EngineJson.write(answer);
			}
			if (handle == null || !handle.isValid()) {
				JSONObject version = new JSONObject();
				version.put("version", ENGINE_VERSION);
				version.put("minDataVersion", MIN_DATA_VERSION);
				return EngineJson.write(version);
			}
			if (!handle.equals(mVenue)) {
				return "[]";
			}
			if (parsed instanceof JSONArray && isHandle((JSONArray) parsed)) {
				return EngineJson.write(entry(Handle.fromJSON((JSONArray) parsed)));
			}
			if (parsed instanceof JSONObject) {
				JSONObject query = (JSONObject) parsed;
				if (query.has("id")) {
					Handle found = byId(query);
					return EngineJson.write((found != null ? found : new Handle()).toJSON());
				}
				if (query.has("ids")) {
					JSONArray out = new JSONArray();
					JSONArray ids = query.getJSONArray("ids");
					for (int i = 0; i < ids.length(); i++) {
						Handle poi = poiById(ids.getString(i));
						if (poi != null) {
							out.put(entry(poi));
						}
					}
					return EngineJson.write(out);
				}
				return EngineJson.write(resolve(new JSONArray().put(query)));
			}
			if (parsed instanceof JSONArray) {
				return EngineJson.write(resolve((JSONArray) parsed));
			}
		} catch (JSONException e) {
			// not a request the engine knows: nothing found
		}
		return "[]";
	}

	public synchronized JSONArray getAsArray(Handle handle, JSONArray request) {
		if (handle == null || !handle.equals(mVenue)) {
			return new JSONArray();
		}
		try {
			return resolve(request);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private JSONArray resolve(JSONArray request) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < request.length(); i++) {
			Object element = request.get(i);
			if (element instanceof String) {
				Object value = new JSONTokener((String) element).nextValue();
				if (value instanceof JSONArray && isHandle((JSONArray) value)) {
					out.put(entry(Handle.fromJSON((JSONArray) value)));
				}
			} else if (element instanceof JSONArray) {
				out.put(entry(Handle.fromJSON((JSONArray) element)));
			} else if (element instanceof JSONObject) {
				JSONObject query = (JSONObject) element;
				String type = handleType(query.optString("type"));
				if (query.has("id")) {
					Handle found = byId(query);
					out.put((found != null ? found : new Handle()).toJSON());
				} else if (VENUE.equals(type)) {
					out.put(entry(mVenue));
				} else if (CONFIGURATION.equals(type)) {
					out.put(entry(mConfiguration));
				} else if ("poifeatures".equalsIgnoreCase(query.optString("type"))) {
					out.put(poiFeatures());
				} else if (type != null) {
					for (Handle handle : mObjects.keySet()) {
						if (handle.mHandleType.equals(type)) {
							out.put(entry(handle));
						}
					}
				}
			}
		}
		return out;
	}

	/** {@code {poiId: [{"handle","info"} of each feature]}}. */
	private JSONObject poiFeatures() throws JSONException {
		JSONObject out = new JSONObject();
		for (Map.Entry<Handle, JSONObject> poi : mObjects.entrySet()) {
			if (!poi.getKey().mHandleType.equals(POI)) {
				continue;
			}
			JSONArray entries = new JSONArray();
			JSONArray features = poi.getValue().optJSONArray("features");
			for (int i = 0; features != null && i < features.length(); i++) {
				entries.put(entry(Handle.fromJSON(features.getJSONArray(i))));
			}
			out.put(poi.getValue().optString("id"), entries);
		}
		return out;
	}

	/** {@code {"handle": h, "info": copy of its info}}; an unknown handle has an empty info. */
	private JSONObject entry(Handle handle) throws JSONException {
		JSONObject info = mObjects.get(handle);
		JSONObject entry = new JSONObject();
		entry.put("handle", handle.toJSON());
		entry.put("info", info != null ? EngineJson.copy(info) : new JSONObject());
		return entry;
	}

	private Handle byId(JSONObject query) {
		String type = handleType(query.optString("type"));
		String id = query.optString("id");
		if (POI.equals(type)) {
			return poiById(id);
		}
		for (Map.Entry<Handle, JSONObject> entry : mObjects.entrySet()) {
			if (entry.getKey().mHandleType.equals(type) && (id.equals(entry.getValue().optString("id"))
					|| id.equals(entry.getValue().optString("name")))) {
				return entry.getKey();
			}
		}
		return null;
	}

	private static boolean isHandle(JSONArray array) {
		return array.length() == 2 && array.opt(0) instanceof String && array.opt(1) instanceof Number;
	}

	/** The handle type of a request's type name ("layer", "POI", "pointImage" ...), or null. */
	private static String handleType(String type) {
		switch (type.toLowerCase(Locale.ROOT)) {
			case "venueinfo":
				return VENUE;
			case "configuration":
				return CONFIGURATION;
			case "layer":
				return LAYER;
			case "poi":
			case "poihandle":
				return POI;
			case "point":
				return POINT;
			case "pointimage":
			case "pointimagefeature":
			case "point_image_feature":
				return POINT_IMAGE;
			case "pointlabel":
			case "pointlabelfeature":
			case "point_label_feature":
				return POINT_LABEL;
			case "pof":
				return POF;
			case "polygon":
				return POLYGON;
			case "viewpoint":
				return VIEWPOINT;
			case "line":
				return LINE;
			case "navigation":
				return NAVIGATION;
			case "navigationstate":
			case "navigation_state":
				return NAVIGATION_STATE;
			default:
				return null;
		}
	}

	// endregion

	// region create / update / remove

	/** One handle per object of the request (an array or a single object); null where it failed. */
	public synchronized List<Handle> create(Handle venue, String request) {
		List<Handle> out = new ArrayList<>();
		if (venue == null || !venue.equals(mVenue)) {
			return out;
		}
		try {
			Object parsed = new JSONTokener(request).nextValue();
			JSONArray objects = parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray().put(parsed);
			for (int i = 0; i < objects.length(); i++) {
				JSONObject object = objects.optJSONObject(i);
				out.add(object != null ? createOne(EngineJson.copy(object)) : null);
			}
		} catch (JSONException e) {
			// an unreadable request creates nothing
		}
		return out;
	}

	private Handle createOne(JSONObject data) throws JSONException {
		String typeName = data.optString("type");
		String type = handleType(typeName);
		data.remove("type");
		JSONArray pointHandle = data.optJSONArray("pointHandle");
		if (type == null && pointHandle != null) {
			type = POINT_LABEL;
		}
		if (type == null || VENUE.equals(type) || CONFIGURATION.equals(type)) {
			return null;
		}
		switch (type) {
			case POI: {
				String id = data.optString("id");
				if (!id.isEmpty() && poiById(id) != null) {
					return null;
				}
				JSONObject info = new JSONObject();
				info.put("name", id);
				info.put("color", "");
				info.put("topColor", "");
				info.put("bottomColor", "");
				info.put("hasCustomColor", false);
				info.put("infoUrl", "");
				merge(info, data);
				info.put("features", new JSONArray());
				if (!info.has("layerHandle")) {
					info.put("layerHandle", new Handle().toJSON());
				}
				return add(POI, info);
			}
			case POINT: {
				JSONObject info = pointDefaults();
				merge(info, data);
				info.put("features", new JSONArray());
				Handle poi = Handle.fromJSON(data.optJSONArray("poiHandle"));
				if (mObjects.get(poi) != null && poi.mHandleType.equals(POI)) {
					JSONArray layerHandle = info.optJSONArray("layerHandle") != null
							? info.getJSONArray("layerHandle") : mObjects.get(poi).getJSONArray("layerHandle");
					return addFeature(poi, layerHandle, POINT, info);
				}
				info.put("poiHandle", new Handle().toJSON());
				return add(POINT, info);
			}
			case POINT_IMAGE:
			case POINT_LABEL: {
				Handle point = Handle.fromJSON(pointHandle);
				if (mObjects.get(point) == null || !point.mHandleType.equals(POINT)) {
					return null;
				}
				return addPointFeature(point, type, data);
			}
			case NAVIGATION: {
				JSONObject route = data.optJSONObject("route");
				if (route == null) {
					return null;
				}
				JSONArray instructions = EngineRouter.instructions(route,
						data.optBoolean("mergeFloorChangeInstructions", true));
				if (instructions.length() == 0) {
					return null;
				}
				addNearPlaces(instructions);
				JSONArray start = instructions.getJSONObject(0).getJSONArray("position");
				Handle state = add(NAVIGATION_STATE, EngineRouter.state(instructions, start));
				JSONObject info = new JSONObject();
				merge(info, data);
				info.put("instructions", instructions);
				info.put("state", state.toJSON());
				Handle navigation = add(NAVIGATION, info);
				mObjects.get(state).put("navigationHandle", navigation.toJSON());
				return navigation;
			}
			default:
				return add(type, data);
		}
	}

	/**
	 * Each entry {"handle","data"} or {"id": poiId, "data"} merges its data into that object; on a
	 * view (or with no handle) it sets the view's size, boundaries or camera. One result per entry.
	 */
	public synchronized ArrayList<Boolean> update(Handle handle, JSONArray request) {
		ArrayList<Boolean> out = new ArrayList<>();
		if (request == null) {
			return out;
		}
		EngineView calledView = handle == null ? null : mViews.get(handle);
		List<EngineView> moved = new ArrayList<>();
		for (int i = 0; i < request.length(); i++) {
			try {
				JSONObject entry = request.getJSONObject(i);
				JSONObject data = entry.optJSONObject("data");
				data = data != null ? EngineJson.copy(data) : new JSONObject();
				if (entry.has("id")) {
					Handle poi = poiById(entry.getString("id"));
					if (poi != null) {
						updateObject(poi, data);
					}
					out.add(poi != null);
					continue;
				}
				Handle target = Handle.fromJSON(entry.optJSONArray("handle"));
				EngineView view = mViews.get(target);
				if (view == null && (!target.isValid() || target.equals(handle))) {
					view = calledView;
				}
				if (view != null) {
					if (updateView(view, data) && !moved.contains(view)) {
						moved.add(view);
					}
					out.add(true);
				} else if (target.equals(mVenue) || (!target.isValid() && handle != null && handle.equals(mVenue))) {
					// the venue itself: a camera given here moves every view
					if (data.has("channels")) {
						for (EngineView each : mViews.values()) {
							if (updateView(each, data) && !moved.contains(each)) {
								moved.add(each);
							}
						}
					} else {
						merge(mObjects.get(mVenue), data);
					}
					out.add(mVenue != null);
				} else if (mObjects.containsKey(target)) {
					updateObject(target, data);
					out.add(true);
				} else {
					out.add(false);
				}
			} catch (JSONException e) {
				out.add(false);
			}
		}
		for (EngineView view : moved) {
			postDraw(view);
		}
		return out;
	}

	private void updateObject(Handle handle, JSONObject data) throws JSONException {
		JSONObject info = mObjects.get(handle);
		if (handle.mHandleType.equals(NAVIGATION_STATE) && data.optJSONArray("position") != null) {
			JSONObject navigation = mObjects.get(Handle.fromJSON(info.optJSONArray("navigationHandle")));
			if (navigation != null) {
				merge(info, EngineRouter.state(navigation.getJSONArray("instructions"), data.getJSONArray("position")));
			}
			return;
		}
		// an object's features change through create and remove only: a "features" sent back here
		// (the SDK's own copies of them) leaves the links as they are
		data.remove("features");
		merge(info, data);
		if (handle.mHandleType.equals(POI) && data.has("name")) {
			// the POI's labels show its name
			JSONArray features = info.optJSONArray("features");
			for (int i = 0; features != null && i < features.length(); i++) {
				JSONObject point = mObjects.get(Handle.fromJSON(features.getJSONArray(i)));
				JSONArray labels = point == null ? null : point.optJSONArray("features");
				for (int k = 0; labels != null && k < labels.length(); k++) {
					Handle label = Handle.fromJSON(labels.getJSONArray(k));
					if (label.mHandleType.equals(POINT_LABEL) && mObjects.containsKey(label)) {
						mObjects.get(label).put("text", data.getString("name"));
					}
				}
			}
		}
	}

	/** Applies view data; true when the camera moved. */
	private boolean updateView(EngineView view, JSONObject data) throws JSONException {
		boolean moved = false;
		for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
			String key = keys.next();
			switch (key) {
				case "size": {
					JSONArray size = data.getJSONArray("size");
					if (size.optInt(0) > 0 && size.optInt(1) > 0) {
						view.width = size.optInt(0);
						view.height = size.optInt(1);
						moved = true;
					}
					break;
				}
				case "boundaries":
					view.boundaries = corners(data.getJSONArray("boundaries"));
					break;
				case "channels": {
					JSONArray channels = data.getJSONArray("channels");
					for (int i = 0; i < channels.length(); i++) {
						JSONObject channel = channels.getJSONObject(i);
						moved |= setCamera(view, channel.optJSONObject("target"), channel.optJSONArray("values"));
					}
					break;
				}
				default:
					break;
			}
		}
		return moved;
	}

	/** The south-west and north-east corners of some positions. */
	private static JSONArray corners(JSONArray positions) {
		double minLon = Double.MAX_VALUE, minLat = Double.MAX_VALUE, minAlt = Double.MAX_VALUE;
		double maxLon = -Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, maxAlt = -Double.MAX_VALUE;
		for (int i = 0; i < positions.length(); i++) {
			JSONArray p = positions.optJSONArray(i);
			if (p == null) {
				continue;
			}
			minLon = Math.min(minLon, p.optDouble(0, 0));
			minLat = Math.min(minLat, p.optDouble(1, 0));
			minAlt = Math.min(minAlt, p.optDouble(2, 0));
			maxLon = Math.max(maxLon, p.optDouble(0, 0));
			maxLat = Math.max(maxLat, p.optDouble(1, 0));
			maxAlt = Math.max(maxAlt, p.optDouble(2, 0));
		}
		if (minLon > maxLon) {
			return new JSONArray();
		}
		return new JSONArray().put(EngineJson.position(minLon, minLat, minAlt))
				.put(EngineJson.position(maxLon, maxLat, maxAlt));
	}

	private boolean setCamera(EngineView view, JSONObject target, JSONArray values) {
		if (target == null || values == null) {
			return false;
		}
		String name = target.optString("name");
		if ("position".equals(name)) {
			view.eye = EngineJson.position(values);
			return true;
		} else if ("orientation".equals(name)) {
			view.heading = values.optDouble(0, view.heading);
			view.pitch = values.optDouble(1, view.pitch);
			return true;
		}
		return false;
	}

	/** Removes the objects, with the features that belong to them and their links from others. */
	public synchronized void remove(Handle venue, List<Handle> handles) {
		if (venue == null || !venue.equals(mVenue) || handles == null) {
			return;
		}
		for (Handle handle : handles) {
			removeObject(handle);
		}
	}

	private void removeObject(Handle handle) {
		JSONObject info = mObjects.remove(handle);
		if (info == null) {
			return;
		}
		JSONArray children = info.optJSONArray("features");
		for (int i = 0; children != null && i < children.length(); i++) {
			removeObject(Handle.fromJSON(children.optJSONArray(i)));
		}
		if (handle.mHandleType.equals(NAVIGATION)) {
			removeObject(Handle.fromJSON(info.optJSONArray("state")));
		}
		for (String parentKey : new String[] {"poiHandle", "pointHandle"}) {
			JSONObject parent = mObjects.get(Handle.fromJSON(info.optJSONArray(parentKey)));
			JSONArray features = parent == null ? null : parent.optJSONArray("features");
			for (int i = 0; features != null && i < features.length(); i++) {
				if (handle.equals(Handle.fromJSON(features.optJSONArray(i)))) {
					features.remove(i);
					break;
				}
			}
		}
	}

	private static void merge(JSONObject info, JSONObject data) throws JSONException {
		if (info == null) {
			return;
		}
		for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
			String key = keys.next();
			info.put(key, data.get(key));
		}
	}

	// endregion

	// region compute

	/**
	 * On the venue: isRoutable, computeRoute, offsetPosition, computeDistance, computeHeadingAngle,
	 * isInside2D. On a view: getViewpointFromPositions, getCameraFocusPoint, projectOnScreen.
	 * "null" for anything else.
	 */
	public synchronized String compute(Handle handle, String request) {
		try {
			JSONObject query = new JSONObject(request);
			String name = query.optString("query");
			EngineView view = handle == null ? null : mViews.get(handle);
			if (view != null) {
				return computeOnView(view, name, query);
			}
			if (handle == null || !handle.equals(mVenue)) {
				return "null";
			}
			JSONObject answer = new JSONObject();
			switch (name) {
				case "isRoutable":
					return String.valueOf(mRouter.isRoutable(query));
				case "computeRoute":
					return mRouter.computeRoute(query);
				case "offsetPosition":
					answer.put("position", EngineGeo.offset(query.getJSONArray("position"),
							query.optDouble("headingInDegrees", 0), query.optDouble("pitchInDegrees", 0),
							query.optDouble("distanceInMeters", 0)));
					break;
				case "computeDistance":
					answer.put("distance", EngineGeo.distance(query.getJSONArray("from"), query.getJSONArray("to")));
					break;
				case "computeHeadingAngle": {
					JSONArray pivot = query.getJSONArray("posPivot");
					double angle = EngineGeo.bearing(pivot, query.getJSONArray("pos2"))
							- EngineGeo.bearing(pivot, query.getJSONArray("pos1"));
					answer.put("headingAngleInDegrees", (angle % 360 + 360) % 360);
					break;
				}
				case "isInside2D": {
					JSONArray position = query.getJSONArray("position");
					JSONArray polygons = query.optJSONArray("polygons");
					JSONArray results = new JSONArray();
					for (int i = 0; polygons != null && i < polygons.length(); i++) {
						JSONObject polygon = mObjects.get(Handle.fromJSON(polygons.optJSONArray(i)));
						JSONArray ring = polygon == null ? null : polygon.optJSONArray("positions");
						results.put(ring != null && EngineGeo.inside(position.optDouble(0, 0), position.optDouble(1, 0), ring));
					}
					answer.put("results", results);
					break;
				}
				default:
					return "null";
			}
			return EngineJson.write(answer);
		} catch (JSONException e) {
			return "null";
		}
	}

	private String computeOnView(EngineView view, String name, JSONObject query) throws JSONException {
		JSONObject answer = new JSONObject();
		switch (name) {
			case "getViewpointFromPositions": {
				JSONArray positions = query.optJSONArray("positions");
				double pitch = query.has("pitch") ? query.getDouble("pitch") : view.pitch;
				double heading = query.has("heading") ? query.getDouble("heading") : view.heading;
				JSONArray eye = positions == null || positions.length() == 0 ? view.eye
						: viewpoint(view, positions, pitch, heading, query);
				if (eye == view.eye) {
					pitch = view.pitch;
					heading = view.heading;
				}
				answer.put("position", eye);
				answer.put("pitch", pitch);
				answer.put("heading", heading);
				answer.put("fovX", view.fovX);
				answer.put("fovY", fovY(view));
				break;
			}
			case "getCameraFocusPoint": {
				double[] size = size(view);
				answer.put("hasFocusPoint", true);
				answer.put("focusPoint", ground(view, (query.optDouble("x", 0.5) - 0.5) * size[0],
						(0.5 - query.optDouble("y", 0.5)) * size[1]));
				break;
			}
			case "projectOnScreen": {
				JSONArray positions = query.optJSONArray("positions");
				JSONArray projected = new JSONArray();
				double[] size = size(view);
				for (int i = 0; positions != null && i < positions.length(); i++) {
					// answered as fractions of the view, y from its bottom (the SDK's overlay views)
					JSONArray screen = project(view, positions.getJSONArray(i));
					projected.put(new JSONArray().put(screen.getDouble(0) / size[0])
							.put(1 - screen.getDouble(1) / size[1]).put(screen.getDouble(2)));
				}
				answer.put("projectedPositions", projected);
				break;
			}
			default:
				return "null";
		}
		return EngineJson.write(answer);
	}

	// endregion

	// region camera (a top-down view of the ground, altitude 0, around the point the camera looks at)

	private double[] size(EngineView view) {
		if (view.width > 0 && view.height > 0) {
			return new double[] {view.width, view.height};
		}
		if (view.surface != null && view.surface.getWidth() > 1 && view.surface.getHeight() > 1) {
			return new double[] {view.surface.getWidth(), view.surface.getHeight()};
		}
		return new double[] {NOMINAL_WIDTH, NOMINAL_HEIGHT};
	}

	private static double sinPitch(double pitch) {
		return Math.max(0.01, Math.abs(Math.sin(Math.toRadians(pitch))));
	}

	private double fovY(EngineView view) {
		double[] size = size(view);
		return Math.toDegrees(2 * Math.atan(Math.tan(Math.toRadians(view.fovX / 2)) * size[1] / size[0]));
	}

	/** Distance from the eye to the point it looks at on the ground. */
	private static double focusDistance(EngineView view) {
		return Math.max(1, view.eye.optDouble(2, 0)) / sinPitch(view.pitch);
	}

	private static JSONArray focus(EngineView view) {
		double distance = focusDistance(view);
		double horizontal = distance * Math.cos(Math.toRadians(view.pitch));
		double heading = Math.toRadians(view.heading);
		double[] lonLat = EngineGeo.fromLocal(view.eye.optDouble(0, 0), view.eye.optDouble(1, 0),
				horizontal * Math.sin(heading), horizontal * Math.cos(heading));
		return EngineJson.position(lonLat[0], lonLat[1], 0);
	}

	/** Metres of ground per pixel at the focus point. */
	private double metresPerPixel(EngineView view) {
		return 2 * focusDistance(view) * Math.tan(Math.toRadians(view.fovX / 2)) / size(view)[0];
	}

	/** The ground point right/forward pixels from the middle of the screen. */
	private JSONArray ground(EngineView view, double rightPixels, double forwardPixels) {
		double scale = metresPerPixel(view);
		double right = rightPixels * scale;
		double forward = forwardPixels * scale;
		double heading = Math.toRadians(view.heading);
		JSONArray focus = focus(view);
		double[] lonLat = EngineGeo.fromLocal(focus.optDouble(0, 0), focus.optDouble(1, 0),
				right * Math.cos(heading) + forward * Math.sin(heading),
				-right * Math.sin(heading) + forward * Math.cos(heading));
		return EngineJson.position(lonLat[0], lonLat[1], 0);
	}

	/** [x, y, z]: screen pixels, and a depth in (0, 1) that grows with the distance from the eye. */
	private JSONArray project(EngineView view, JSONArray position) {
		JSONArray focus = focus(view);
		double[] local = EngineGeo.toLocal(focus.optDouble(0, 0), focus.optDouble(1, 0),
				position.optDouble(0, 0), position.optDouble(1, 0));
		double heading = Math.toRadians(view.heading);
		double right = local[0] * Math.cos(heading) - local[1] * Math.sin(heading);
		double forward = local[0] * Math.sin(heading) + local[1] * Math.cos(heading);
		double scale = metresPerPixel(view);
		double[] size = size(view);
		double depth = EngineGeo.distance(view.eye, position);
		return new JSONArray().put(Double.valueOf(size[0] / 2 + right / scale))
				.put(Double.valueOf(size[1] / 2 - forward / scale))
				.put(Double.valueOf(depth / (depth + focusDistance(view))));
	}

	/**
	 * The eye that shows all the positions inside the screen less the margins (top, bottom, left,
	 * right in pixels), looking with the pitch and heading; "altitude" and "maxAltitude" bound the
	 * eye's height.
	 */
	private JSONArray viewpoint(EngineView view, JSONArray positions, double pitch, double heading,
			JSONObject query) {
		JSONArray first = positions.optJSONArray(0);
		double lon0 = first.optDouble(0, 0), lat0 = first.optDouble(1, 0);
		double h = Math.toRadians(heading);
		double minRight = Double.MAX_VALUE, maxRight = -Double.MAX_VALUE;
		double minForward = Double.MAX_VALUE, maxForward = -Double.MAX_VALUE;
		for (int i = 0; i < positions.length(); i++) {
			JSONArray p = positions.optJSONArray(i);
			double[] local = EngineGeo.toLocal(lon0, lat0, p.optDouble(0, 0), p.optDouble(1, 0));
			double right = local[0] * Math.cos(h) - local[1] * Math.sin(h);
			double forward = local[0] * Math.sin(h) + local[1] * Math.cos(h);
			minRight = Math.min(minRight, right);
			maxRight = Math.max(maxRight, right);
			minForward = Math.min(minForward, forward);
			maxForward = Math.max(maxForward, forward);
		}
		double[] size = size(view);
		double top = query.optDouble("top", 0), bottom = query.optDouble("bottom", 0);
		double left = query.optDouble("left", 0), rightMargin = query.optDouble("right", 0);
		double usableWidth = Math.max(1, size[0] - left - rightMargin);
		double usableHeight = Math.max(1, size[1] - top - bottom);
		double scale = Math.max(Math.max((maxRight - minRight) / usableWidth, (maxForward - minForward) / usableHeight),
				20 / size[0]);
		// the middle of the positions sits in the middle of the area left by the margins
		double centreRight = (minRight + maxRight) / 2 + (size[0] / 2 - (left + usableWidth / 2)) * scale;
		double centreForward = (minForward + maxForward) / 2 - (size[1] / 2 - (top + usableHeight / 2)) * scale;
		double distance = scale * size[0] / (2 * Math.tan(Math.toRadians(view.fovX / 2)));
		double altitude = query.optDouble("altitude", 0);
		if (altitude > 0 && distance * sinPitch(pitch) < altitude) {
			distance = altitude / sinPitch(pitch);
		}
		double maxAltitude = query.optDouble("maxAltitude", 0);
		if (maxAltitude > 0 && distance * sinPitch(pitch) > maxAltitude) {
			distance = maxAltitude / sinPitch(pitch);
		}
		double[] centre = EngineGeo.fromLocal(lon0, lat0,
				centreRight * Math.cos(h) + centreForward * Math.sin(h),
				-centreRight * Math.sin(h) + centreForward * Math.cos(h));
		double horizontal = distance * Math.cos(Math.toRadians(pitch));
		double[] eye = EngineGeo.fromLocal(centre[0], centre[1], -horizontal * Math.sin(h), -horizontal * Math.cos(h));
		return EngineJson.position(eye[0], eye[1], distance * sinPitch(pitch));
	}

	// endregion

	// region animate

	/** Applies the animation's end values at once and reports its end. */
	public synchronized void animate(Handle view, Handle target, JSONObject info) {
		List<Handle> targets = new ArrayList<>();
		targets.add(target);
		List<JSONObject> infos = new ArrayList<>();
		infos.add(info);
		animate(view, targets, infos);
	}

	public synchronized void animate(Handle view, List<Handle> targets, List<JSONObject> infos) {
		EngineView engineView = view == null ? null : mViews.get(view);
		if (engineView == null || targets == null || infos == null) {
			return;
		}
		boolean cameraMoved = false;
		List<String> ended = new ArrayList<>();
		for (int i = 0; i < targets.size(); i++) {
			JSONObject info = infos.get(Math.min(i, infos.size() - 1));
			Handle target = targets.get(i);
			JSONArray channels = info.optJSONArray("channels");
			for (int c = 0; channels != null && c < channels.length(); c++) {
				JSONObject channel = channels.optJSONObject(c);
				JSONObject functor = channel == null ? null : channel.optJSONObject("functor");
				JSONObject data = functor == null ? null : functor.optJSONObject("data");
				JSONObject to = data == null ? null : data.optJSONObject("to");
				if (to == null) {
					continue; // a periodic animation ends where it started
				}
				JSONArray values = to.optJSONArray("values");
				if (target.equals(view)) {
					cameraMoved |= setCamera(engineView, channel.optJSONObject("target"), values);
				} else {
					animateObject(target, channel.optJSONObject("target"), values);
				}
			}
			String name = info.optString("name", "");
			if (!name.isEmpty() && !ended.contains(name)) {
				ended.add(name);
			}
		}
		if (cameraMoved) {
			postDraw(engineView);
		}
		for (String name : ended) {
			JSONObject event = new JSONObject();
			try {
				event.put("type", "animationEnd");
				event.put("animation", name);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			emit(event);
		}
	}

	private void animateObject(Handle target, JSONObject channelTarget, JSONArray values) {
		JSONObject info = mObjects.get(target);
		if (info == null || channelTarget == null || values == null) {
			return;
		}
		try {
			switch (channelTarget.optString("name")) {
				case "position": {
					JSONArray position = info.optJSONArray("position");
					if (channelTarget.optBoolean("local") && position != null) {
						info.put("position", EngineJson.position(position.optDouble(0, 0) + values.optDouble(0, 0),
								position.optDouble(1, 0) + values.optDouble(1, 0),
								position.optDouble(2, 0) + values.optDouble(2, 0)));
					} else if (!channelTarget.optBoolean("local")) {
						info.put("position", EngineJson.position(values));
					}
					break;
				}
				case "orientation":
					info.put("heading", values.optDouble(0, info.optDouble("heading", 0)));
					break;
				case "alpha":
					info.put("alpha", values.optDouble(0, 1));
					break;
				case "scale":
					info.put("scale", values.optDouble(0, 1));
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// endregion

	// region views

	/**
	 * A VkSurfaceView for the venue, looking at the whole venue; the engine then draws its first
	 * frames and reports them (postDraw with the camera).
	 */
	public SurfaceView createView(Handle venue, Context context) {
		EngineView view;
		synchronized (this) {
			if (venue == null || !venue.equals(mVenue)) {
				return null;
			}
			view = new EngineView(new Handle(VIEW, NEXT_ID.getAndIncrement()));
			view.fovX = mCameraSettings.optDouble("fovX", 60);
			view.pitch = mCameraSettings.optDouble("pitch", -55);
			view.heading = mCameraSettings.optDouble("heading", 0);
			JSONObject configuration = mObjects.get(mConfiguration);
			JSONArray limits = new JSONArray();
			if (configuration.optJSONArray("minLimit") != null && configuration.optJSONArray("maxLimit") != null) {
				limits.put(configuration.optJSONArray("minLimit")).put(configuration.optJSONArray("maxLimit"));
			}
			view.boundaries = corners(limits);
			view.eye = limits.length() == 0 ? EngineJson.position(0, 0, 100)
					: viewpoint(view, limits, view.pitch, view.heading, new JSONObject());
			mViews.put(view.handle, view);
			VIEW_OWNERS.put(view.handle.mHandleId, this);
		}
		// outside the lock: the view's constructor calls its natives, which come back here
		SurfaceView surface = new VkSurfaceView(context != null ? context : mContext, view.handle.mHandleId);
		surface.setBackground(new EngineDrawable(this, view.handle));
		synchronized (this) {
			view.surface = surface;
			postDraw(view);
			postDraw(view);
		}
		return surface;
	}

	public synchronized void destroyView(Handle view) {
		if (view != null && mViews.remove(view) != null) {
			VIEW_OWNERS.remove(view.mHandleId);
		}
	}

	private void postDraw(EngineView view) {
		if (view.surface != null) {
			view.surface.postInvalidate();
		}
		JSONObject event = new JSONObject();
		try {
			event.put("type", "postDraw");
			event.put("position", EngineJson.position(view.eye));
			event.put("pitch", view.pitch);
			event.put("heading", view.heading);
			event.put("roll", 0.0);
			event.put("isForMap", true);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		emit(event);
	}

	private void emit(JSONObject event) {
		if (mListener != null) {
			mListener.onEvent(event);
		}
	}

	/**
	 * Renders the view: the ground, then each visible layer from the lowest up, its footprints
	 * (largest first: the layer's own ground, buildings, shops in their POI colour) and its labels.
	 */
	synchronized void drawView(Handle handle, Canvas canvas, int width, int height) {
		EngineView view = mViews.get(handle);
		if (view == null) {
			return;
		}
		if (width > 0 && height > 0 && (view.width <= 0 || view.height <= 0)) {
			view.width = width;
			view.height = height;
		}
		canvas.drawColor(Color.rgb(0xF4, 0xF1, 0xEA));
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
		outline.setStyle(Paint.Style.STROKE);
		outline.setStrokeWidth(2);
		outline.setColor(Color.rgb(0x80, 0x80, 0x80));
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setColor(Color.rgb(0x20, 0x20, 0x20));
		text.setTextAlign(Paint.Align.CENTER);
		text.setTextSize(14 * (view.surface != null ? view.surface.getResources().getDisplayMetrics().scaledDensity : 1));
		List<Handle> layers = new ArrayList<>();
		for (Map.Entry<Handle, JSONObject> entry : mObjects.entrySet()) {
			if (entry.getKey().mHandleType.equals(LAYER) && entry.getValue().optBoolean("isVisible", true)
					&& entry.getValue().optDouble("alpha", 1) > 0) {
				layers.add(entry.getKey());
			}
		}
		layers.sort(Comparator.comparingDouble(layer -> mObjects.get(layer).optDouble("minAltitude", 0)));
		for (Handle layer : layers) {
			List<Handle> polygons = new ArrayList<>();
			List<Handle> labels = new ArrayList<>();
			for (Map.Entry<Handle, JSONObject> entry : mObjects.entrySet()) {
				String type = entry.getKey().mHandleType;
				if (type.equals(POLYGON) && layer.equals(Handle.fromJSON(entry.getValue().optJSONArray("layerHandle")))) {
					polygons.add(entry.getKey());
				} else if (type.equals(POINT_LABEL)) {
					JSONObject point = mObjects.get(Handle.fromJSON(entry.getValue().optJSONArray("pointHandle")));
					if (point != null && layer.equals(Handle.fromJSON(point.optJSONArray("layerHandle")))) {
						labels.add(entry.getKey());
					}
				}
			}
			polygons.sort(Comparator.comparingDouble(polygon -> -area(mObjects.get(polygon).optJSONArray("positions"))));
			for (Handle polygon : polygons) {
				JSONObject info = mObjects.get(polygon);
				JSONArray ring = info.optJSONArray("positions");
				Path path = new Path();
				for (int i = 0; ring != null && i < ring.length(); i++) {
					JSONArray screen = project(view, ring.optJSONArray(i));
					if (i == 0) {
						path.moveTo((float) screen.optDouble(0), (float) screen.optDouble(1));
					} else {
						path.lineTo((float) screen.optDouble(0), (float) screen.optDouble(1));
					}
				}
				path.close();
				JSONObject poi = mObjects.get(Handle.fromJSON(info.optJSONArray("poiHandle")));
				boolean ground = poi != null && poi.optString("id").equals(mObjects.get(layer).optString("name"));
				fill.setColor(ground ? Color.rgb(0xF2, 0xF2, 0xEE)
						: info.optBoolean("isGeofence") ? Color.rgb(0xCF, 0xCF, 0xCF) : poiColour(poi));
				canvas.drawPath(path, fill);
				canvas.drawPath(path, outline);
			}
			for (Handle label : labels) {
				JSONObject info = mObjects.get(label);
				JSONObject point = mObjects.get(Handle.fromJSON(info.optJSONArray("pointHandle")));
				JSONArray screen = project(view, point.optJSONArray("position"));
				canvas.drawText(info.optString("text"), (float) screen.optDouble(0), (float) screen.optDouble(1), text);
			}
		}
	}

	/** A POI's own colour when it has one, else the shops' colour. */
	private static int poiColour(JSONObject poi) {
		if (poi != null && poi.optBoolean("hasCustomColor")) {
			String colour = poi.optString("topColor", poi.optString("color"));
			try {
				return Color.parseColor(colour);
			} catch (IllegalArgumentException e) {
				// not a colour: the shops' colour
			}
		}
		return Color.rgb(0xA8, 0xC8, 0xE8);
	}

	// endregion

	// region natives of the views (called by the views' shadows)

	static Controller ofView(long viewId) {
		return VIEW_OWNERS.get(viewId);
	}

	synchronized Handle viewHandle(long viewId) {
		for (Handle handle : mViews.keySet()) {
			if (handle.mHandleId == viewId) {
				return handle;
			}
		}
		return null;
	}

	synchronized void viewSize(long viewId, int width, int height) {
		EngineView view = mViews.get(new Handle(VIEW, viewId));
		if (view != null && width > 0 && height > 0) {
			view.width = width;
			view.height = height;
			postDraw(view);
		}
	}

	synchronized void touchDown(long viewId, float x, float y) {
		EngineView view = mViews.get(new Handle(VIEW, viewId));
		if (view != null) {
			view.downX = view.lastX = x;
			view.downY = view.lastY = y;
			view.moved = false;
		}
	}

	/** A drag moves the camera over the ground with the finger. */
	synchronized void touchMove(long viewId, float x, float y) {
		EngineView view = mViews.get(new Handle(VIEW, viewId));
		if (view == null) {
			return;
		}
		if (Math.abs(x - view.downX) > TAP_SLOP || Math.abs(y - view.downY) > TAP_SLOP) {
			view.moved = true;
		}
		if (view.moved) {
			double[] size = size(view);
			JSONArray from = ground(view, (view.lastX - 0.5) * size[0], (0.5 - view.lastY) * size[1]);
			JSONArray to = ground(view, (x - 0.5) * size[0], (0.5 - y) * size[1]);
			double[] shift = EngineGeo.toLocal(to.optDouble(0, 0), to.optDouble(1, 0),
					from.optDouble(0, 0), from.optDouble(1, 0));
			double[] eye = EngineGeo.fromLocal(view.eye.optDouble(0, 0), view.eye.optDouble(1, 0), shift[0], shift[1]);
			view.eye = EngineJson.position(eye[0], eye[1], view.eye.optDouble(2, 0));
			postDraw(view);
		}
		view.lastX = x;
		view.lastY = y;
	}

	/** A touch that didn't move is a tap: it clicks the POI whose footprint is under the finger. */
	synchronized void touchUp(long viewId, float x, float y) {
		EngineView view = mViews.get(new Handle(VIEW, viewId));
		if (view == null || view.moved) {
			return;
		}
		double[] size = size(view);
		JSONArray point = ground(view, (x - 0.5) * size[0], (0.5 - y) * size[1]);
		JSONObject event = new JSONObject();
		try {
			event.put("type", "click");
			Handle poi = poiAt(point);
			if (poi != null) {
				event.put("foundPOI", poi.toJSON());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		emit(event);
	}

	synchronized void touchCancel(long viewId) {
		EngineView view = mViews.get(new Handle(VIEW, viewId));
		if (view != null) {
			view.moved = true;
		}
	}

	/**
	 * The POI whose footprint holds the ground point, on a visible layer: a shop before the
	 * building, floor or site around it (geofences), then the highest layer, then the smallest
	 * footprint.
	 */
	private Handle poiAt(JSONArray point) {
		Handle best = null;
		double[] bestRank = null;
		for (Map.Entry<Handle, JSONObject> entry : mObjects.entrySet()) {
			if (!entry.getKey().mHandleType.equals(POLYGON)) {
				continue;
			}
			JSONObject polygon = entry.getValue();
			JSONObject layer = mObjects.get(Handle.fromJSON(polygon.optJSONArray("layerHandle")));
			Handle poi = Handle.fromJSON(polygon.optJSONArray("poiHandle"));
			JSONArray ring = polygon.optJSONArray("positions");
			if (layer == null || !layer.optBoolean("isVisible", true) || !mObjects.containsKey(poi) || ring == null
					|| !EngineGeo.inside(point.optDouble(0, 0), point.optDouble(1, 0), ring)) {
				continue;
			}
			double[] rank = {polygon.optBoolean("isGeofence") ? 0 : 1, layer.optDouble("maxAltitude", 0), -area(ring)};
			if (bestRank == null || rank[0] > bestRank[0] || (rank[0] == bestRank[0] && (rank[1] > bestRank[1]
					|| (rank[1] == bestRank[1] && rank[2] > bestRank[2])))) {
				bestRank = rank;
				best = poi;
			}
		}
		return best;
	}

	/** Area of a ring in square degrees (enough to compare footprints). */
	private static double area(JSONArray ring) {
		double twice = 0;
		for (int i = 0, j = ring.length() - 1; i < ring.length(); j = i++) {
			JSONArray a = ring.optJSONArray(j);
			JSONArray b = ring.optJSONArray(i);
			twice += a.optDouble(0, 0) * b.optDouble(1, 0) - b.optDouble(0, 0) * a.optDouble(1, 0);
		}
		return Math.abs(twice / 2);
	}

	// endregion
}
