package com.alnolor.lucky_blocks_mod;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String BUILD_TYPE = "release";
    public static final String APPLICATION_ID = "com.example.lucky_blocks_mod";
    public static final int VERSION_CODE = 190;
    public static final String VERSION_NAME = "V.1.90";
}
