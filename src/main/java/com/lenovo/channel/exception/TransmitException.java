/*
 * Wraps a numeric error code with either a message or a cause; getCode returns the value held by
 * CodedException.
 */
package com.lenovo.channel.exception;

import com.lenovo.anyshare.sdk.internal.CodedException;

public class TransmitException extends CodedException {

	public TransmitException(int code, String message) {
		super(code, message);
	}

	public TransmitException(int code, Throwable cause) {
		super(code, cause);
	}

	@Override
	public int getCode() {
		return super.getCode();
	}

}
