package com.renlevex.visiomove;

import org.json.JSONArray;

import java.util.Objects;

/**
 * A handle on an object of the engine: its type and its numeric id. {@code new Handle()} is no
 * object. In JSON a handle is the pair {@code [type, id]}.
 */
public class Handle {
	private static final String NONE = "None";

	public final String mHandleType;
	public final long mHandleId;

	public Handle() {
		this(NONE, 0);
	}

	public Handle(String type, long id) {
		mHandleType = type;
		mHandleId = id;
	}

	/** Reads {@code [type, id]}; anything else gives no object. */
	public static Handle fromJSON(JSONArray json) {
		if (json == null || json.length() < 2) {
			return new Handle();
		}
		return new Handle(json.optString(0, NONE), json.optLong(1, 0));
	}

	public JSONArray toJSON() {
		return new JSONArray().put(mHandleType).put(mHandleId);
	}

	public boolean isValid() {
		return mHandleType != null && !mHandleType.endsWith(NONE) && mHandleId != 0;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Handle)) {
			return false;
		}
		Handle handle = (Handle) other;
		return mHandleId == handle.mHandleId && Objects.equals(mHandleType, handle.mHandleType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(mHandleType, mHandleId);
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}
}
