/*
 * Holds one tracking entry as public fields: tracking type, error type, tracking URL, DSP source,
 * enabled and reported flags, and a separate request URL. Unless the full constructor sets them,
 * instances start disabled, unreported and attributed to ARK.
 */
package com.letv.adlib.model.ad;

import com.letv.adlib.model.ad.types.DSPType;
import com.letv.adlib.model.ad.types.TrackingType;
import com.letv.adlib.model.ad.types.UserLogErrorType;

/**
 * 可跟踪的内容
 */
public class TrackingDataModel
{

    public TrackingType trackingType;

    public UserLogErrorType errorType;

    public String trackingUrl;
    public boolean enabled = false;
    public DSPType dspType = DSPType.ARK;
    public boolean reported = false;

    public TrackingDataModel()
    {
    }

    /**
     * Copies every argument unchanged; the URL argument goes to trackingUrl, and requestUrl stays
     * unset.
     */
    public TrackingDataModel(TrackingType trackingType, UserLogErrorType errorType, String urlString, boolean enabled,
                             DSPType dspType, boolean reported)
    {
        this.trackingType = trackingType;
        this.errorType = errorType;
        this.trackingUrl = urlString;
        this.enabled = enabled;
        this.dspType = dspType;
        this.reported = reported;
    }

    public String requestUrl;
}
