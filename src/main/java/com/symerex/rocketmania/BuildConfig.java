package com.symerex.rocketmania;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
