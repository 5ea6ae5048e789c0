package com.valsaro.api;

/**
 * Kinds of playback error the monitor is told of.
 */
public enum SohuPlayerError {
    UNKNOWN, INTERNAL, NETWORK, FILESYSTEM
}
