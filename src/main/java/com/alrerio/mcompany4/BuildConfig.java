package com.alrerio.mcompany4;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
