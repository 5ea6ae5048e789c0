package com.valsaro.api;

import android.content.Context;

/**
 * What to play: a video of the site by its vid and category, or a video downloaded before by its
 * download id; and where to start.
 */
public class SohuPlayerItemBuilder {

    private final String partner;
    private final long vid;
    private final int cid;
    private final long downloadId;
    private int startPosition = 0;

    public SohuPlayerItemBuilder(String partner, long downloadId, Context context) {
        this.partner = partner;
        this.downloadId = downloadId;
        this.vid = 0;
        this.cid = 0;
    }

    public SohuPlayerItemBuilder(String partner, int site, long vid, int cid) {
        this.partner = partner;
        this.vid = vid;
        this.cid = cid;
        this.downloadId = 0;
    }

    public SohuPlayerItemBuilder setStartPosition(int position) {
        startPosition = position;
        return this;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public long getVid() {
        return vid;
    }

    public long getDownloadId() {
        return downloadId;
    }
}
