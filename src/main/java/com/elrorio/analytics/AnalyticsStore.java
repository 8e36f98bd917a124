package com.elrorio.analytics;

import java.util.Map;

/**
 * Keeps analytics hits until they are sent.
 */
public interface AnalyticsStore {

    /** Stores one hit, given as its request parameters. */
    void putHit(Map<String, String> params);
}
