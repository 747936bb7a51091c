package com.renlevex.visiomove;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Part of the stand-in engine (see Controller): the routing graph of the scene file (nodes on
 * layers, edges with a modality and attributes), shortest or fastest paths between POIs and
 * positions, and navigation instructions and state built from a route.
 */
final class EngineRouter {

	/** Where the router finds a POI's layer and centre (the scene's POIs). */
	interface Places {
		String layerOf(String poiId);

		JSONArray centreOf(String poiId);
	}

	private static final class Node {
		final String layer;
		final JSONArray position;
		final String poi;
		final List<Edge> edges = new ArrayList<>();

		Node(String layer, JSONArray position, String poi) {
			this.layer = layer;
			this.position = position;
			this.poi = poi;
		}
	}

	private static final class Edge {
		final Node a;
		final Node b;
		final String modality;
		final List<String> attributes;
		final double length;
		final double duration;

		Edge(Node a, Node b, String modality, List<String> attributes, double speed) {
			this.a = a;
			this.b = b;
			this.modality = modality;
			this.attributes = attributes;
			this.length = EngineGeo.distance(a.position, b.position);
			this.duration = length / speed;
		}

		Node other(Node node) {
			return node == a ? b : a;
		}
	}

	/** One leg found by the search: the nodes in order and the edges between them. */
	private static final class Path {
		final List<Node> nodes = new ArrayList<>();
		final List<Edge> edges = new ArrayList<>();
		double length;
		double duration;
	}

	private final Map<String, Node> mNodes = new HashMap<>();
	private final JSONObject mModalities;
	private final JSONObject mAttributes;
	private final Places mPlaces;

