package com.renlevex.visiomove;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Part of the stand-in engine (see Controller). Writes the stand-in's answers as JSON text in
 * which every floating-point value keeps its decimal point: the SDK casts positions and limits it
 * reads back to Double, and org.json would print 1.0 as 1 (read back as Integer).
 */
final class EngineJson {
	private EngineJson() {
	}

	static String write(Object value) {
		StringBuilder out = new StringBuilder();
		append(out, value);
		return out.toString();
	}

	/** A deep copy whose numbers read back as they were written. */
	static JSONObject copy(JSONObject value) {
		try {
			return new JSONObject(write(value));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void append(StringBuilder out, Object value) {
		if (value == null || value == JSONObject.NULL) {
			out.append("null");
		} else if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			out.append('{');
			boolean first = true;
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				if (!first) {
					out.append(',');
				}
				first = false;
				out.append(JSONObject.quote(key)).append(':');
				append(out, object.opt(key));
			}
			out.append('}');
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			out.append('[');
			for (int i = 0; i < array.length(); i++) {
				if (i > 0) {
					out.append(',');
				}
				append(out, array.opt(i));
			}
			out.append(']');
		} else if (value instanceof Double || value instanceof Float) {
			double number = ((Number) value).doubleValue();
			out.append(Double.isNaN(number) || Double.isInfinite(number) ? "null" : Double.toString(number));
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else if (value instanceof Handle) {
			append(out, ((Handle) value).toJSON());
		} else if (value instanceof java.util.Collection) {
			append(out, new JSONArray((java.util.Collection<?>) value));
		} else if (value instanceof java.util.Map) {
			append(out, new JSONObject((java.util.Map<?, ?>) value));
		} else {
			out.append(JSONObject.quote(value.toString()));
		}
	}

	/** [lon, lat, alt] as Doubles (missing values are 0). */
	static JSONArray position(double lon, double lat, double alt) {
		JSONArray position = new JSONArray();
		position.put(Double.valueOf(lon));
		position.put(Double.valueOf(lat));
		position.put(Double.valueOf(alt));
		return position;
	}

	static JSONArray position(JSONArray value) {
		return position(value.optDouble(0, 0), value.optDouble(1, 0), value.optDouble(2, 0));
	}
}
