package com.letv.http.impl;

import android.net.Uri;
import android.os.Bundle;

import com.letv.http.bean.LetvBaseBean;
import com.letv.http.parse.LetvMainParser;

/**
 * A request to a dynamic address: the Bundle's strings go in a query, "?a=1&b=2".
 */
public class LetvHttpParameter<T extends LetvBaseBean, D, P extends Bundle> extends LetvHttpBaseParameter<T, D, P> {

	public LetvHttpParameter(String baseUrl, P params, int type, LetvMainParser<T, D> parser, int updateId) {
		super(baseUrl, params, type, parser, updateId);
	}

	@Override
	public String getQuery() {
		if (params == null || params.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet()) {
			String value = params.getString(key);
			sb.append(sb.length() == 0 ? "?" : "&").append(Uri.encode(key)).append('=')
					.append(value == null ? "" : Uri.encode(value));
		}
		return sb.toString();
	}
}
