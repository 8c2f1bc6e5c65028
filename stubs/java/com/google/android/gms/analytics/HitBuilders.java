// Stand-in for the Play services class of this name, for running the app under Robolectric.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Hits are plain maps. Keys: "hitType" ("event" or "social"), "category", "action", "label",
 * "network"; only the keys that were set are present besides "hitType".
 */
public final class HitBuilders {
    private HitBuilders() {}

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class SocialBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public SocialBuilder() {
            hit.put("hitType", "social");
        }

        public SocialBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public SocialBuilder setNetwork(String network) {
            hit.put("network", network);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
