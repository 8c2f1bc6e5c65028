/*
 * Drives the footer bar of the running app through Robolectric. Each test launches the activity,
 * usually opens a store from the front page, and taps footer buttons. It then checks three things:
 * the local database through a fresh Queries, the latest toast, and which footer entries are
 * visible. assertFooter checks all seven entry layouts together, so an entry missing from its
 * arguments must be GONE. The rating test also covers logging in first, recreating the activity
 * while the rate dialog is open, and refusing a second rating.
 */
package com.velnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velnolix.app.R;
import com.velnolix.db.DbHelper;
import com.velnolix.db.Queries;
import com.velnolix.dialog.RateDialog;
import com.velnolix.models.StoreModel;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class FooterTest extends AppTestBase {

	/**
	 * Builds a new Queries over a new DbHelper on each call, so every assertion reads what is
	 * stored at that moment.
	 */
	private Queries q() {
		return new Queries(new DbHelper(activity));
	}

	private void tapFooter(int id) {
		// Looks the button up inside the fragment tagged footerFragment and clicks it. idle() then
		// lets queued main-looper work run before the caller asserts.
		fragment("footerFragment").getView().findViewById(id).performClick();
		idle();
	}

	private void assertFooter(int... shown) {
		// The seven entry layouts of the footer. For example, assertFooter(home, discover,
		// favorite) also requires the add, remove, comment and rate layouts to be GONE.
		int[] all = {R.id.footer_home_layout, R.id.footer_discover_layout, R.id.footer_favorite_layout,
				R.id.footer_add_favorite_layout, R.id.footer_remove_favorite_layout, R.id.footer_comment_layout,
				R.id.footer_rate_layout};
		View footer = fragment("footerFragment").getView();
		for (int id : all) {
			// A linear search over the varargs, so repeating an id in shown changes nothing.
			boolean want = Arrays.stream(shown).anyMatch(s -> s == id);
			assertEquals(want ? View.VISIBLE : View.GONE, footer.findViewById(id).getVisibility());
		}
	}

	private StoreModel firstStore() {
		// The test relies on item 0 of the front page adapter being store-01.
		return (StoreModel) frontpage().getListAdapter().getItem(0);
	}

	@Test
	public void addingAFavoriteSavesItOnceAndSwapsTheEntry() {
		launch();
		tapRow(frontpage(), 0);
		tapFooter(R.id.add_favorite);
		confirm("add_favorite");
		// The favorite is read back by the first store's id and must carry its name.
		assertEquals("Warung Sate Pak Min", q().getFavorite("store-01").getName());
		assertEquals(activity.getString(R.string.add_to_favorite_success), ShadowToast.getTextOfLatestToast());
		// Once the store is a favorite, the add entry gives way to the remove entry.
		assertFooter(R.id.footer_remove_favorite_layout, R.id.footer_comment_layout, R.id.footer_rate_layout);

		// performClick still fires the listener of the add button although its layout is now GONE,
		// so this is a duplicate insert. It must give an error toast and leave a single favorite.
		tapFooter(R.id.add_favorite);
		confirm("add_favorite");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
		assertEquals(1, q().getFavorites().size());
		assertFooter(R.id.footer_remove_favorite_layout, R.id.footer_comment_layout, R.id.footer_rate_layout);
	}

	@Test
	public void removingAFavoriteDeletesItAndSwapsTheEntryBack() {
		launch();
		// The favorite is stored before the row is opened, so the detail footer starts with the
		// remove entry.
		q().insertFavorite(firstStore());
		tapRow(frontpage(), 0);
		assertFooter(R.id.footer_remove_favorite_layout, R.id.footer_comment_layout, R.id.footer_rate_layout);
		tapFooter(R.id.remove_favorite);
		confirm("remove_favorite");
		// After deletion, getFavorite returns a model whose id is null rather than a null model.
		assertNull(q().getFavorite("store-01").getId());
		assertEquals(activity.getString(R.string.remove_from_favorite_success), ShadowToast.getTextOfLatestToast());
		assertFooter(R.id.footer_add_favorite_layout, R.id.footer_comment_layout, R.id.footer_rate_layout);
	}

	@Test
	public void favoritesListShowsSavedStoresWithPhotosAndGoesBack() {
		launch();
		waitFor(() -> q().getPhoto("store-01").size() == 2);
		q().insertFavorite(firstStore());
		tapFooter(R.id.favorite);
		ListFragment favorites = content();
		assertEquals("favoriteFragment", favorites.getTag());
		assertEquals(activity.getString(R.string.page_title_bookmark), activity.getTitle());
		assertEquals(1, favorites.getListAdapter().getCount());
		StoreModel saved = (StoreModel) favorites.getListAdapter().getItem(0);
		assertEquals("store-01", saved.getId());
		assertEquals(Arrays.asList("/uploads/photo1.png", "/uploads/photo2.png"), saved.getPhotos());
		// The sliding menu cannot be swiped open while the favorites screen is shown.
		assertEquals(SlidingMenu.TOUCHMODE_NONE, activity.getSlidingMenu().getTouchModeAbove());

		// The home item of the favorites screen leads back to the front page.
		favorites.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals("frontpageFragment", content().getTag());

		// Opening the store from the favorites list also shows the remove entry, since the store
		// is still a favorite.
		tapFooter(R.id.favorite);
		tapRow(content(), 0);
		assertEquals("detailFragment", content().getTag());
		assertEquals("store-01", activity.getStore().getId());
		assertFooter(R.id.footer_remove_favorite_layout, R.id.footer_comment_layout, R.id.footer_rate_layout);
	}

	@Test
	public void discoverListsTheCachedStores() {
		launch();
		// Waits until all seven stores are cached; discover lists all of them, while the front
		// page stops at five.
		waitFor(() -> q().getStores().size() == 7);
		tapFooter(R.id.discover);
		ListFragment discover = content();
		assertEquals("discoverFragment", discover.getTag());
		assertEquals(7, discover.getListAdapter().getCount());
		// Row 6 is the seventh and last store.
		tapRow(discover, 6);
		assertEquals("detailFragment", content().getTag());
		assertEquals("Kopi Klotok Mbah Darmo", activity.getStore().getName());
	}

	private int rating(int index) {
		// Reads the rating held in the stub server's copy of a store; optInt gives 0 when the key
		// is absent.
		return server.stores.get(index).optInt("rating");
	}

	private int starRes(Dialog d, int i) {
		// Takes the i-th star ImageView inside rate_star and returns the resource id its drawable
		// was created from.
		ImageView star = (ImageView) ((LinearLayout) d.findViewById(R.id.rate_star)).getChildAt(i);
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rateAsksForLoginThenPostsOnceAndRemembers() {
		launch();
		tapRow(frontpage(), 0);
		tapFooter(R.id.rate);
		// The first rate tap asks for a login; confirming it leads to the rate dialog.
		confirm("login");
		waitFor(() -> fragment("rate") instanceof RateDialog);
		DialogFragment rate = fragment("rate");
		((Dialog) rate.getDialog()).findViewById(R.id.rate_button_confirm).performClick();
		idle();
		assertNull(fragment("rate"));

		// signed in now: the rate dialog opens at once, and stays when the device turns
		tapFooter(R.id.rate);
		// Recreate stands in for turning the device; activity must be re-read from the controller
		// because the old instance is destroyed.
		controller.recreate();
		activity = controller.get();
		rate = fragment("rate");
		Dialog d = (Dialog) rate.getDialog();
		SeekBar bar = (SeekBar) d.findViewById(R.id.seekbar);
		// The bar runs from 0 to 5. Progress 2 lights stars 0 and 1 and leaves star 2 off, with
		// the label Fair; progress 5 lights star 4 and shows Excellent.
		assertEquals(5, bar.getMax());
		bar.setProgress(2);
		assertEquals(R.drawable.rate_big_on, starRes(d, 1));
		assertEquals(R.drawable.rate_big_off, starRes(d, 2));
		assertEquals("Fair", ((TextView) d.findViewById(R.id.rate_text)).getText().toString());
		bar.setProgress(5);
		assertEquals(R.drawable.rate_big_on, starRes(d, 4));
		assertEquals("Excellent", ((TextView) d.findViewById(R.id.rate_text)).getText().toString());
		// Confirms with progress 2; the test then waits for the stub server's first store to hold
		// a rating of 3.
		bar.setProgress(2);
		d.findViewById(R.id.rate_button_confirm).performClick();
		waitFor(() -> rating(0) == 3);
		waitFor(() -> "Rate Success".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one toast is shown over the whole test, so the rating is posted only once.
		assertEquals(1, ShadowToast.shownToastCount());
		// The rating is also recorded locally for store-01.
		waitFor(() -> q().isRated("store-01"));

		tapFooter(R.id.rate);
		// For an already rated store, the rate tap shows a dialog with only the dismiss button.
		View already = dialog("rate").getView();
		assertEquals(View.GONE, already.findViewById(R.id.dialog_button_confirm).getVisibility());
		assertEquals(View.VISIBLE, already.findViewById(R.id.dialog_button_dismiss).getVisibility());
	}

	@Test
	public void labelButtonTogglesLabelsAndEachScreenShowsItsEntries() {
		launch();
		View main = find(R.id.footer_main_layout);
		// The labels start hidden by a negative bottom padding. One toggle sets it to 0, and the
		// second restores the exact earlier value.
		int hidden = main.getPaddingBottom();
		assertTrue(hidden < 0);
		tapFooter(R.id.show_footer_text_button);
		assertEquals(0, main.getPaddingBottom());
		tapFooter(R.id.show_footer_text_button);
		assertEquals(hidden, main.getPaddingBottom());
		// The home screen shows only the three navigation entries.
		assertFooter(R.id.footer_home_layout, R.id.footer_discover_layout, R.id.footer_favorite_layout);

		// Row 1 is not a favorite, so its detail footer offers add rather than remove.
		tapRow(frontpage(), 1);
		assertFooter(R.id.footer_add_favorite_layout, R.id.footer_comment_layout, R.id.footer_rate_layout);
	}
}
