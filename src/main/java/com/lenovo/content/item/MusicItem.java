/*
 * Represents a music track as a content item of type MUSIC with a duration plus album and artist
 * details. Properties supply all of them, using -1 for unknown ids and empty strings for unknown
 * names. JSON carries only the duration and artist name, so album data and both ids do not survive
 * a JSON round trip.
 */
package com.lenovo.content.item;

import android.text.TextUtils;

import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐类型的ContentItem
 * 
 */
public class MusicItem extends ContentItem {
    protected long         duration;
    protected int          albumId;
    protected String       albumName;
    protected int          artistId;
    protected String       artistName;

    public MusicItem(JSONObject jsonObject) throws JSONException {
        super(ContentType.MUSIC, jsonObject);
    }

    public MusicItem(ContentProperties properties) {
        super(ContentType.MUSIC, properties);
    }

    @Override
    protected void readFromProperties(ContentProperties properties) {
        super.readFromProperties(properties);
        duration = properties.getLong("duration", 0L);
        albumId = properties.getInt("album_id", -1);
        albumName = properties.getString("album_name", "");
        artistId = properties.getInt("artist_id", -1);
        artistName = properties.getString("artist_name", "");
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    @Override
    protected void readFromJson(JSONObject jsonObject) throws JSONException {
        super.readFromJson(jsonObject);
        // Duration is required; the ids and album name are reset to their unknown values because
        // the JSON holds no keys for them.
        duration = jsonObject.getLong("duration");
        artistId = -1;
        artistName = jsonObject.has("artist") ? jsonObject.getString("artist") : "";
        albumId = -1;
        albumName = "";
    }

    @Override
    protected void writeToJson(JSONObject jsonObject) throws JSONException {
        super.writeToJson(jsonObject);
        jsonObject.put("duration", duration);
        // An empty artist name is left out, and readFromJson turns the missing key back into an
        // empty string.
        if (!TextUtils.isEmpty(artistName)) {
            jsonObject.put("artist", artistName);
        }
    }
}
