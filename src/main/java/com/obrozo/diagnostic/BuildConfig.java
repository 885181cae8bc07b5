package com.obrozo.diagnostic;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
