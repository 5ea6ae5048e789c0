/*
 * Holds an offline cache and a list of companies; toString delegates to the cache.
 */
package com.letv.mma.mobile.tracking.bean;

import java.util.List;

public class SDK {
	public OfflineCache offlineCache;
	public List<Company> companies;

	public String toString() {
		return this.offlineCache.toString();
	}
}
