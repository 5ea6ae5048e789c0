package com.valsaro.api;

/**
 * Play statistics passed on by ValsaRoPlayer: a view, a real view after loading, heart beats and the end.
 */
public interface SohuPlayerStatCallback {

    void onVV(SohuPlayerItemBuilder item);

    void onRealVV(SohuPlayerItemBuilder item, int loadingTime);

    void onHeartBeat(SohuPlayerItemBuilder item, int currentTime);

    void onEnd(SohuPlayerItemBuilder item, int timePlayed, boolean normalEnd);
}
