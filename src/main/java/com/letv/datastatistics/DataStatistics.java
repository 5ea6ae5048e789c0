/*
 * Process-wide singleton for statistics reporting. It holds the shared common parameters, a cached
 * device id and the DataManager that every logging call is delegated to, and it returns report
 * endpoint URLs. The useTest flag switches each endpoint getter between a development host and the
 * production host, except getDynamicUrl, which returns one URL either way. getCommonParams returns
 * null until init has been called.
 */
package com.letv.datastatistics;

import android.content.Context;
import android.text.TextUtils;

import com.letv.datastatistics.dao.DataManager;
import com.letv.datastatistics.entity.DataStatusInfo;
import com.letv.datastatistics.util.DataUtils;

public final class DataStatistics {

	private static final Object lock = new Object();
	private static DataStatistics instance = null;

	/**
	 * Defaults to false, so endpoint getters return production URLs until setUseTest(true).
	 */
	private boolean useTest = false;

	private String cachedDeviceId = null;

	private DataManager dataManager = null;

	private DataStatistics() {
		dataManager = new DataManager();
	}

	/**
	 * Creation and lookup both happen under the lock, so concurrent first calls get the same
	 * instance; every later call still takes the lock.
	 */
	public static DataStatistics getInstance() {
		synchronized (lock) {
			if (instance != null)
				return instance;
			instance = new DataStatistics();
		}

		return instance;
	}

	/** The values every report carries (the SDK's partner, version and device). */
	private String commonParams;

	public void init(String commonParams) {
		this.commonParams = commonParams;
	}

	public String getCommonParams() {
		return commonParams;
	}

	public boolean isUseTest() {
		return useTest;
	}

	public void setUseTest(boolean isUseTest) {
		this.useTest = isUseTest;
	}

	/**
	 * The device id is fetched once and cached. A null or empty result is not cached, so the next
	 * call asks DataUtils again; if it returns "", the cache stays empty and the lookup repeats.
	 */
	public String getDeviceId(Context context) {
		if (TextUtils.isEmpty(this.cachedDeviceId)) {
			this.cachedDeviceId = DataUtils.getDeviceId(context);
		}
		return this.cachedDeviceId;
	}

	public DataStatusInfo getStatusInfo(Context context, String pkid) {
		return this.dataManager.getStatusInfo(context, pkid);
	}

	/**
	 * Passes every argument through unchanged to DataManager, which does the actual logging.
	 */
	public void logEvent(Context context, String pc, String srcp, String pu,
			String ete, String ete1, String ete2, String ete3, String tag, String url,
			String location, String page, String pi, String ptype, String clocation,
			String cp, String specialEvent, String from, String vid, String cid, String p1,
			String p2, int ab, String t) {
		this.dataManager.logEvent(context, pc, srcp, pu, ete, ete1, ete2, ete3, tag, url,
				location, page, pi, ptype, clocation, cp, specialEvent, from, vid, cid, p1,
				p2, ab, t);
	}

	/**
	 * Shorter variant that omits cp through t; also delegated unchanged to DataManager.
	 */
	public void logEventCompact(Context context, String pc, String srcp, String pu,
			String ete, String ete1, String ete2, String ete3, String tag, String url,
			String location, String page, String pi, String ptype, String clocation,
			int ab) {
		this.dataManager.logEventCompact(context, pc, srcp, pu, ete, ete1, ete2, ete3, tag, url,
				location, page, pi, ptype, clocation, ab);
	}

	public void logBasic(Context context, String url, String pu, String pgid, String page) {
		this.dataManager.logBasic(context, url, pu, pgid, page);
	}

	/**
	 * useTest is read on every call, so setUseTest affects the next URL requested. Each URL ends
	 * in '?' so callers can append the query string directly.
	 */
	public String getMainUrl() {
		if (this.useTest) {
			return "http://dev.dc.stats.example/m/l?";
		}
		return "http://dc.stats.example/m/l?";
	}

	/**
	 * Shares its production URL with getOpUrlAlt; only the test hosts differ.
	 */
	public String getOpUrl() {
		if (this.useTest) {
			System.out.println("isUseTest===========" + this.useTest);
			return "http://dev.dc.stats.example/op/?";
		}
		return "http://dc.stats.example/op/?";
	}

	/**
	 * Test and production paths are not always parallel: the test URL here sits under a different
	 * host and a longer path than the production one.
	 */
	public String getPlUrl() {
		if (this.useTest) {
			System.out.println("isUseTest===========" + this.useTest);
			return "http://develop.bigdata.example/0cl7/m/pl/?";
		}
		return "http://dc.stats.example/pl/?";
	}

	public String getOpUrlAlt() {
		if (this.useTest) {
			System.out.println("isUseTest===========" + this.useTest);
			return "http://develop.bigdata.example/0cl7/m/op/?";
		}
		return "http://dc.stats.example/op/?";
	}

	public String getPgvUrl() {
		if (this.useTest) {
			System.out.println("isUseTest===========" + this.useTest);
			return "http://dev.dc.stats.example/pgv/?";
		}
		return "http://dc.stats.example/pgv/?";
	}

	public String getEnvUrl() {
		if (this.useTest) {
			System.out.println("isUseTest===========" + this.useTest);
			return "http://develop.bigdata.example/0cl7/m/env/?";
		}
		return "http://dc.stats.example/env/?";
	}

	public String getLgUrl() {
		if (this.useTest) {
			System.out.println("isUseTest===========" + this.useTest);
			return "http://dev.dc.stats.example/lg/?";
		}
		return "http://dc.stats.example/lg/?";
	}

	public String getQyUrl() {
		if (this.useTest) {
			System.out.println("isUseTest===========" + this.useTest);
			return "http://dev.dc.stats.example/qy/?";
		}
		return "http://dc.stats.example/qy/?";
	}

	/**
	 * From here on the flag is printed before the check, so the line is logged in production too.
	 */
	public String getPadUrl() {
		System.out.println("isUseTest===========" + this.useTest);
		if (this.useTest) {
			return "http://dev.dc.stats.example/pad/?";
		}
		return "http://dc.stats.example/pad/?";
	}

	public String getPUrl() {
		System.out.println("isUseTest===========" + this.useTest);
		if (this.useTest) {
			return "http://develop.bigdata.example/0cl7/m/p?";
		}
		return "http://dc.stats.example/m/p?";
	}

	public String getCUrl() {
		System.out.println("isUseTest===========" + this.useTest);
		if (this.useTest) {
			return "http://dev.dc.stats.example/m/c?";
		}
		return "http://dc.stats.example/m/c?";
	}

	public String getDUrl() {
		System.out.println("isUseTest===========" + this.useTest);
		if (this.useTest) {
			return "http://dev.dc.stats.example/m/d?";
		}
		return "http://dc.stats.example/m/d?";
	}

	public String getEUrl() {
		System.out.println("isUseTest===========" + this.useTest);
		if (this.useTest) {
			return "http://dev.dc.stats.example/m/e?";
		}
		return "http://dc.stats.example/m/e?";
	}

	/**
	 * The test flag changes nothing here. The URL already carries query parameters and ends in
	 * '&', so callers append further key=value pairs.
	 */
	public String getDynamicUrl() {
		System.out.println("isUseTest===========" + this.useTest);
		if (this.useTest) {
		}
		return "http://dynamic.app.example/android/dynamic.php?mod=minfo&ctl=apistatus&act=index&";
	}
}
