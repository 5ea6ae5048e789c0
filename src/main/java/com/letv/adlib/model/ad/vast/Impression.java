/*
 * Holds one impression tracking address, set through the constructor.
 */
package com.letv.adlib.model.ad.vast;

public class Impression {
    public String url;

    public Impression(String url) {
        this.url = url;
    }
}
