/*
 * Stand-in for HitBuilders of the Google Analytics SDK, so the app builds and runs without it.
 * It does no network work; it only builds a map describing a hit.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builders for the hits a {@link Tracker} sends. */
public final class HitBuilders {

    private HitBuilders() {
    }

    /** Builds a screen-view hit. */
    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }
}
