/*
 * Holds an IP string and its area; LetvTools compares the area against a video's country codes.
 */
package com.letv.sdk.kaixun.video.play.bean;

import com.letv.http.bean.LetvBaseBean;

public class IP implements LetvBaseBean {

	private String ip;
	private String area;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

}
