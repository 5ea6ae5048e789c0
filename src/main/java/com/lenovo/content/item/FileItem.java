/*
 * Represents a document as a content item of type FILE that adds only a last-modified timestamp to
 * the base fields.
 */
package com.lenovo.content.item;

import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档类型的ContentItem
 * 
 */
public class FileItem extends ContentItem {
    protected long         lastModified;

    public FileItem(JSONObject jsonObject) throws JSONException {
        super(ContentType.FILE, jsonObject);
    }

    public FileItem(ContentProperties properties) {
        super(ContentType.FILE, properties);
    }

    @Override
    protected void readFromProperties(ContentProperties properties) {
        super.readFromProperties(properties);
        // When the key is missing from properties, the timestamp defaults to 0.
        lastModified = properties.getLong("last_modified", 0L);
    }

    @Override
    protected void readFromJson(JSONObject jsonObject) throws JSONException {
        super.readFromJson(jsonObject);
        // JSON uses the key last_time rather than the properties key, and the value is required:
        // getLong throws JSONException when it is absent.
        lastModified = jsonObject.getLong("last_time");
    }

    @Override
    protected void writeToJson(JSONObject jsonObject) throws JSONException {
        super.writeToJson(jsonObject);
        jsonObject.put("last_time", lastModified);
    }
}
