package com.lenovo.content.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file-like piece of content: where it lies, how big it is, its extension and thumbnail. Built from properties
 * (local content) or from JSON (a peer's description); subclasses add their own keys in readFrom.../writeToJson.
 */
public abstract class ContentItem extends ContentObject {
	protected String filePath = "";
	protected long size;
	protected String extension = "";
	protected String thumbnailPath = "";

	public ContentItem(ContentType type, ContentProperties properties) {
		super(type, properties);
		readFromProperties(properties);
	}

	public ContentItem(ContentType type, JSONObject jsonObject) throws JSONException {
		super(type);
		readFromJson(jsonObject);
	}

	protected void readFromProperties(ContentProperties properties) {
		filePath = properties.getString("file_path", "");
		size = properties.getLong("file_size", 0L);
		extension = properties.getString("extension", "");
		thumbnailPath = properties.getString("thumbnail_path", "");
	}

	/**
	 * "id" is required; the other keys are optional.
	 */
	protected void readFromJson(JSONObject jsonObject) throws JSONException {
		id = jsonObject.getString("id");
		name = jsonObject.optString("name", "");
		size = jsonObject.optLong("filesize", 0L);
		filePath = jsonObject.optString("filepath", "");
		extension = jsonObject.optString("extension", "");
	}

	protected void writeToJson(JSONObject jsonObject) throws JSONException {
		jsonObject.put("filesize", size);
		jsonObject.put("filepath", filePath);
		jsonObject.put("extension", extension);
	}

	@Override
	public void writeJson(JSONObject json) throws JSONException {
		super.writeJson(json);
		writeToJson(json);
	}

	public String getFilePath() {
		return filePath;
	}

	public long getSize() {
		return size;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	/**
	 * The thumbnail file, empty when the item has none (a received file carries none here).
	 */
	public String getThumbnailPath() {
		return thumbnailPath;
	}
}
