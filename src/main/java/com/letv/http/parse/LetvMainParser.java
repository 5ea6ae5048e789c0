package com.letv.http.parse;

import com.letv.http.bean.LetvBaseBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a response body into a bean in three steps: canParse checks the body (and records a refused
 * status through handleErrorStatus), getData takes the part to read, parse builds the bean from it.
 */
public abstract class LetvMainParser<T extends LetvBaseBean, D> {

	/** How the body is encoded; 0 for plain text. */
	private final int encryptType;
	private int errorState;

	public LetvMainParser() {
		this(0);
	}

	public LetvMainParser(int encryptType) {
		this.encryptType = encryptType;
	}

	public abstract T parse(D data) throws Exception;

	protected abstract D getData(String raw) throws Exception;

	protected abstract boolean canParse(String raw);

	/** Null when the body can't be parsed, or when the server refused the request. */
	public T initialParse(String raw) throws Exception {
		errorState = 0;
		if (raw == null || !canParse(raw)) {
			return null;
		}
		D data = getData(raw);
		return data == null ? null : parse(data);
	}

	/** Records the status of a refused request; the request's hull carries it on. */
	protected void handleErrorStatus(int status) {
		errorState = status;
	}

	public int getErrorState() {
		return errorState;
	}

	protected boolean has(JSONObject json, String name) {
		return json != null && json.has(name) && !json.isNull(name);
	}

	protected int getInt(JSONObject json, String name) {
		return json == null ? 0 : json.optInt(name);
	}

	protected long getLong(JSONObject json, String name) {
		return json == null ? 0 : json.optLong(name);
	}

	protected float getFloat(JSONObject json, String name) {
		return json == null ? 0 : (float) json.optDouble(name, 0);
	}

	protected String getString(JSONObject json, String name) {
		return has(json, name) ? json.optString(name) : "";
	}

	protected JSONObject getJSONObject(JSONObject json, String name) throws JSONException {
		return has(json, name) ? json.getJSONObject(name) : null;
	}

	protected JSONArray getJSONArray(JSONObject json, String name) throws JSONException {
		return has(json, name) ? json.getJSONArray(name) : null;
	}
}
