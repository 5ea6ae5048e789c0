package com.letv.sdk.kaixun.video.play.bean;

import com.letv.http.bean.LetvBaseBean;

import java.util.ArrayList;

/**
 * One page of an album's episodes, and the page number the server reports for it (0 when it gave
 * none).
 */
public class VideoList extends ArrayList<Video> implements LetvBaseBean {

	private int pageNum;

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getVideoCount() {
		return size();
	}
}
