package com.galraro.dse;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
