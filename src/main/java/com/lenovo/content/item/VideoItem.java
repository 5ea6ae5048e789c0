/*
 * Represents a video as a content item of type VIDEO that adds a duration, which defaults to 0
 * from properties and is required in JSON. It also offers the id as an int.
 */
package com.lenovo.content.item;

import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频类型的ContentItem
 * 
 */
public class VideoItem extends ContentItem {
    protected long         duration;

    public VideoItem(JSONObject jsonObject) throws JSONException {
        super(ContentType.VIDEO, jsonObject);
    }

    public VideoItem(ContentProperties properties) {
        super(ContentType.VIDEO, properties);
    }

    @Override
    protected void readFromProperties(ContentProperties properties) {
        super.readFromProperties(properties);
        duration = properties.getLong("duration", 0L);
    }

    public int getNumericId() {
        // Integer.parseInt throws NumberFormatException when the base id is not a decimal int, for
        // example an id containing letters.
        return Integer.parseInt(super.getId());
    }

    @Override
    protected void readFromJson(JSONObject jsonObject) throws JSONException {
        super.readFromJson(jsonObject);
        // The JSON key matches the properties key, and writeToJson writes the value back under the
        // same name.
        duration = jsonObject.getLong("duration");
    }

    @Override
    protected void writeToJson(JSONObject jsonObject) throws JSONException {
        super.writeToJson(jsonObject);
        jsonObject.put("duration", duration);
    }
}
