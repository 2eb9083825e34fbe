package com.melvetra.itv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
