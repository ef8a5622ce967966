package com.sellato.recite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
