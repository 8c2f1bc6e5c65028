/*
 * Checks a store's detail screen against the stores the server holds. It covers the text, the
 * rating stars, the photo slider, the comment summary and the open or closed state. It also covers
 * the phone, website, hours and map dialogs. Tests edit server.stores before launch, so the app
 * loads the edited data. open waits until the store's photos are in the local database before
 * tapping, so the slider or placeholder reflects them.
 */
package com.velnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.velnolix.app.R;
import com.velnolix.db.DbHelper;
import com.velnolix.db.Queries;
import com.velnolix.models.CommentModel;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

public class DetailTest extends AppTestBase {

	/**
	 * The colour the open label must have; any other colour counts as closed.
	 */
	private static final int GREEN = Color.rgb(3, 128, 7);

	/** Opens the detail of a front page row once its photos are stored and its comments are in. */
	private ListFragment open(int row, int photos, boolean comments) {
		// Rows map to ids store-01, store-02 and so on, in front page order; for example, row 0
		// waits for store-01's photos.
		String id = "store-0" + (row + 1);
		waitFor(() -> new Queries(new DbHelper(activity)).getPhoto(id).size() == photos);
		tapRow(frontpage(), row);
		ListFragment detail = fragment("detailFragment");
		if (comments)
			waitFor(() -> detail.getListAdapter().getCount() > 0);
		return detail;
	}

