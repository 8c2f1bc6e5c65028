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

    /** The hit's map; each builder sets its own keys through set. */
    protected static class HitBuilder<T extends HitBuilder<T>> {
        /**
         * Plain key names, unlike Play services, whose hits use parameter keys such as &ec.
         */
        private final Map<String, String> hit = new HashMap<>();

        HitBuilder(String hitType) {
            hit.put("hitType", hitType);
        }

        @SuppressWarnings("unchecked")
        T set(String key, String value) {
            hit.put(key, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("category", category);
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setLabel(String label) {
            return set("label", label);
        }
    }

    public static class SocialBuilder extends HitBuilder<SocialBuilder> {
        public SocialBuilder() {
            super("social");
        }

        public SocialBuilder setAction(String action) {
            return set("action", action);
        }

        public SocialBuilder setNetwork(String network) {
            return set("network", network);
        }
    }
}
