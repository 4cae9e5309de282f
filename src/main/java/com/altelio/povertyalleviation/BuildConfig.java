package com.altelio.povertyalleviation;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.altelio.povertyalleviation";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "jkhd_hzydd_product";
    public static final int VERSION_CODE = 21;
    public static final String VERSION_NAME = "1.0.21";
    public static final String BASEURL = "https://service.example/";
    public static final String YWBASEURL = "https://service.example/?ty=1#/homejkhd";
    public static final String failingUrl = "service.example";
    public static final String pingtai_homerouter = "homejkhd";
}
