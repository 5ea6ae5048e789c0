/*
 * Represents a photo as a content item of type PHOTO with an album id and name. Properties and
 * JSON both yield -1 and an empty name when album data is missing, and writeToJson omits those
 * same values, so a JSON round trip restores them. Reading JSON also fills in the file extension
 * when the base class left it empty.
 */
package com.lenovo.content.item;

import android.text.TextUtils;

import com.lenovo.anyshare.sdk.internal.FileNameHelper;
import com.lenovo.anyshare.sdk.internal.TextHelper;
import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片类型的ContentItem
 * 
 */
public class PhotoItem extends ContentItem {
    protected int          albumId;
    protected String       albumName;

    public PhotoItem(JSONObject jsonObject) throws JSONException {
        super(ContentType.PHOTO, jsonObject);
    }

    public PhotoItem(ContentProperties properties) {
        super(ContentType.PHOTO, properties);
    }

    @Override
    protected void readFromProperties(ContentProperties properties) {
        super.readFromProperties(properties);
        albumId = properties.getInt("album_id", -1);
        albumName = properties.getString("album_name", "");
    }

    public int getNumericId() {
        // Parses the base id as a decimal int; an id that is not numeric makes Integer.parseInt
        // throw NumberFormatException.
        return Integer.parseInt(super.getId());
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    @Override
    protected void readFromJson(JSONObject jsonObject) throws JSONException {
        super.readFromJson(jsonObject);
        // Derive the missing value from the item name, falling back to the JSON file name
        if (TextUtils.isEmpty(super.getExtension())) {
            String name = super.getName();
            if (TextUtils.isEmpty(name) && jsonObject.has("filename")) {
                name = jsonObject.getString("filename");
            }
            super.setExtension(FileNameHelper.getExtension(name));
        }
        
        albumId = jsonObject.has("albumid") ? jsonObject.getInt("albumid") : -1;
        albumName = jsonObject.has("albumname") ? jsonObject.getString("albumname") : "";
    }

    @Override
    protected void writeToJson(JSONObject jsonObject) throws JSONException {
        super.writeToJson(jsonObject);
        // -1 marks an unknown album, so it is not written.
        if (albumId != -1) {
            jsonObject.put("albumid", albumId);
        }
        if (!TextHelper.isEmpty(albumName)) {
            jsonObject.put("albumname", albumName);
        }
    }
}
