package com.jalvebex.video;

public final class BuildConfig {
}
