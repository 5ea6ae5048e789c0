/*
 * An exception for failed ark requests that carries a source and an errorCode marker string, which
 * ExceptionHandler maps to an error type.
 */
package com.letv.adlib.model.exceptions;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class RequestArkException extends Exception {

    public String errorCode = "";
    public String source;
    public Exception cause;
    private int statusCode;

    public RequestArkException(int statusCode, String source) {
        super();
        this.statusCode = statusCode;
        this.source = source;
        // Any status above 200 counts as an http error, so 404 gives "httpError", while 200 or
        // below leaves errorCode empty.
        if(this.statusCode > 200)
        {
            errorCode = "httpError";
        }
    }

    public RequestArkException(Exception ex,String source)
    {
        this.cause = ex;
        if (this.cause instanceof ConnectTimeoutException || this.cause instanceof SocketTimeoutException)
        {
            errorCode = "timed out";
        } else if (this.cause instanceof JSONException) {
            errorCode = "JSONObject";
        }
        else {
            // Other causes pass their own message on, and it may be null.
            errorCode = ex.getMessage();
        }
        this.source = source;
    }

    @Override
    public String getMessage() {
        // Reports the cause's message, or the status code as text (for example "404") when the
        // exception was built from a status.
        return this.cause == null ? String.valueOf(this.statusCode) : this.cause.getMessage();
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        return super.getStackTrace();
    }
}
