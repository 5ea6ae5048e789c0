/*
 * Holds a creative's raw ad parameters string, set by the constructor.
 */
package com.letv.adlib.model.ad.vast;

public class AdParameters {
    public String value;

    public AdParameters(String value) {
        this.value = value;
    }
}
