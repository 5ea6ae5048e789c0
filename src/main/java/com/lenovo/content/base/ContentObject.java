package com.lenovo.content.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shared thing (item or container) of one content type, with its id and name, bound to its place in the content
 * path tree. Ordered by name unless a subclass orders otherwise.
 */
public abstract class ContentObject implements Comparable<ContentObject> {

	private final ContentType contentType;
	protected String id = "";
	protected String name = "";
	private ContentPath contentPath;

	protected ContentObject(ContentType type) {
		this.contentType = type;
	}

	public ContentObject(ContentType type, ContentProperties props) {
		this(type);
		id = props.getString("id", "");
		name = props.getString("name", "");
	}

	public ContentType getContentType() {
		return contentType;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ContentPath getContentPath() {
		return contentPath;
	}

	void setContentPath(ContentPath path) {
		this.contentPath = path;
	}

	/**
	 * Null when the object cannot be written.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			writeJson(json);
		} catch (JSONException e) {
			return null;
		}
		return json;
	}

	public void writeJson(JSONObject json) throws JSONException {
		json.put("type", contentType.toString());
		json.put("id", id);
		json.put("name", name);
	}

	@Override
	public int compareTo(ContentObject object) {
		return name.compareTo(object.name);
	}
}
