package com.ixlerix.duty_note_e;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