	EngineRouter(JSONObject graph, JSONObject configuration, Places places) {
		mPlaces = places;
		mModalities = configuration.optJSONObject("modalities") != null
				? configuration.optJSONObject("modalities") : new JSONObject();
		mAttributes = configuration.optJSONObject("attributes") != null
				? configuration.optJSONObject("attributes") : new JSONObject();
		JSONArray nodes = graph.optJSONArray("nodes");
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			JSONObject node = nodes.optJSONObject(i);
			mNodes.put(node.optString("id"), new Node(node.optString("layer"),
					EngineJson.position(node.optJSONArray("position")), node.optString("poi", null)));
		}
		JSONArray edges = graph.optJSONArray("edges");
		for (int i = 0; edges != null && i < edges.length(); i++) {
			JSONObject edge = edges.optJSONObject(i);
			Node a = mNodes.get(edge.optString("from"));
			Node b = mNodes.get(edge.optString("to"));
			if (a != null && b != null) {
				link(a, b, edge.optString("modality"), strings(edge.optJSONArray("attributes")));
			}
		}
	}

	private Edge link(Node a, Node b, String modality, List<String> attributes) {
		Edge edge = new Edge(a, b, modality, attributes, speed(modality, attributes));
		a.edges.add(edge);
		b.edges.add(edge);
		return edge;
	}

	/** Metres per second: an attribute's speed wins over the modality's; 1 when neither has one. */
	private double speed(String modality, List<String> attributes) {
		for (String attribute : attributes) {
			JSONObject info = mAttributes.optJSONObject(attribute);
			if (info != null && info.has("speed")) {
				return info.optDouble("speed", 1);
			}
		}
		JSONObject info = mModalities.optJSONObject(modality);
		return info != null ? info.optDouble("speed", 1) : 1;
	}

	private static List<String> strings(JSONArray array) {
		List<String> out = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			out.add(array.optString(i));
		}
		return out;
	}

	// region isRoutable / computeRoute

	boolean isRoutable(JSONObject request) {
		String poiId = request.optString("poiId", "");
		if (!poiId.isEmpty()) {
			return nodeOfPoi(poiId) != null;
		}
		JSONArray position = request.optJSONArray("position");
		if (position == null) {
			return false;
		}
		Node nearest = nearest(position, null);
		double threshold = request.optDouble("distanceThreshold", -1);
		return nearest != null && (threshold < 0 || EngineGeo.horizontal(position, nearest.position) <= threshold);
	}

	/** The route as JSON text, or "null" when an end can't be placed on the graph or isn't reached. */
	String computeRoute(JSONObject request) throws JSONException {
		Set<String> excludedModalities = new HashSet<>(strings(request.optJSONArray("excludedModalities")));
		Set<String> excludedAttributes = new HashSet<>(strings(request.optJSONArray("excludedAttributes")));
		boolean fastest = request.optString("requestType").contains("Fastest");
		String order = request.optString("destinationsOrder", "eInOrder");

		List<Node> added = new ArrayList<>();
		try {
			Node origin = stop(request.opt("origin"), added);
			JSONArray destinationsJson = request.optJSONArray("destinations");
			List<Node> destinations = new ArrayList<>();
			for (int i = 0; destinationsJson != null && i < destinationsJson.length(); i++) {
				destinations.add(stop(destinationsJson.opt(i), added));
			}
			if (origin == null || destinations.isEmpty() || destinations.contains(null)) {
				return "null";
			}
			List<Integer> visit = order(origin, destinations, order, fastest, excludedModalities, excludedAttributes);
			if (visit == null) {
				return "null";
			}
			JSONObject route = new JSONObject();
			JSONArray subRoutes = new JSONArray();
			JSONArray indices = new JSONArray();
			double length = 0;
			double duration = 0;
			Node from = origin;
			for (int index : visit) {
				Path path = search(from, destinations.get(index), fastest, excludedModalities, excludedAttributes);
				if (path == null) {
					return "null";
				}
				subRoutes.put(subRoute(path, index));
				indices.put(index);
				length += path.length;
				duration += path.duration;
				from = destinations.get(index);
			}
			route.put("length", length);
			route.put("duration", duration);
			route.put("destinationIndices", indices);
			route.put("subRoutes", subRoutes);
			return EngineJson.write(route);
		} finally {
			for (Node node : added) {
				for (Edge edge : node.edges) {
					edge.other(node).edges.remove(edge);
				}
			}
		}
	}

	/** The order of visit of the destinations, as their indices; null when one is out of reach. */
	private List<Integer> order(Node origin, List<Node> destinations, String order, boolean fastest,
			Set<String> excludedModalities, Set<String> excludedAttributes) {
		int count = destinations.size();
		List<Integer> inOrder = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			inOrder.add(i);
		}
		if (order.contains("Closest")) {
			int best = -1;
			double bestCost = Double.MAX_VALUE;
			for (int i = 0; i < count; i++) {
				Path path = search(origin, destinations.get(i), fastest, excludedModalities, excludedAttributes);
				if (path != null && cost(path, fastest) < bestCost) {
					bestCost = cost(path, fastest);
					best = i;
				}
			}
			return best < 0 ? null : Collections.singletonList(best);
		}
		if (!order.contains("Optimal") || count < 2) {
			return inOrder;
		}
		// Every order is tried (venues route to a handful of stops); FinishOnLast keeps the last.
		boolean keepLast = order.contains("FinishOnLast");
		List<Integer> free = new ArrayList<>(inOrder);
		if (keepLast) {
			free.remove(count - 1);
		}
		List<List<Integer>> orders = new ArrayList<>();
		permute(free, 0, orders);
		List<Integer> best = null;
		double bestCost = Double.MAX_VALUE;
		Map<String, Double> costs = new HashMap<>();
		for (List<Integer> candidate : orders) {
			if (keepLast) {
				candidate.add(count - 1);
			}
			double total = 0;
			Node from = origin;
			for (int index : candidate) {
				String key = System.identityHashCode(from) + ">" + index;
				Double leg = costs.get(key);
				if (leg == null) {
					Path path = search(from, destinations.get(index), fastest, excludedModalities, excludedAttributes);
					leg = path == null ? Double.MAX_VALUE : cost(path, fastest);
					costs.put(key, leg);
				}
				total = leg == Double.MAX_VALUE ? Double.MAX_VALUE : total + leg;
				from = destinations.get(index);
			}
			if (total < bestCost) {
				bestCost = total;
				best = candidate;
			}
		}
		return best;
	}

	private static void permute(List<Integer> items, int start, List<List<Integer>> out) {
		if (start >= items.size() - 1) {
			out.add(new ArrayList<>(items));
			return;
		}
		for (int i = start; i < items.size(); i++) {
			Collections.swap(items, start, i);
			permute(items, start + 1, out);
			Collections.swap(items, start, i);
		}
	}

	private static double cost(Path path, boolean fastest) {
		return fastest ? path.duration : path.length;
	}

	/**
	 * The graph node a route end stands on: a POI id gives its own node (or the node nearest its
	 * centre on its layer); a position (alone or as {"position","layerName"}) gets a node of its own
	 * joined to the nearest node of its layer (of any layer when none
	 * is given).
	 */
	private Node stop(Object end, List<Node> added) {
		if (end instanceof String) {
			return nodeOfPoi((String) end);
		}
		JSONArray position = null;
		String layer = null;
		if (end instanceof JSONObject) {
			position = ((JSONObject) end).optJSONArray("position");
			layer = ((JSONObject) end).optString("layerName", "");
		} else if (end instanceof JSONArray) {
			position = (JSONArray) end;
		}
		if (position == null) {
			return null;
		}
		Node nearest = nearest(position, layer);
		if (nearest == null) {
			return null;
		}
		Node node = new Node(nearest.layer, EngineJson.position(position), null);
		String modality = nearest.edges.isEmpty() ? "" : nearest.edges.get(0).modality;
		link(node, nearest, modality, new ArrayList<String>());
		added.add(node);
		return node;
	}

	private Node nodeOfPoi(String poiId) {
		for (Node node : mNodes.values()) {
			if (poiId.equals(node.poi)) {
				return node;
			}
		}
		JSONArray centre = mPlaces.centreOf(poiId);
		return centre == null ? null : nearest(centre, mPlaces.layerOf(poiId));
	}

	/** The node nearest to the position, on the layer when one is given. */
	private Node nearest(JSONArray position, String layer) {
		Node best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Node node : mNodes.values()) {
			if (layer != null && !layer.isEmpty() && !layer.equals(node.layer)) {
				continue;
			}
			double distance = EngineGeo.distance(position, node.position);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = node;
			}
		}
		return best;
	}

	/** Dijkstra over the edges whose modality and attributes aren't excluded. */
	private Path search(Node from, Node to, boolean fastest, Set<String> excludedModalities,
			Set<String> excludedAttributes) {
		final Map<Node, Double> cost = new HashMap<>();
		Map<Node, Edge> via = new HashMap<>();
		PriorityQueue<Node> queue = new PriorityQueue<>((x, y) -> Double.compare(cost.get(x), cost.get(y)));
		cost.put(from, 0.0);
		queue.add(from);
		Set<Node> done = new HashSet<>();
		while (!queue.isEmpty()) {
			Node node = queue.poll();
			if (!done.add(node)) {
				continue;
			}
			if (node == to) {
				break;
			}
			for (Edge edge : node.edges) {
				if (excludedModalities.contains(edge.modality)
						|| !Collections.disjoint(edge.attributes, excludedAttributes)) {
					continue;
				}
				Node next = edge.other(node);
				double nextCost = cost.get(node) + (fastest ? edge.duration : edge.length);
				Double known = cost.get(next);
				if (!done.contains(next) && (known == null || nextCost < known)) {
					cost.put(next, nextCost);
					via.put(next, edge);
					queue.remove(next);
					queue.add(next);
				}
			}
		}
		if (!done.contains(to)) {
			return null;
		}
		Path path = new Path();
		Node node = to;
		path.nodes.add(node);
		while (node != from) {
			Edge edge = via.get(node);
			path.edges.add(0, edge);
			node = edge.other(node);
			path.nodes.add(0, node);
		}
		for (Edge edge : path.edges) {
			path.length += edge.length;
			path.duration += edge.duration;
		}
		return path;
	}

	private JSONObject subRoute(Path path, int destinationIndex) throws JSONException {
		JSONArray nodes = new JSONArray();
		for (int i = 0; i < path.nodes.size(); i++) {
			Node node = path.nodes.get(i);
			Edge edge = i < path.edges.size() ? path.edges.get(i) : null;
			Edge last = path.edges.isEmpty() ? null : path.edges.get(path.edges.size() - 1);
			JSONObject entry = new JSONObject();
			entry.put("layerName", node.layer);
			entry.put("position", EngineJson.position(node.position));
			entry.put("length", edge != null ? edge.length : 0.0);
			entry.put("duration", edge != null ? edge.duration : 0.0);
			entry.put("modality", edge != null ? edge.modality : last != null ? last.modality : "");
			entry.put("attributes", new JSONArray(edge != null ? edge.attributes : new ArrayList<String>()));
			entry.put("isIntersection", node.edges.size() > 2);
			nodes.put(entry);
		}
		JSONObject subRoute = new JSONObject();
		subRoute.put("destinationIndex", destinationIndex);
		subRoute.put("length", path.length);
		subRoute.put("duration", path.duration);
		subRoute.put("nodes", nodes);
		return subRoute;
	}

	// endregion

	// region navigation

	/**
	 * Instructions for a route: a new one where the path turns by 20 degrees or more, where it
	 * changes floor (one for a whole lift or stair ride when floor changes are merged), at each
	 * intermediate destination, and an end one.
	 */
	static JSONArray instructions(JSONObject route, boolean mergeFloorChanges) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray subRoutes = route.optJSONArray("subRoutes");
		double totalTime = route.optDouble("duration", 0);
		double time = 0;
		JSONObject lastNode = null;
		int lastDestination = 0;
		for (int s = 0; subRoutes != null && s < subRoutes.length(); s++) {
			JSONObject subRoute = subRoutes.getJSONObject(s);
			JSONArray nodes = subRoute.optJSONArray("nodes");
			int destination = subRoute.optInt("destinationIndex", s);
			int count = nodes == null ? 0 : nodes.length();
			int i = 0;
			while (i < count - 1) {
				boolean vertical = changesLayer(nodes, i);
				int j = i + 1;
				if (vertical) {
					while (mergeFloorChanges && j < count - 1 && changesLayer(nodes, j)) {
						j++;
					}
				} else {
					while (j < count - 1 && !changesLayer(nodes, j) && Math.abs(turnAt(nodes, j)) < 20) {
						j++;
					}
				}
				String maneuver;
				if (vertical) {
					maneuver = position(nodes, j).optDouble(2, 0) >= position(nodes, i).optDouble(2, 0)
							? "eVgManeuverTypeGoUp" : "eVgManeuverTypeGoDown";
				} else if (i == 0) {
					maneuver = s == 0 ? "eVgManeuverTypeStart" : "eVgManeuverTypeWaypoint";
				} else if (changesLayer(nodes, i - 1)) {
					maneuver = "eVgManeuverTypeGoStraight";
				} else {
					maneuver = maneuver(turnAt(nodes, i));
				}
				double length = 0;
				double duration = 0;
				JSONArray positions = new JSONArray();
				for (int k = i; k <= j; k++) {
					positions.put(EngineJson.position(position(nodes, k)));
					if (k < j) {
						length += nodes.getJSONObject(k).optDouble("length", 0);
						duration += nodes.getJSONObject(k).optDouble("duration", 0);
					}
				}
				JSONObject start = nodes.getJSONObject(i);
				out.put(instruction(maneuver, start, positions, length, duration, time, totalTime, out.length(),
						destination, vertical));
				time += duration;
				i = j;
			}
			if (count > 0) {
				lastNode = nodes.getJSONObject(count - 1);
				lastDestination = destination;
			}
		}
		if (lastNode != null) {
			JSONArray positions = new JSONArray().put(EngineJson.position(lastNode.getJSONArray("position")));
			out.put(instruction("eVgManeuverTypeEnd", lastNode, positions, 0, 0, time, totalTime, out.length(),
					lastDestination, true));
		}
		return out;
	}

	private static JSONObject instruction(String maneuver, JSONObject start, JSONArray positions, double length,
			double duration, double time, double totalTime, int index, int destination, boolean endOrTransition)
			throws JSONException {
		JSONObject instruction = new JSONObject();
		instruction.put("maneuverType", maneuver);
		instruction.put("layerName", start.optString("layerName"));
		instruction.put("position", EngineJson.position(start.getJSONArray("position")));
		instruction.put("instructionPositions", positions);
		instruction.put("length", length);
		instruction.put("duration", duration);
		instruction.put("time", time);
		instruction.put("totalTime", totalTime);
		instruction.put("modality", start.optString("modality"));
		JSONArray attributes = start.optJSONArray("attributes");
		instruction.put("attributes", attributes != null ? attributes : new JSONArray());
		instruction.put("index", index);
		instruction.put("destinationIndex", destination);
		instruction.put("nearPlaces", new JSONArray());
		instruction.put("isEndOrTransitionPoint", endOrTransition);
		return instruction;
	}

	private static JSONArray position(JSONArray nodes, int index) {
		return nodes.optJSONObject(index).optJSONArray("position");
	}

	private static boolean changesLayer(JSONArray nodes, int index) {
		return !nodes.optJSONObject(index).optString("layerName")
				.equals(nodes.optJSONObject(index + 1).optString("layerName"));
	}

	private static double turnAt(JSONArray nodes, int index) {
		return EngineGeo.turn(EngineGeo.bearing(position(nodes, index - 1), position(nodes, index)),
				EngineGeo.bearing(position(nodes, index), position(nodes, index + 1)));
	}

	private static String maneuver(double turn) {
		double angle = Math.abs(turn);
		String side = turn > 0 ? "Right" : "Left";
		if (angle < 20) {
			return "eVgManeuverTypeGoStraight";
		} else if (angle < 60) {
			return "eVgManeuverTypeTurnGentle" + side;
		} else if (angle < 120) {
			return "eVgManeuverTypeTurn" + side;
		} else if (angle < 170) {
			return "eVgManeuverTypeTurnSharp" + side;
		}
		return "eVgManeuverTypeUTurn" + side;
	}

	/**
	 * The navigation state for a position: the closest point of the route (altitude counts, so
	 * another floor is far), how far it is, and the instruction and sub-position it falls in.
	 */
	static JSONObject state(JSONArray instructions, JSONArray position) throws JSONException {
		int bestInstruction = 0;
		int bestNext = 0;
		double bestDistance = Double.MAX_VALUE;
		JSONArray bestPoint = position;
		for (int k = 0; k < instructions.length(); k++) {
			JSONArray positions = instructions.getJSONObject(k).getJSONArray("instructionPositions");
			for (int m = 0; m < positions.length(); m++) {
				JSONArray a = positions.getJSONArray(m);
				JSONArray b = m + 1 < positions.length() ? positions.getJSONArray(m + 1) : a;
				JSONArray point = closest(position, a, b);
				double distance = EngineGeo.distance(position, point);
				if (distance <= bestDistance) { // at a boundary, the instruction that starts there
					bestDistance = distance;
					bestInstruction = k;
					bestNext = Math.min(m + 1, positions.length() - 1);
					bestPoint = point;
				}
			}
		}
		JSONObject state = new JSONObject();
		state.put("currentPosition", EngineJson.position(position));
		state.put("currentInstructionIndex", bestInstruction);
		state.put("closestPositionOnRoute", EngineJson.position(bestPoint));
		state.put("distanceFromRoute", bestDistance == Double.MAX_VALUE ? 0.0 : bestDistance);
		state.put("currentInstructionClosestPositionNextSubIndex", bestNext);
		return state;
	}

	/** The point of segment a-b closest to p (flat metres around p, altitude as a third axis). */
	private static JSONArray closest(JSONArray p, JSONArray a, JSONArray b) {
		double lon0 = p.optDouble(0, 0), lat0 = p.optDouble(1, 0), alt0 = p.optDouble(2, 0);
		double[] la = EngineGeo.toLocal(lon0, lat0, a.optDouble(0, 0), a.optDouble(1, 0));
		double[] lb = EngineGeo.toLocal(lon0, lat0, b.optDouble(0, 0), b.optDouble(1, 0));
		double az = a.optDouble(2, 0) - alt0, bz = b.optDouble(2, 0) - alt0;
		double dx = lb[0] - la[0], dy = lb[1] - la[1], dz = bz - az;
		double lengthSquared = dx * dx + dy * dy + dz * dz;
		double t = lengthSquared == 0 ? 0 : -(la[0] * dx + la[1] * dy + az * dz) / lengthSquared;
		t = Math.max(0, Math.min(1, t));
		double[] lonLat = EngineGeo.fromLocal(lon0, lat0, la[0] + t * dx, la[1] + t * dy);
		return EngineJson.position(lonLat[0], lonLat[1], alt0 + az + t * dz);
	}

	// endregion
}
