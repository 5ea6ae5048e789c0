/*
 * A checked exception for bad ad parameters, which ExceptionHandler reports as a params error.
 */
package com.letv.adlib.model.exceptions;

public class AdParamsException extends Exception {

    public AdParamsException() {
        super();
    }

    public AdParamsException(String detailMessage) {
        super(detailMessage);
    }
}
