package com.ry95888.shop;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
