package com.gardavo.Kingdoms;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
