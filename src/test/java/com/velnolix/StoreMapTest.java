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
import com.google.maps.android.SphericalUtil;
import com.velnolix.app.MainActivity;
import com.velnolix.app.R;
import com.velnolix.config.Config;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class StoreMapTest extends AppTestBase {

	private static final LatLng STORE = new LatLng(-7.7929, 110.3658), HERE = new LatLng(-7.8030039, 110.3667632);
	private static final String GPS = LocationManager.GPS_PROVIDER, NET = LocationManager.NETWORK_PROVIDER;

	private Fragment mapScreen;
	private GoogleMap map;
	private int fixes;

	@Test
	public void mapOpensOnTheStoreWithTheFooterHidden() {
		openMap();
		assertEquals(1, map.getMarkers().size());
		assertEquals(STORE, map.getMarkers().get(0).getPosition());
		assertEquals(new CameraPosition(STORE, 17, 0, 0), map.getCameraPosition());
		assertEquals(View.GONE, find(R.id.footer_main_layout).getVisibility());
	}

	@Test
	public void myLocationNeedsAFixThenCentresOnIt() {
		openMap();
		tap(R.id.my_location_button);
		assertNotNull(dialog("no_current_location"));
		confirm("no_current_location");
		fix(GPS, HERE);
		tap(R.id.my_location_button);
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
		assertEquals("Estimasi Jarak: 1.1 km", text(R.id.route_distance));
		assertEquals("Estimasi Waktu Tempuh: 2 mins", text(R.id.route_duration));
		assertEquals(View.GONE, view(R.id.route_button).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.start_navigation_button).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(0, ((InterstitialAd) field("interstitialAd")).getShowCount());
		mapScreen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		idle();
		assertNull(fragment("storeMapFragment"));
		assertTrue((Boolean) field("adShowIsAllowed"));
	}

	@Test
	public void routeFailsWithoutAFixOrAReply() {
		openMap();
		tap(R.id.route_button);
		confirm("no_current_location");
		assertTrue(map.getPolylines().isEmpty());
		Config.DIRECTIONS_URL = server.url() + "/none";
		fix(GPS, HERE);
		tap(R.id.route_button);
		waitFor(() -> "Server connection failed!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(map.getPolylines().isEmpty());
		assertTrue(view(R.id.route_button).isClickable());
		assertEquals(View.VISIBLE, view(R.id.route_button).getVisibility());
	}

	@Test
	public void navigationNeedsGpsAndAFirstFix() {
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
		LatLng near = SphericalUtil.interpolate(HERE, STORE, 0.1);
		fix(GPS, near);
		CameraPosition cam = map.getCameraPosition();
		assertEquals(near, cam.target);
		assertEquals(18, cam.zoom, 0);
		assertEquals(60, cam.tilt, 0);
		assertEquals(SphericalUtil.computeHeading(near, STORE), cam.bearing, 0.01);
		LatLng far = new LatLng(-7.8080, 110.3667);
		fix(GPS, far);
		waitFor(() -> SphericalUtil.computeDistanceBetween(map.getPolylines().get(0).getPoints().get(0), far) < 2);
		assertEquals(1, map.getPolylines().size());
		assertEquals(View.GONE, view(R.id.start_navigation_button).getVisibility());
		tap(R.id.stop_navigation_button);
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
		assertEquals(round(HERE), round(map.getPolylines().get(0).getPoints().get(0)));
		assertEquals(STORE, round(map.getPolylines().get(0).getPoints().get(1)));
	}

	private static LatLng round(LatLng p) {
		return new LatLng(Math.round(p.latitude * 1e4) / 1e4, Math.round(p.longitude * 1e4) / 1e4);
	}

	private void fix(String provider, LatLng p) {
		Location l = new Location(provider);
		l.setLatitude(p.latitude);
		l.setLongitude(p.longitude);
		l.setTime(System.currentTimeMillis());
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

	private Object field(String name) throws Exception {
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(activity);
	}
}
