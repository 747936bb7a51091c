package com.renlevex.visiomove;

import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test side of the engine stand-in: reads what the engine holds for a map view (the stand-in
 * controller behind the view, asked through its own get), so a test can see what the SDK sent it.
 */
public final class EngineProbe {
	private EngineProbe() {
	}

	/** The engine's info of a POI by id, or null when the engine has no such POI. */
	public static JSONObject poiInfo(ViewGroup mapView, String poiId) throws JSONException {
		Controller controller = controller(mapView);
		Handle venue = venue(controller);
		JSONArray handle = new JSONArray(controller.get(venue, new JSONObject().put("id", poiId).put("type", "poi").toString()));
		JSONObject entry = new JSONObject(controller.get(venue, handle.toString()));
		JSONObject info = entry.optJSONObject("info");
		return info == null || info.length() == 0 ? null : info;
	}

	/** The engine's infos of the features of a POI (points, points of focus, polygons), in order. */
	public static List<JSONObject> featureInfos(ViewGroup mapView, String poiId) throws JSONException {
		List<JSONObject> infos = new ArrayList<>();
		JSONObject poi = poiInfo(mapView, poiId);
		JSONArray features = poi == null ? null : poi.optJSONArray("features");
		Controller controller = controller(mapView);
		for (int i = 0; features != null && i < features.length(); i++) {
			JSONObject entry = new JSONObject(controller.get(venue(controller), features.getJSONArray(i).toString()));
			infos.add(entry.getJSONObject("info").put("type", entry.getJSONArray("handle").getString(0)));
		}
		return infos;
	}

	/** The engine's infos of all objects of a type ("point", "layer", ...). */
	public static List<JSONObject> objects(ViewGroup mapView, String type) throws JSONException {
		Controller controller = controller(mapView);
		JSONArray entries = new JSONArray(controller.get(venue(controller), new JSONObject().put("type", type).toString()));
		List<JSONObject> infos = new ArrayList<>();
		for (int i = 0; i < entries.length(); i++) {
			infos.add(entries.getJSONObject(i).getJSONObject("info"));
		}
		return infos;
	}

	/** The engine's configuration info of the loaded venue. */
	public static JSONObject configuration(ViewGroup mapView) throws JSONException {
		Controller controller = controller(mapView);
		JSONArray entries = new JSONArray(controller.get(venue(controller), "[{\"type\":\"configuration\"}]"));
		return entries.getJSONObject(0).getJSONObject("info");
	}

	private static Controller controller(ViewGroup mapView) {
		for (int i = 0; i < mapView.getChildCount(); i++) {
			if (mapView.getChildAt(i) instanceof SurfaceView) {
				ShadowEngineSurfaceView shadow = Shadow.extract(mapView.getChildAt(i));
				return Controller.ofView(shadow.viewId());
			}
		}
		throw new IllegalStateException("no engine view in the map view");
	}

	private static Handle venue(Controller controller) {
		try {
			Field field = Controller.class.getDeclaredField("mVenue");
			field.setAccessible(true);
			return (Handle) field.get(controller);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
