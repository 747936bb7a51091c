package com.renlevex.visiomove;

import org.json.JSONArray;

/**
 * Part of the stand-in engine (see Controller): plain geometry on [longitude, latitude, altitude]
 * positions, in metres on a local flat projection (enough for a venue a few hundred metres wide).
 */
final class EngineGeo {
	static final double EARTH_RADIUS = 6378137.0;

	private EngineGeo() {
	}

	/** East and north metres from (lon0, lat0) to (lon, lat). */
	static double[] toLocal(double lon0, double lat0, double lon, double lat) {
		double east = Math.toRadians(lon - lon0) * EARTH_RADIUS * Math.cos(Math.toRadians(lat0));
		double north = Math.toRadians(lat - lat0) * EARTH_RADIUS;
		return new double[] {east, north};
	}

	/** The longitude and latitude east/north metres away from (lon0, lat0). */
	static double[] fromLocal(double lon0, double lat0, double east, double north) {
		double lat = lat0 + Math.toDegrees(north / EARTH_RADIUS);
		double lon = lon0 + Math.toDegrees(east / (EARTH_RADIUS * Math.cos(Math.toRadians(lat0))));
		return new double[] {lon, lat};
	}

	static double horizontal(JSONArray a, JSONArray b) {
		double[] d = toLocal(a.optDouble(0, 0), a.optDouble(1, 0), b.optDouble(0, 0), b.optDouble(1, 0));
		return Math.hypot(d[0], d[1]);
	}

	static double distance(JSONArray a, JSONArray b) {
		return Math.hypot(horizontal(a, b), b.optDouble(2, 0) - a.optDouble(2, 0));
	}

	/** Bearing from a to b in degrees, clockwise from north, in [0, 360). */
	static double bearing(JSONArray a, JSONArray b) {
		double[] d = toLocal(a.optDouble(0, 0), a.optDouble(1, 0), b.optDouble(0, 0), b.optDouble(1, 0));
		double angle = Math.toDegrees(Math.atan2(d[0], d[1]));
		return angle < 0 ? angle + 360 : angle;
	}

	/** Moves along heading (clockwise from north) and pitch (negative is down) by distance metres. */
	static JSONArray offset(JSONArray from, double headingDegrees, double pitchDegrees, double distance) {
		double horizontal = distance * Math.cos(Math.toRadians(pitchDegrees));
		double up = distance * Math.sin(Math.toRadians(pitchDegrees));
		double heading = Math.toRadians(headingDegrees);
		double[] lonLat = fromLocal(from.optDouble(0, 0), from.optDouble(1, 0),
				horizontal * Math.sin(heading), horizontal * Math.cos(heading));
		return EngineJson.position(lonLat[0], lonLat[1], from.optDouble(2, 0) + up);
	}

	/** Signed turn from one bearing to the next, in (-180, 180]; positive turns right. */
	static double turn(double fromBearing, double toBearing) {
		double angle = (toBearing - fromBearing) % 360;
		if (angle > 180) {
			angle -= 360;
		} else if (angle <= -180) {
			angle += 360;
		}
		return angle;
	}

	/** Even-odd test of (lon, lat) against a ring of positions. */
	static boolean inside(double lon, double lat, JSONArray ring) {
		boolean inside = false;
		int count = ring.length();
		for (int i = 0, j = count - 1; i < count; j = i++) {
			JSONArray pi = ring.optJSONArray(i);
			JSONArray pj = ring.optJSONArray(j);
			if (pi == null || pj == null) {
				continue;
			}
			double xi = pi.optDouble(0, 0), yi = pi.optDouble(1, 0);
			double xj = pj.optDouble(0, 0), yj = pj.optDouble(1, 0);
			if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
				inside = !inside;
			}
		}
		return inside;
	}
}
