package com.letv.http.impl;

import com.letv.http.bean.LetvBaseBean;
import com.letv.http.parse.LetvMainParser;

/**
 * One request: its address, its parameters (P), how it is sent and the parser of its answer.
 */
public abstract class LetvHttpBaseParameter<T extends LetvBaseBean, D, P> {

	/** A GET with the parameters in the query; any other type posts them as a form. */
	public static final int TYPE_GET = 8194;

	protected final String baseUrl;
	protected final P params;
	private final int type;
	private final LetvMainParser<T, D> parser;
	/** The caller's number for this request. */
	private final int updateId;

	protected LetvHttpBaseParameter(String baseUrl, P params, int type, LetvMainParser<T, D> parser, int updateId) {
		this.baseUrl = baseUrl;
		this.params = params;
		this.type = type;
		this.parser = parser;
		this.updateId = updateId;
	}

	/** The address the parameters are added to. */
	public String getBaseUrl() {
		return baseUrl;
	}

	/** The parameters as they are added to getBaseUrl(), "" when there are none. */
	public abstract String getQuery();

	public String getUrl() {
		return isGet() ? getBaseUrl() + getQuery() : getBaseUrl();
	}

	public boolean isGet() {
		return type == TYPE_GET;
	}

	public LetvMainParser<T, D> getParser() {
		return parser;
	}
}
