package com.letv.http.bean;

/**
 * The outcome of one request: how it ended (getDataType), the HTTP status, the raw body, the parsed
 * bean and the status the server put in the response header when it refused the request.
 */
public class LetvDataHull<T extends LetvBaseBean> {

	/** How a request ended. */
	public interface DataType {
		/** No connection or no HTTP 200. */
		int CONNECTION_FAIL = 257;
		/** An empty body. */
		int DATA_IS_NULL = 258;
		/** The body was parsed into a bean. */
		int DATA_IS_INTEGRITY = 259;
		/** The body could not be read as the parser's format. */
		int DATA_PARSE_EXCEPTION = 261;
		/** The server answered with an error status in its header (see getErrorState). */
		int DATA_CAN_NOT_PARSE = 263;
	}

	private int dataType;
	private int statusCode;
	private int errorState;
	private String message;
	private String errorMessage;
	private String sourceData;
	private T data;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/** The status of the response header when the server refused the request, else 0. */
	public int getErrorState() {
		return errorState;
	}

	public void setErrorState(int errorState) {
		this.errorState = errorState;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/** The body as it came. */
	public String getSourceData() {
		return sourceData;
	}

	public void setSourceData(String sourceData) {
		this.sourceData = sourceData;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
