package com.letv.sdk.kaixun.video;

public final class BuildConfig {
}
