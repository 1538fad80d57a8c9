package com.ixretec.company;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
