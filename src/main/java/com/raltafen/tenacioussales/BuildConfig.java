package com.raltafen.tenacioussales;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
