package com.velnolix.config;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * App settings: where the REST server and the directions service are. Runs and tests point them
 * at their own server before the app starts.
 */
public class Config {

	// REST server origin; relative API urls and photo paths are appended to it
	public static String SERVER_URL = "http://203.0.113.26:8090";

	// directions service used for routes on the map
	public static String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";

	/**
	 * Analytics tracker for one tracking id.
	 */
	public static class MyTracker {

		private Tracker tracker;

		/**
		 * Builds the tracker once for this id; getTracker then returns that same instance every
		 * time.
		 */
		public MyTracker(Context context, String trackingId) {
			tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
		}

		public Tracker getTracker() {
			return tracker;
		}
	}
}
