/*
 * Describes one media file of a linear ad; width and height default to zero.
 */
package com.letv.adlib.model.ad.vast;

public class MediaFile {
    public String url;
    public String mimeType;
    public String apiFramework;

    public int width = 0;
    public int height = 0;
}
