package com.selnefen.lvbb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
