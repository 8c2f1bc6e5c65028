/*
 * Checks behaviour that runs behind the screens. It covers which location provider and interval
 * each screen requests, and that a fix reaches the shown fragment before the activity stores it.
 * It also covers the timing and limit of interstitial ads and the analytics hits sent to two
 * trackers. Minutes and hours pass by idling the main looper for a duration, not by waiting.
 */
package com.velnolix;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.location.LocationListener;
import com.velnolix.app.MainActivity;
import com.velnolix.app.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

public class BackgroundTest extends AppTestBase {

	/**
	 * Once registered as the current fragment, it records the fix it receives and what the
	 * activity held at that moment, which shows the order of delivery.
	 */
	public static class Probe extends Fragment implements LocationListener {
		Location got, activityHad;

		@Override
		public void onLocationChanged(Location location) {
			got = location;
			activityHad = ((MainActivity) getActivity()).getMyLocation();
		}
	}

	/**
	 * Both providers are enabled, so the assertions test each screen's choice between them rather
	 * than which one is available.
	 */
	private static ShadowLocationManager locations() {
		ShadowLocationManager lm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
		lm.setProviderEnabled(GPS_PROVIDER, true);
		lm.setProviderEnabled(NETWORK_PROVIDER, true);
		return lm;
	}

	/**
	 * Looks only at the first request listed for the provider, and asserts the other provider has
	 * none. A screen that switches providers must therefore also drop its earlier request.
	 */
	private static void assertRequest(ShadowLocationManager lm, String provider, long interval) {
		assertEquals(interval, lm.getLocationRequests(provider).get(0).getIntervalMillis());
		assertTrue(lm.getLocationRequests(provider == GPS_PROVIDER ? NETWORK_PROVIDER : GPS_PROVIDER).isEmpty());
	}

	/**
	 * The elapsed-realtime stamp is set to now so the fix is current. Idling then delivers it to
	 * the listeners on the main thread.
	 */
	private static Location fix(ShadowLocationManager lm) {
		Location l = new Location(GPS_PROVIDER);
		l.setLatitude(-7.8030039);
		l.setLongitude(110.3667632);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		lm.simulateLocation(l);
		idle();
		return l;
	}

