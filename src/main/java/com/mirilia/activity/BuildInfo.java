package com.mirilia.activity;

/**
 * The build info for the application.
 */
public final class BuildInfo {

    /**
     * The application id of the build.
     */
    public static final String PACKAGE_NAME = "com.passlite.activity";
    /**
     * Written as 0 != 0 so the value stays a compile-time constant false, which lets the compiler
     * drop code guarded by it.
     */
    public static final boolean DEBUG = 0 != 0;
    /**
     * The build type of the build.
     */
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "flavors_release";
    public static final int VERSION_CODE = 333;

    /**
     * The version name of the build.
     */
    public static final String VERSION_NAME = "3.3.3";
    public static final boolean ENABLE_LOG = 0 != 0;
    public static final boolean ENABLE_DEBUG_SERVER = 0 != 0;

    /**
     * Both branches give the same host, so ENABLE_DEBUG_SERVER does not change this value.
     */
    public static final String SERVER_HOST = ENABLE_DEBUG_SERVER ? "app.service.example" : "app.service.example";
}
