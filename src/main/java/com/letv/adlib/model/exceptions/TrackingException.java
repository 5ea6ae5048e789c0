/*
 * An exception for a failed tracking request that keeps the HTTP status code.
 */
package com.letv.adlib.model.exceptions;

import java.net.URI;

public class TrackingException extends Exception {

    private int errorCode;

    public TrackingException(){

    }

    public TrackingException(int statusCode, URI requestUri) {
        super();
        this.errorCode = statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Neither constructor sets a message, so this returns null.
     */
    @Override
    public String getMessage() {
        return super.getMessage();
    }

}
