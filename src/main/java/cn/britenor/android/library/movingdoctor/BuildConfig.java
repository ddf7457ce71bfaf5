package cn.britenor.android.library.movingdoctor;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
