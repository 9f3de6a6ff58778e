package com.talsalix.musicalice;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
