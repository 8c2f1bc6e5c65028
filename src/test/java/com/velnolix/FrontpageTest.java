/*
 * Checks the front page and the store cache: seven stores and their photos are saved, five rows
 * are shown with stars and images, and the stores survive an activity closed before the reply. It
 * also covers refreshes filtered by a location fix, reports of empty replies and refused
 * connections, the side menu's categories and back navigation. Rows are built straight from the
 * adapter, and text and drawables are read from them. waitFor bridges the asynchronous server
 * replies.
 */
package com.velnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velnolix.app.MainActivity;
import com.velnolix.app.R;
import com.velnolix.db.DbHelper;
import com.velnolix.db.Queries;
import com.velnolix.fragments.AboutUsFragment;
import com.velnolix.fragments.DetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class FrontpageTest extends AppTestBase {

	private View row(ListFragment list, int pos) {
		// Builds the row for the position from the adapter with no recycled view, so every call
		// inflates a fresh row.
		return list.getListAdapter().getView(pos, null, list.getListView());
	}

	private String name(ListFragment list, int pos) {
		return ((TextView) row(list, pos).findViewById(R.id.store_name)).getText().toString();
	}

	private static int res(View row, int id) {
		// Returns the resource id the ImageView's drawable was created from, through its
		// Robolectric shadow.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void refresh() {
		// Calls the fragment's options handler with the refresh item, as a toolbar tap would.
		frontpage().onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
	}

	private static ShadowLocationManager locations() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** A network fix on the reference point's meridian; fixes must lie one request interval apart. */
	private void fix(double lat, long nanos) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(110.3667632);
		// The caller's nanos set the fix time; the two calls in this class use 1 and
		// 300_000_000_001, which are 300 seconds apart.
		l.setElapsedRealtimeNanos(nanos);
		locations().simulateLocation(l);
		idle();
	}

	private static void waitToast(String text) {
		// Polls until the latest toast shows exactly this text.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void frontPageSavesAllStoresAndShowsFiveRows() {
		launch();
		Queries q = new Queries(new DbHelper(activity));
		// Stores and photos arrive asynchronously, so both counts are awaited before reading them.
		waitFor(() -> q.getStores().size() == 7 && q.getPhoto("store-01").size() == 2);
		assertEquals("Kopi Klotok Mbah Darmo", q.getStores().get(6).getName());
		assertEquals("/uploads/photo2.png", q.getPhoto("store-01").get(1).getPhoto());
		assertTrue(q.getPhoto("store-03").isEmpty());

		ListFragment list = frontpage();
		// Seven stores are cached, but the front page shows only five rows.
		assertEquals(5, list.getListAdapter().getCount());
		View first = row(list, 0);
		assertEquals("Warung Sate Pak Min", ((TextView) first.findViewById(R.id.store_name)).getText().toString());
		assertEquals("Jl. Malioboro 12, Yogyakarta", ((TextView) first.findViewById(R.id.store_address)).getText().toString());
		// The first row shows its third star filled and its fourth empty.
		assertEquals(R.drawable.star, res(first, R.id.star_3));
		assertEquals(R.drawable.star_none, res(first, R.id.star_4));
		// the uri the row's image is (being) loaded from, whether or not it is cached
		String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) first.findViewById(R.id.store_image));
		// Passing the uri as the message shows the actual value if the prefix check fails.
		assertTrue(loading, loading.startsWith(server.url() + "/uploads/photo1.png"));
		// Row 2 shows the no_photo placeholder as its image.
		assertEquals(R.drawable.no_photo, res(row(list, 2), R.id.store_image));
	}

	@Test
	public void storesAreSavedWhenTheAppClosesBeforeTheyArrive() {
		synchronized (server.stores) { // the server answers once the app is gone
			// The activity is set up, paused, stopped and destroyed while this block holds the
			// lock.
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
		// The database is opened on the application context, because the activity is already
		// destroyed.
		Queries q = new Queries(new DbHelper(RuntimeEnvironment.getApplication()));
		waitFor(() -> q.getStores().size() == 7 && q.getPhoto("store-01").size() == 2);
	}

	@Test
	public void onlyAFixWithin60kmIsSentAndOrdersTheStoresByDistance() {
		// The network provider is enabled before launch, so fixes from it can reach the app.
		locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		launch();
		fix(-7.22, 1); // about 65 km north of the reference point
		server.stores.remove(1);
		refresh();
		waitFor(() -> !name(frontpage(), 1).equals("Gudeg Bu Sri")); // the reply is in
		// The 65 km fix is not sent, so the stores keep their data-file order.
		assertEquals("Warung Sate Pak Min", name(frontpage(), 0)); // data-file order

		fix(-7.31, 300_000_000_001L); // about 55 km, nearest to store-07
		refresh();
		waitFor(() -> name(frontpage(), 0).equals("Kopi Klotok Mbah Darmo"));
	}

	@Test
	public void refreshFetchesAgainAndReportsEmptyRepliesAndFailures() {
		launch();
		// Dropping the first store makes Gudeg Bu Sri, formerly second, the first row after the
		// refresh.
		server.stores.remove(0);
		refresh();
		waitFor(() -> name(frontpage(), 0).equals("Gudeg Bu Sri"));

		// An empty reply gives a toast and leaves the previous five rows in place.
		server.clearStores();
		refresh();
		waitToast(activity.getString(R.string.empty_server_response));
		assertEquals(5, frontpage().getListAdapter().getCount());
		assertEquals("Gudeg Bu Sri", name(frontpage(), 0));

		// With the server stopped, the toast names the server url and the list stays as it was.
		server.stop();
		refresh();
		waitToast("Connection to " + server.url() + " refused");
		assertEquals("Gudeg Bu Sri", name(frontpage(), 0));
	}

	@Test
	public void sideMenuListsCategoriesAndOpensTheirStores() {
		launch();
		ListFragment menu = fragment("menuFragment");
		// The categories load asynchronously; four are expected, from Kuliner at index 0 to
		// Penginapan at index 3.
		waitFor(() -> menu.getListAdapter().getCount() == 4);
		assertEquals("Kuliner", menu.getListAdapter().getItem(0));
		assertEquals("Penginapan", menu.getListAdapter().getItem(3));

		// The home item opens the sliding menu.
		frontpage().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		// Picking category 2 closes the menu, titles the screen Kedai Kopi and lists its two
		// stores.
		tapRow(menu, 2);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		ListFragment kopi = content();
		waitFor(() -> kopi.getListAdapter().getCount() == 2);
		assertEquals("Kedai Kopi", activity.getTitle());
		assertEquals("Kedai Kopi Tugu", name(kopi, 0));
		assertEquals("Kopi Klotok Mbah Darmo", name(kopi, 1));

		// An empty category still sets the title, but it shows a toast instead of rows.
		tapRow(menu, 3);
		waitToast(activity.getString(R.string.category_empty));
		assertEquals("Penginapan", activity.getTitle());

		find(R.id.about_us).performClick();
		assertTrue(content() instanceof AboutUsFragment);
	}

	@Test
	public void backGoesBackOneScreenThenLeavesTheApp() {
		launch();
		ListFragment home = frontpage();
		tapRow(home, 1);
		assertTrue(content() instanceof DetailFragment);
		// The first back press returns to the same front page instance; the second finishes the
		// activity.
		activity.onBackPressed();
		assertSame(home, content());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
