package com.valralin.android.client.my;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