	private static void idleFor(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	private void back() {
		activity.onBackPressed();
		idle();
	}

	/**
	 * Opens the map from a detail screen; the button first shows a confirmation dialog tagged map.
	 */
	private void openMap() {
		find(R.id.map_button).performClick();
		idle();
		confirm("map");
	}

	/**
	 * Reads the activity's private interstitial field by reflection, so the test can see its show
	 * count.
	 */
	private InterstitialAd ad() throws Exception {
		Field f = MainActivity.class.getDeclaredField("interstitialAd");
		f.setAccessible(true);
		return (InterstitialAd) f.get(activity);
	}

	/**
	 * Advances one second at a time and returns the seconds that passed before the show count
	 * rose. It returns -1 if the count does not rise within 2000 seconds; for example, a show
	 * after one minute returns 60.
	 */
	private static int secondsToNextShow(InterstitialAd ad) {
		int shown = ad.getShowCount();
		for (int s = 1; s <= 2000; s++) {
			idleFor(Duration.ofSeconds(1));
			if (ad.getShowCount() > shown) {
				return s;
			}
		}
		return -1;
	}

	@Test
	public void eachScreenAsksForItsLocationUpdatesAndFixesReachItFirst() {
		ShadowLocationManager lm = locations();
		launch();
		// the front page asked before the client connected; the request went out on connect
		assertRequest(lm, NETWORK_PROVIDER, 300000);
		// Each step asserts the request of the screen now shown. Discover and a store's detail use
		// GPS, and the comments use the network provider, all every 300000 ms (five minutes).
		find(R.id.discover).performClick();
		idle();
		assertRequest(lm, GPS_PROVIDER, 300000);
		back();
		tapRow(frontpage(), 0);
		assertRequest(lm, GPS_PROVIDER, 300000);
		find(R.id.comment).performClick();
		idle();
		assertRequest(lm, NETWORK_PROVIDER, 300000);
		back();
		// The map asks for GPS every 1000 ms, that is, every second.
		openMap();
		assertRequest(lm, GPS_PROVIDER, 1000);
		// the about page asks for nothing; after the app is left and opened again the updates still come
		find(R.id.about_us).performClick();
		idle();
		controller.pause().stop().restart().resume();
		idle();
		assertRequest(lm, GPS_PROVIDER, 1000);

		// The probe becomes the current fragment. The fix must reach it while the activity's
		// location is still null, and afterwards the activity holds the very same Location object.
		Probe probe = new Probe();
		activity.getSupportFragmentManager().beginTransaction().add(probe, "probe").commit();
		idle();
		activity.onFragmentChange(probe);
		Location l = fix(lm);
		assertEquals(l.getLatitude(), probe.got.getLatitude(), 0);
		assertNull(probe.activityHad);
		assertSame(probe.got, activity.getMyLocation());
	}

	@Test
	public void adsShowAMinuteAfterLoadingThenLaterAtMostThreeTimes() throws Exception {
		launch();
		InterstitialAd ad = ad();
		// The first ad shows 60 s after loading, and the second 60, 360 or 660 s after that. The
		// third gap may equal the second or exceed it by 300 or 600 s. Three hours later the count
		// is still 3, so shows stop at three.
		assertEquals(60, secondsToNextShow(ad));
		int second = secondsToNextShow(ad);
		assertTrue("" + second, second == 60 || second == 360 || second == 660);
		int grown = secondsToNextShow(ad) - second;
		assertTrue("" + grown, grown == 0 || grown == 300 || grown == 600);
		idleFor(Duration.ofHours(3));
		assertEquals(3, ad.getShowCount());
	}

	@Test
	public void noAdShowsWhileStoppedOrWhileARouteIsShown() throws Exception {
		ShadowLocationManager lm = locations();
		launch();
		InterstitialAd ad = ad();
		// While the activity is stopped for 15 minutes nothing shows. After resuming, the minute
		// is counted again from the newly loaded ad.
		controller.pause().stop();
		idleFor(Duration.ofMinutes(15));
		assertEquals(0, ad.getShowCount());
		controller.restart().resume();
		idle(); // the new ad has loaded before the minute is counted
		assertEquals(60, secondsToNextShow(ad));

		tapRow(frontpage(), 0);
		// A fix lets a route be drawn, and the visible start-navigation button marks the route as
		// shown. Three hours then pass and the count stays at the one earlier show.
		openMap();
		fix(lm);
		find(R.id.route_button).performClick();
		waitFor(() -> find(R.id.start_navigation_button).getVisibility() == View.VISIBLE);
		idleFor(Duration.ofHours(3));
		assertEquals(1, ad.getShowCount());
	}

	@Test
	public void choosingAStoreAndChangingFavoritesReachBothTrackers() {
		launch();
		tapRow(frontpage(), 0);
		find(R.id.add_favorite).performClick();
		idle();
		confirm("add_favorite");
		find(R.id.remove_favorite).performClick();
		idle();
		confirm("remove_favorite");
		// Both trackers must receive the same three hits in order: choosing the store, adding it
		// to favorites and removing it.
		for (String id : new String[] {"UA-00000000-1", "UA-00000000-2"}) {
			List<Map<String, String>> hits = GoogleAnalytics.getInstance(activity).newTracker(id).getSentHits();
			assertEquals(3, hits.size());
			assertEquals("Store Item", hits.get(0).get("category"));
			assertEquals("Warung Sate Pak Min", hits.get(0).get("label"));
			assertEquals("user add Warung Sate Pak Min to their favorite list", hits.get(1).get("label"));
			assertEquals("user remove Warung Sate Pak Min from their favorite list", hits.get(2).get("label"));
		}
	}
}
