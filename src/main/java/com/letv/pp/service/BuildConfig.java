package com.letv.pp.service;

public final class BuildConfig {
}
