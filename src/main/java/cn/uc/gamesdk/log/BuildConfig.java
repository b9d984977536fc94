package cn.uc.gamesdk.log;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "cn.uc.gamesdk.log";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 205005857;
    public static final String VERSION_NAME = "7.1.8.4";
    public static final boolean EXTRA_FLAG = false;
}
