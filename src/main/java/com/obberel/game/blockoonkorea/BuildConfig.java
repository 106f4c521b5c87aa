package com.obberel.game.blockoonkorea;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
