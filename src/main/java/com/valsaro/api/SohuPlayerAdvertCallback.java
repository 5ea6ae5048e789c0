package com.valsaro.api;

/**
 * The app's hook into the adverts played before a video; ValsaRoPlayer clears it on release.
 */
public interface SohuPlayerAdvertCallback {
}
