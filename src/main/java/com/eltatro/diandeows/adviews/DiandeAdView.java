/*
 * Wraps one ad of a chosen type: the constructor reads the display metrics once and builds an
 * InsertScreenAd or FullScreenAd from them. load, show and close then forward to that ad only
 * while an active network reports itself available. If construction bails out or the type has no
 * case, adView stays null and every call becomes a silent no-op.
 */
package com.eltatro.diandeows.adviews;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eltatro.diandeows.AdType;
import com.eltatro.diandeows.DiandeConfig;

public class DiandeAdView {
    private Context context;
    private AdType adType;
    private String placementId;
    private DiandeViewInterface adView;

    private int densityDpi;
    private float density;
    private int screenWidth;
    private int screenHeight;

    public DiandeAdView(Context context, String placementId, AdType adType) {

        // With a null context or type, every field stays null, so later calls do nothing rather
        // than throw.
        if (null == context || null == adType) return;

        this.context = context;
        this.placementId = placementId;
        this.adType = adType;

        // This is a static field, so each new view overwrites the package name shared through the
        // config.
        DiandeConfig.packageName = context.getPackageName();

        readScreenMetrics(this.context);

        switch (this.adType) {
            case INSERTSCREEN:
                // Only the insert-screen ad gets the density values; the full-screen ad gets just
                // the pixel size.
                adView = new InsertScreenAd(this.context,this.placementId,screenWidth,screenHeight,density,densityDpi);
                break;
            case FULLSCREEN:
                adView = new FullScreenAd(this.context,this.placementId,screenWidth,screenHeight);
                break;
            // Any other ad type leaves adView null.
            default:
                break;
        }
    }

    private void readScreenMetrics(Context context) {
        this.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        this.density = context.getResources().getDisplayMetrics().density;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns false when there is no context or no active network, so having no network counts the
     * same as an unavailable one.
     */
    private boolean isNetworkAvailable() {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    public void close(){
        if (null != adView && isNetworkAvailable())
            adView.close();
    }

    public void load(){
        if (null != adView && isNetworkAvailable())
            adView.load();
    }

    /**
     * Unlike the other calls, the callback is passed on without a network check.
     */
    public void setRequestCallBack(DiandeResultCallback requestCallBack) {
        if (null != adView)
            adView.setRequestCallBack(requestCallBack);
    }

    public void show()  {
        if (null != adView && isNetworkAvailable())
            adView.show();
    }
}
