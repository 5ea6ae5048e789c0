/*
 * Chooses a parser by the integer "type" field: 1 goes to AlbumNewParse and 3 to VideoParser. Any
 * other type, or a null object, yields null.
 */
package com.letv.sdk.kaixun.video.play.parse;

import com.letv.sdk.kaixun.video.play.bean.AlbumVideo;

import org.json.JSONObject;

public class AvParser extends LetvMobileParser<AlbumVideo> {

    private static final int ALBUM = 1;
    private static final int VIDEO = 3;

    @Override
    public AlbumVideo parse(JSONObject jsonObject) throws Exception {
        AlbumVideo video = null;
        if (jsonObject != null) {
            int type = getInt(jsonObject, "type");
            if (type == ALBUM) {
                AlbumNewParse p = new AlbumNewParse();
                video = p.parse(jsonObject);
            } else if (type == VIDEO) {
                VideoParser p = new VideoParser();
                video = p.parse(jsonObject);
            }
        }
        return video;
    }

}