	private void tap(int id) {
		find(id).performClick();
		idle();
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int res(View v) {
		// Gives the resource id the image was created from, which tells a full star, an empty star
		// and the no-photo placeholder apart.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private JSONObject store(int i) {
		return server.stores.get(i);
	}

	/** The "hour.minutes" time this many minutes from now (same day). */
	private static String at(int minutes, int now) {
		int m = now + minutes;
		return m / 60 + "." + String.format(Locale.ROOT, "%02d", m % 60);
	}

	@Test
	public void detailShowsTheStoreWithPhotosRatingAndCommentSummary() {
		launch();
		ListFragment detail = open(0, 2, true);
		View v = detail.getView();
		assertEquals("Warung Sate Pak Min", text(v, R.id.d_name));
		assertEquals("Jl. Malioboro 12, Yogyakarta", text(v, R.id.d_address));
		assertEquals("Sate kambing dan sate ayam bumbu kacang, dibakar dengan arang.", text(v, R.id.d_description).trim());
		LinearLayout stars = v.findViewById(R.id.d_rating);
		// The fourth image must be a full star and the fifth an empty one.
		assertEquals(5, stars.getChildCount());
		assertEquals(R.drawable.star, res(stars.getChildAt(3)));
		assertEquals(R.drawable.star_none, res(stars.getChildAt(4)));
		SliderLayout slider = v.findViewById(R.id.store_image_slider);
		// Photo paths are stored relative and joined to the server url, and moving the slider
		// shows the second photo.
		assertEquals(server.url() + "/uploads/photo1.png", slider.getCurrentSlider().getUrl());
		slider.moveNextPosition(false);
		assertEquals(server.url() + "/uploads/photo2.png", slider.getCurrentSlider().getUrl());

		// Three summary rows. The third message is cut to 78 characters ending in "...", while the
		// second is short enough to stay whole.
		assertEquals(3, detail.getListAdapter().getCount());
		String cut = ((CommentModel) detail.getListAdapter().getItem(2)).getMessage();
		assertEquals(78, cut.length());
		assertTrue(cut.startsWith("Tempatnya agak sempit") && cut.endsWith("..."));
		assertEquals("Antre lama.", ((CommentModel) detail.getListAdapter().getItem(1)).getMessage());

		tapRow(detail, 0);
		assertEquals("commentFragment", content().getTag());
	}

	@Test
	public void openOrClosedFollowsTheDeviceClock() throws Exception {
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		boolean early = now < 60, late = now >= 1380; // the cases also hold if midnight passes meanwhile
		// Row 0 runs from an hour ago to at least an hour ahead, and row 1 keeps 0.0 to 24.0. Row
		// 2 runs from an hour ago until 0.0, or from 22.0 to 5.0 just after midnight. Row 3 starts
		// an hour from now, and row 4 lies wholly on the other side of noon.
		String[][] hours = {
				{ early || late ? "0.0" : at(-60, now), late ? "24.0" : at(Math.max(60, 420 - now), now) },
				null, // 0.0-24.0
				{ early ? "22.0" : at(-60, now), early || late ? "5.0" : "0.0" },
				{ late ? "24.0" : at(60, now), "0.0" },
				{ now < 720 ? "13.0" : "1.0", now < 720 ? "23.0" : "11.0" } };
		for (int i = 0; i < hours.length; i++) {
			if (hours[i] != null)
				store(i).put("operation_time_start", hours[i][0]).put("operation_time_end", hours[i][1]);
		}
		launch();
		String[] expected = { "Buka", "Buka", "Buka", "Tutup", "Tutup" };
		for (int i = 0; i < expected.length; i++) {
			// Rows 0 and 2 need 2 and 0 stored photos and the rest need 1; open waits for that
			// count before tapping.
			View v = open(i, i == 2 ? 0 : i == 0 ? 2 : 1, false).getView();
			TextView state = v.findViewById(R.id.button_detail_operation_time_text);
			assertEquals("row " + i, expected[i], state.getText().toString());
			// Open must be green, and closed any other colour.
			assertEquals("row " + i, expected[i].equals("Buka"), state.getCurrentTextColor() == GREEN);
			activity.onBackPressed();
			idle();
		}
	}

	@Test
	public void phoneConfirmCallsTheStore() {
		launch();
		open(0, 2, false);
		tap(R.id.phone_button);
		assertEquals("Call Warung Sate Pak Min - 0274-512301", text(dialog("telp").getView(), R.id.dialog_message));
		confirm("telp");
		// Confirming starts an ACTION_CALL intent whose tel: uri holds the number exactly as
		// stored.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0274-512301", call.getDataString());
	}

	@Test
	public void websiteConfirmOpensTheSiteAddingHttp() throws Exception {
		store(0).put("website", "satepakmin.example.id");
		store(1).put("website", "https://gudegbusri.example.id");
		launch();
		open(0, 2, false);
		tap(R.id.website_button);
		confirm("website");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://satepakmin.example.id", view.getDataString());
		activity.onBackPressed();

		open(1, 1, false);
		tap(R.id.website_button);
		confirm("website");
		assertEquals("https://gudegbusri.example.id", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void leavingBeforeTheCommentsArriveKeepsTheAppRunning() {
		launch();
		ListFragment detail;
		synchronized (server.stores) { // the server answers once the screen is closed
			tapRow(frontpage(), 0);
			detail = fragment("detailFragment");
			activity.onBackPressed();
			idle();
		}
		// Once the lock is released, the late reply of the closed screen still fills its list, and
		// the front page must remain the content.
		waitFor(() -> detail.getListAdapter().getCount() == 3);
		assertSame(frontpage(), content());
	}

	@Test
	public void storeWithoutNumberWebsiteHoursOrPhotosOffersOnlyDismiss() throws Exception {
		// With both keys removed the store has no hours, and it shows as closed.
		store(2).remove("operation_time_start");
		store(2).remove("operation_time_end");
		launch();
		View v = open(2, 0, false).getView();
		assertEquals(R.drawable.no_photo, res(v.findViewById(R.id.d_image)));
		assertEquals("Tutup", text(v, R.id.button_detail_operation_time_text));
		for (int button : new int[] { R.id.phone_button, R.id.website_button }) {
			tap(button);
			// Each button's content description is the tag of the dialog it opens.
			String tag = find(button).getContentDescription().toString();
			View d = dialog(tag).getView();
			// With nothing to act on, the dialog hides confirm and shows only dismiss; dismissing
			// removes it and starts no activity.
			assertEquals(View.GONE, d.findViewById(R.id.dialog_button_confirm).getVisibility());
			assertEquals(View.VISIBLE, d.findViewById(R.id.dialog_button_dismiss).getVisibility());
			clickDialogButton(tag, R.id.dialog_button_dismiss);
			assertNull(fragment(tag));
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void openingHoursDialogSaysTheHours() {
		launch();
		open(1, 1, false);
		tap(R.id.operation_time_button);
		// Row 1 keeps 0.0 to 24.0 and reads as open 24 hours. Row 0's hours appear as two-digit
		// hour.minutes followed by WIB.
		assertEquals("Gudeg Bu Sri open 24 hours", text(dialog("operation").getView(), R.id.dialog_message));
		confirm("operation");
		activity.onBackPressed();

		open(0, 2, false);
		tap(R.id.operation_time_button);
		assertEquals("Warung Sate Pak Min open from 10.00 until 22.00 WIB", text(dialog("operation").getView(), R.id.dialog_message));
	}

	@Test
	public void mapConfirmOpensTheStoreMap() {
		launch();
		open(0, 2, false);
		tap(R.id.map_button);
		confirm("map");
		assertEquals("storeMapFragment", content().getTag());
	}
}
