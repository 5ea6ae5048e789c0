package com.letv.sdk.kaixun.video.play.bean;

import com.letv.http.bean.LetvBaseBean;

/**
 * What an id stands for: an album (getPosition() 1, an AlbumNew) or a single video (3, a Video).
 */
public abstract class AlbumVideo implements LetvBaseBean {

	public static final int ALBUM = 1;
	public static final int VIDEO = 3;

	private final int position;

	protected AlbumVideo(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
}
