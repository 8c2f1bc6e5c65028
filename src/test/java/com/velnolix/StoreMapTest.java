/*
 * Drives the store map screen, opened from the first store's detail. Location fixes go through the
 * shadow LocationManager with rising elapsed times. The map's markers, camera and polylines are
 * read through the GoogleMap from getMapAsync. directions() starts a local HttpServer, points
 * Config.DIRECTIONS_URL at it and serves the given routes in turn, and holding served lets a test
 * delay a reply. The private fields interstitialAd and adShowIsAllowed of MainActivity are read by
 * reflection. Tests cover recentring, drawing a route, replies without a route, navigation with
 * re-routes, and missing providers.
 */
package com.velnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.velnolix.app.MainActivity;
import com.velnolix.app.R;
import com.velnolix.config.Config;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class StoreMapTest extends AppTestBase {

	/**
	 * STORE is where the map's marker stands, and HERE is the origin that the fixes report.
	 */
	private static final LatLng STORE = new LatLng(-7.7929, 110.3658), HERE = new LatLng(-7.8030039, 110.3667632);
	private static final String GPS = LocationManager.GPS_PROVIDER, NET = LocationManager.NETWORK_PROVIDER;

	private Fragment mapScreen;
	private GoogleMap map;
	/**
	 * Counts the fixes sent, so that each one is timed 2 s after the previous.
	 */
	private int fixes;
	private HttpServer directions;
	/**
	 * Counts the replies sent; its monitor also serves as the lock that holds replies back.
	 */
	private final AtomicInteger served = new AtomicInteger();

	/** Points the app at a directions service of this test's that answers with these routes in turn. */
	private void directions(LatLng[]... routes) throws Exception {
		// One reply per route. An empty route becomes a ZERO_RESULTS reply; any other route
		// becomes a single leg with one step per segment.
		String[] replies = new String[routes.length];
		for (int i = 0; i < routes.length; i++) {
			JSONArray steps = new JSONArray();
			// Each step spans two consecutive points, so a route of 4 points gives 3 steps.
			for (int j = 1; j < routes[i].length; j++)
				steps.put(new JSONObject().put("polyline", new JSONObject().put("points", PolyUtil.encode(Arrays.asList(routes[i][j - 1], routes[i][j])))));
			// Distance and duration are the same placeholder, text - and value 0.
			JSONObject text = new JSONObject().put("text", "-").put("value", 0);
			JSONObject route = new JSONObject().put("overview_polyline", new JSONObject().put("points", PolyUtil.encode(Arrays.asList(routes[i]))))
					.put("legs", new JSONArray().put(new JSONObject().put("distance", text).put("duration", text).put("steps", steps)));
			replies[i] = routes[i].length == 0 ? "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}" : new JSONObject().put("routes", new JSONArray().put(route)).toString();
		}
		directions = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		directions.createContext("/", ex -> {
			// The empty block waits until no test is holding served.
			synchronized (served) {} // a test holds the reply back by holding this
			// Math.min repeats the last reply once all are used: with 3 routes, a fourth request
			// gets reply 2.
			byte[] body = replies[Math.min(served.get(), replies.length - 1)].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
			// The count rises only after the reply has been sent and closed.
			served.incrementAndGet();
		});
		directions.start();
		Config.DIRECTIONS_URL = "http://127.0.0.1:" + directions.getAddress().getPort() + "/";
	}

	@After
	public void stopDirections() {
		// Tests that never called directions() leave this field null.
		if (directions != null)
			directions.stop(0);
	}

	@Test
	public void mapOpensOnTheStoreWithTheFooterHidden() {
		openMap();
		assertEquals(1, map.getMarkers().size());
		assertEquals(STORE, map.getMarkers().get(0).getPosition());
		// The camera opens on the store at zoom 17, with no tilt or bearing.
		assertEquals(new CameraPosition(STORE, 17, 0, 0), map.getCameraPosition());
		assertEquals(View.GONE, find(R.id.footer_main_layout).getVisibility());
	}

	@Test
	public void myLocationNeedsAFixThenCentresOnIt() {
		openMap();
		// Without a fix, the button shows the no_current_location dialog.
		tap(R.id.my_location_button);
		assertNotNull(dialog("no_current_location"));
		confirm("no_current_location");
		fix(GPS, HERE);
		tap(R.id.my_location_button);
		// With a fix, the camera centres on it at zoom 13; a marker click moves it back to the
		// store.
		assertEquals(new CameraPosition(HERE, 13, 0, 0), map.getCameraPosition());
		map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(0));
		assertEquals(STORE, map.getCameraPosition().target);
	}

	@Test
	public void routeIsDrawnAndHoldsAdsBackUntilTheMapCloses() throws Exception {
		openMap();
		fix(GPS, HERE);
		route();
		assertEquals(activity.getResources().getColor(R.color.theme), map.getPolylines().get(0).getColor());
		// The distance and duration labels use the 1.1 km and 2 mins of the default directions
		// reply.
		assertEquals("Estimasi Jarak: 1.1 km", text(R.id.route_distance));
		assertEquals("Estimasi Waktu Tempuh: 2 mins", text(R.id.route_duration));
		assertEquals(View.GONE, view(R.id.route_button).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.start_navigation_button).getVisibility());
		// After 61 seconds with the map open, the interstitial still has not been shown; once the
		// map closes, showing ads is allowed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(0, ((InterstitialAd) field("interstitialAd")).getShowCount());
		mapScreen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		idle();
		assertNull(fragment("storeMapFragment"));
		assertTrue((Boolean) field("adShowIsAllowed"));
	}

	@Test
	public void leavingBeforeTheRouteArrivesKeepsTheAppRunningAndTheAds() throws Exception {
		directions(new LatLng[] {HERE, STORE});
		openMap();
		fix(GPS, HERE);
		synchronized (served) { // the reply comes once the map is closed
			// The route request is sent, the map is closed and the looper runs for a second, all
			// while served is held.
			tap(R.id.route_button);
			activity.onBackPressed();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		waitFor(() -> !map.getPolylines().isEmpty()); // the reply reaches the closed screen
		assertTrue((Boolean) field("adShowIsAllowed"));
	}

	@Test
	public void aReplyWithoutARouteLeavesTheRouteButtonToTryAgain() throws Exception {
		// The replies come in this order: no route, HERE to STORE, then no route for every later
		// request.
		directions(new LatLng[0], new LatLng[] {HERE, STORE}, new LatLng[0]);
		openMap();
		fix(GPS, HERE);
		tap(R.id.route_button);
		// adShowIsAllowed turning false marks that the first reply has been handled.
		waitFor(() -> !(Boolean) field("adShowIsAllowed")); // the reply is in
		assertEquals(View.GONE, view(R.id.start_navigation_button).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.route_button).getVisibility());
		assertTrue(view(R.id.route_button).isClickable());
		route();
		// the same reply to a re-route while navigating stops the navigation
		tap(R.id.start_navigation_button);
		// A fix 500 m south of HERE leaves the route and triggers a re-route, which gets the last,
		// empty reply.
		LatLng far = SphericalUtil.computeOffset(HERE, 500, 180);
		fix(GPS, far);
		waitFor(() -> view(R.id.route_button).getVisibility() == View.VISIBLE);
		// A further fix 10 m north checks that neither navigation button comes back.
		fix(GPS, SphericalUtil.computeOffset(far, 10, 0));
		assertEquals(View.GONE, view(R.id.stop_navigation_button).getVisibility());
		assertEquals(View.GONE, view(R.id.start_navigation_button).getVisibility());
	}

	@Test
	public void aRerouteWithFewerStepsThanTheCurrentOneKeepsNavigating() throws Exception {
		// b lies 80 m north of HERE, c 80 m east of b, d 80 m north of c, and far 500 m north of
		// d; the first route has 3 steps and the re-route has 1.
		LatLng b = SphericalUtil.computeOffset(HERE, 80, 0), c = SphericalUtil.computeOffset(b, 80, 90),
				d = SphericalUtil.computeOffset(c, 80, 0), far = SphericalUtil.computeOffset(d, 500, 0);
		directions(new LatLng[] {HERE, b, c, d}, new LatLng[] {far, STORE});
		openMap();
		fix(GPS, HERE);
		tap(R.id.route_button);
		waitFor(() -> !map.getPolylines().isEmpty());
		tap(R.id.start_navigation_button);
		fix(GPS, d); // off the first step: on to the second
		fix(GPS, d); // off the second: on to the third
		fix(GPS, far); // a jump: a new route, of one step
		// Waits until the new route starts within 2 m of far.
		waitFor(() -> SphericalUtil.computeDistanceBetween(map.getPolylines().get(0).getPoints().get(0), far) < 2);
		LatLng next = SphericalUtil.computeOffset(far, 10, 180);
		fix(GPS, next);
		assertEquals(next, map.getCameraPosition().target);
		// While navigating, the camera follows the fix and points toward the store.
		assertEquals(SphericalUtil.computeHeading(next, STORE), map.getCameraPosition().bearing, 0.01);
	}

	@Test
	public void routeFailsWithoutAFixOrAReply() {
		openMap();
		tap(R.id.route_button);
		confirm("no_current_location");
		assertTrue(map.getPolylines().isEmpty());
		// A path the stub server does not serve, so the route request fails.
		Config.DIRECTIONS_URL = server.url() + "/none";
		fix(GPS, HERE);
		tap(R.id.route_button);
		waitFor(() -> "Server connection failed!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(map.getPolylines().isEmpty());
		// After the failure, the route button stays visible and clickable.
		assertTrue(view(R.id.route_button).isClickable());
		assertEquals(View.VISIBLE, view(R.id.route_button).getVisibility());
	}

	@Test
	public void navigationNeedsGpsAndAFirstFix() {
		// GPS is off, but the network provider is on with HERE as its last known location, so a
		// route can be drawn while navigation asks for GPS.
		shadowOf(lm()).setProviderEnabled(GPS, false);
		shadowOf(lm()).setProviderEnabled(NET, true);
		Location last = new Location(NET);
		last.setLatitude(HERE.latitude);
		last.setLongitude(HERE.longitude);
		shadowOf(lm()).setLastKnownLocation(NET, last);
		openMap();
		route();
		tap(R.id.start_navigation_button);
		confirm("activate_gps");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		shadowOf(lm()).setProviderEnabled(GPS, true);
		tap(R.id.start_navigation_button);
		// With GPS on but no fix yet, a progress dialog waits and the stop button stays hidden.
		assertNotNull(dialog("location_update_progress"));
		assertEquals(View.GONE, view(R.id.stop_navigation_button).getVisibility());
	}

	@Test
	public void navigationFollowsFixesReroutesOnJumpsAndStops() {
		openMap();
		fix(GPS, HERE);
		route();
		tap(R.id.start_navigation_button);
		assertEquals(View.GONE, view(R.id.start_navigation_button).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.stop_navigation_button).getVisibility());
		// A point a tenth of the way toward the store keeps the route and gives a navigation
		// camera at zoom 18 and tilt 60.
		LatLng near = SphericalUtil.interpolate(HERE, STORE, 0.1);
		fix(GPS, near);
		CameraPosition cam = map.getCameraPosition();
		assertEquals(near, cam.target);
		assertEquals(18, cam.zoom, 0);
		assertEquals(60, cam.tilt, 0);
		assertEquals(SphericalUtil.computeHeading(near, STORE), cam.bearing, 0.01);
		// About 0.005 degrees, some 550 m, south of HERE: off the route, so a new one is fetched.
		LatLng far = new LatLng(-7.8080, 110.3667);
		fix(GPS, far);
		waitFor(() -> SphericalUtil.computeDistanceBetween(map.getPolylines().get(0).getPoints().get(0), far) < 2);
		assertEquals(1, map.getPolylines().size());
		assertEquals(View.GONE, view(R.id.start_navigation_button).getVisibility());
		tap(R.id.stop_navigation_button);
		// Stopping resets the camera to the last fix at zoom 14, flat and facing north.
		assertEquals(new CameraPosition(far, 14, 0, 0), map.getCameraPosition());
		assertEquals(View.VISIBLE, view(R.id.start_navigation_button).getVisibility());
		assertEquals(View.GONE, view(R.id.stop_navigation_button).getVisibility());
	}

	@Test
	public void noLocationProviderAsksForTheSettings() {
		shadowOf(lm()).setProviderEnabled(GPS, false);
		shadowOf(lm()).setProviderEnabled(NET, false);
		openMap();
		confirm("no_location_service");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		tap(R.id.my_location_button);
		// With no provider on, the button repeats the no_location_service dialog instead of asking
		// for a fix.
		assertNull(dialog("no_current_location"));
		assertNotNull(dialog("no_location_service"));
	}

	private void openMap() {
		launch();
		tapRow(frontpage(), 0);
		find(R.id.map_button).performClick();
		idle();
		confirm("map");
		mapScreen = fragment("storeMapFragment");
		((SupportMapFragment) mapScreen.getChildFragmentManager().findFragmentById(R.id.store_map_frame)).getMapAsync(m -> map = m);
		idle();
	}

	private void route() {
		tap(R.id.route_button);
		waitFor(() -> !map.getPolylines().isEmpty());
		// The first point is rounded because polyline decoding loses precision; STORE already has
		// only four decimals.
		assertEquals(round(HERE), round(map.getPolylines().get(0).getPoints().get(0)));
		assertEquals(STORE, round(map.getPolylines().get(0).getPoints().get(1)));
	}

	private static LatLng round(LatLng p) {
		// Rounds each coordinate to 1e-4 degrees, about 11 m; for example, -7.8030039 becomes
		// -7.803.
		return new LatLng(Math.round(p.latitude * 1e4) / 1e4, Math.round(p.longitude * 1e4) / 1e4);
	}

	private void fix(String provider, LatLng p) {
		Location l = new Location(provider);
		l.setLatitude(p.latitude);
		l.setLongitude(p.longitude);
		l.setTime(System.currentTimeMillis());
		// The first fix is timed at 2 s, the next at 4 s, and so on.
		l.setElapsedRealtimeNanos(++fixes * 2000000000L);
		shadowOf(lm()).simulateLocation(l);
		idle();
	}

	private static LocationManager lm() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private View view(int id) {
		return mapScreen.getView().findViewById(id);
	}

	private void tap(int id) {
		view(id).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private Object field(String name) {
		try {
			Field f = MainActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(activity);
		} catch (ReflectiveOperationException e) {
			// A reflection failure becomes an AssertionError, so callers need no checked
			// exceptions.
			throw new AssertionError(e);
		}
	}
}
