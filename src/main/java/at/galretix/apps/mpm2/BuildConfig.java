package at.galretix.apps.mpm2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
