// Stand-in for the Play services class of this name, for running the app under Robolectric.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps every hit sent, in order. Obtain one with GoogleAnalytics.getInstance(c).newTracker(id). */
public class Tracker {
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    public void send(Map<String, String> hit) {
        // Stored copy only; nothing is sent.
        sentHits.add(new HashMap<>(hit));
    }

    public List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(sentHits);
    }
}
