package com.letv.http.impl;

import android.net.Uri;

import com.letv.http.bean.LetvBaseBean;
import com.letv.http.parse.LetvMainParser;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * A request to a static (cacheable) address: the pairs become path steps, then the suffix, as in
 * "/mod/mob/id/12.mindex.html". A null value is sent as an empty step.
 */
public class LetvHttpStaticParameter<T extends LetvBaseBean, D, P extends List<NameValuePair>> extends LetvHttpBaseParameter<T, D, P> {

	private final String suffix;

	public LetvHttpStaticParameter(String baseUrl, String suffix, P params, LetvMainParser<T, D> parser, int updateId) {
		super(baseUrl, params, TYPE_GET, parser, updateId);
		this.suffix = suffix;
	}

	@Override
	public String getQuery() {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				sb.append('/').append(Uri.encode(pair.getName())).append('/')
						.append(pair.getValue() == null ? "" : Uri.encode(pair.getValue()));
			}
		}
		if (suffix != null) {
			sb.append(suffix);
		}
		return sb.toString();
	}
}
