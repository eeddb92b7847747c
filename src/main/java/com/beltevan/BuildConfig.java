package com.beltevan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
