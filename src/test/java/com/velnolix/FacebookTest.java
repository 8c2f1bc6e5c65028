/*
 * Checks signing in and out from the side menu and the comment screen. It covers the comment list
 * with its refresh and empty message, posting comments, and sharing a store. The http helper talks
 * to the server directly as another client, to add comments the app has not seen or to read back
 * what the app stored. Each test starts signed out because the base class clears the active
 * session.
 */
package com.velnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.velnolix.app.R;
import com.velnolix.fragments.DetailFragment;
import com.velnolix.models.CommentModel;
import com.velnolix.models.StoreModel;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class FacebookTest extends AppTestBase {

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	/** Opens the detail of the front page store with this name. */
	private DetailFragment openStore(String name) {
		for (int i = 0; i < frontpage().getListAdapter().getCount(); i++) {
			if (name.equals(((StoreModel) frontpage().getListAdapter().getItem(i)).getName())) {
				tapRow(frontpage(), i);
				return fragment("detailFragment");
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Waits first for the comment fragment to exist, then for exactly count rows, because the
	 * comments arrive asynchronously.
	 */
	private ListFragment comments(int count) {
		waitFor(() -> fragment("commentFragment") != null);
		ListFragment list = fragment("commentFragment");
		waitFor(() -> list.getListAdapter().getCount() == count);
		return list;
	}

	private CommentModel row(ListFragment list, int pos) {
		return (CommentModel) list.getListAdapter().getItem(pos);
	}

	@Test
	public void sideMenuSignsInAndOut() {
		launch();
		find(R.id.login_button).performClick();
		// Dismissing the login dialog leaves the session closed and the name as Guest.
		clickDialogButton("login", R.id.dialog_button_dismiss);
		assertFalse(Session.getActiveSession().isOpened());
		assertEquals("Guest", text(R.id.profile_name));

		find(R.id.login_button).performClick();
		confirm("login");
		// Confirming signs in asynchronously; the profile name changes once the user's name
		// arrives.
		waitFor(() -> "Local User".equals(text(R.id.profile_name)));
		assertEquals("Logout", text(R.id.login_button));
		assertEquals(View.VISIBLE, find(R.id.login_button).getVisibility());
		assertEquals(activity.getString(R.string.facebook_login_success), toast());

		find(R.id.login_button).performClick();
		// When signed in, the same button asks to log out instead of log in.
		assertNull(fragment("login"));
		confirm("logout");
		assertFalse(Session.getActiveSession().isOpened());
		assertEquals("Login", text(R.id.login_button));
		assertEquals(activity.getString(R.string.user_profile), text(R.id.profile_name));
		assertEquals(activity.getString(R.string.facebook_logout_success), toast());
	}

	@Test
	public void commentScreenFromTheSummaryListsAllAndRefreshes() throws Exception {
		launch();
		DetailFragment detail = openStore("Warung Sate Pak Min");
		waitFor(() -> detail.getListAdapter().getCount() == 3);
		tapRow(detail, 0);
		ListFragment list = comments(4);
		// The full comment screen keeps the whole 110-character message that the detail summary
		// cut.
		assertEquals(110, row(list, 2).getMessage().length());
		assertEquals(View.GONE, list.getView().findViewById(R.id.empty_comment_message).getVisibility());
		// A view made for row 0 is handed back as the recycled view for row 1, and it must come
		// out with top padding 15.
		View recycled = list.getListAdapter().getView(0, null, list.getListView());
		assertEquals(15, list.getListAdapter().getView(1, recycled, list.getListView()).getPaddingTop()); // the first row's view, reused below

		// After another client posts a comment, a refresh must list five rows with the new comment
		// at the top.
		http("/api/v2/comments", "store=store-01&author=Ani&authorId=7&message=Bumbunya+kurang");
		list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		waitFor(() -> list.getListAdapter().getCount() == 5);
		assertEquals("Ani", row(list, 0).getAuthor());

		// With the server stopped, a refresh shows the failure toast and keeps the five rows
		// already listed.
		server.stop();
		list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		waitFor(() -> "Server connection failed!".equals(toast()));
		assertEquals(5, list.getListAdapter().getCount());
	}

	@Test
	public void storeWithoutCommentsShowsTheEmptyMessageUntilOneArrives() throws Exception {
		launch();
		openStore("Angkringan Mas Joko");
		find(R.id.comment).performClick();
		ListFragment list = comments(0);
		View message = list.getView().findViewById(R.id.empty_comment_message);
		// The empty message appears once the empty reply arrives, and hides when a comment
		// appears.
		waitFor(() -> message.getVisibility() == View.VISIBLE);

		http("/api/v2/comments", "store=store-03&author=Ani&authorId=7&message=Wedang+jahenya+hangat");
		list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		waitFor(() -> list.getListAdapter().getCount() == 1);
		assertEquals(View.GONE, message.getVisibility());
	}

	/** Talks to the server as another client would: POSTs the form if given, else GETs. */
	private String http(String path, String form) throws Exception {
		// The form goes out as the request body; setDoOutput plus getOutputStream turns the
		// connection's GET into a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole body as one token; an empty body
			// throws NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void signedInUserPostsLongEnoughComments() throws Exception {
		launch();
		openStore("Gudeg Bu Sri");
		find(R.id.comment).performClick();
		ListFragment list = comments(2);
		View root = list.getView();
		EditText box = (EditText) root.findViewById(R.id.comment_box);
		// While signed out, the comment box and send button are hidden. Signing in from this
		// screen shows them and hides its login button.
		assertEquals(View.GONE, box.getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.comment_button).getVisibility());
		root.findViewById(R.id.login_button).performClick();
		confirm("login");
		waitFor(() -> box.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, root.findViewById(R.id.login_button).getVisibility());
		assertEquals(activity.getString(R.string.facebook_login_success), toast());
		assertEquals("Local User", text(R.id.profile_name));

		// "Enak!" is refused as too short, while "Nangkanya lembut" is sent.
		box.setText("Enak!");
		root.findViewById(R.id.comment_button).performClick();
		idle();
		assertEquals("Your review is too short!", toast());

		box.setText("Nangkanya lembut");
		root.findViewById(R.id.comment_button).performClick();
		// After sending, the new comment is at the top under the signed-in user's name, and the
		// box is cleared.
		waitFor(() -> list.getListAdapter().getCount() == 3);
		assertEquals("Nangkanya lembut", row(list, 0).getMessage());
		assertEquals("Local User", row(list, 0).getAuthor());
		assertEquals("", box.getText().toString());
		assertEquals("Review sent!", toast());

		// Reads back from the server that the comment is stored first, with authorId 1000.
		JSONArray stored = new JSONObject(http("/api/v2/comments/store-02", null)).getJSONArray("comment");
		assertEquals(3, stored.length());
		assertEquals("Nangkanya lembut", stored.getJSONObject(0).getString("message"));
		assertEquals("1000", stored.getJSONObject(0).getString("authorId"));
	}

	@Test
	public void shareAsksForSignInFirstThenPostsAtOnce() {
		launch();
		DetailFragment detail = openStore("Warung Sate Pak Min");
		// a sign-in from the side menu shares nothing
		find(R.id.login_button).performClick();
		confirm("login");
		waitFor(() -> "Local User".equals(text(R.id.profile_name)));
		assertEquals(activity.getString(R.string.facebook_login_success), toast());
		find(R.id.login_button).performClick();
		confirm("logout");

		// While signed out, sharing asks to sign in first and shares once the sign-in completes.
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.fb_share));
		confirm("login");
		waitFor(() -> activity.getString(R.string.facebook_share_success).equals(toast()));
		assertTrue(Session.getActiveSession().isOpened());

		// Clearing the toasts makes the next wait need a new success toast. Now signed in, sharing
		// posts without showing the login dialog.
		ShadowToast.reset();
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.fb_share));
		assertNull(fragment("login"));
		waitFor(() -> activity.getString(R.string.facebook_share_success).equals(toast()));
	}
}
