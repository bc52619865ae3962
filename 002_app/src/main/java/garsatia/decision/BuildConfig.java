package garsatia.decision;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GIT_COMMIT_HASH = "ddb2e0e";
    public static final String LIBRARY_PACKAGE_NAME = "garsatia.decision";
    public static final String SDK_VERSION = "1.3.50";
    public static final String SDK_VERSION_CODE = "10030050";
}
