package com.elrorio.adsdk.appwall.data;

/**
 * Receives the result of an app wall fetch.
 */
public interface AppWallCallback {

    /** Called with the fetched data; an empty string when the fetch failed. */
    void onDataReceived(String... data);
}
