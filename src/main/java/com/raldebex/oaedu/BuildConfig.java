package com.raldebex.oaedu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
