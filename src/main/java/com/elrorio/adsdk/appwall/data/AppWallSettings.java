package com.elrorio.adsdk.appwall.data;

/**
 * Entry point to the app wall state.
 */
public class AppWallSettings {

    private static AppWallSettings instance = null;

    private AppWallSettings() {
    }

    /** Returns the single settings instance. */
    public static synchronized AppWallSettings getInstance() {
        if (instance == null) {
            instance = new AppWallSettings();
        }
        return instance;
    }

    /** Returns the app wall storage. */
    public AppWallStorage getStorage() {
        // Holds no state of its own; the storage is AppWallStorage's own single instance.
        return AppWallStorage.getInstance();
    }
}
