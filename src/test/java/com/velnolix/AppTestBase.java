package com.velnolix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.facebook.Session;
import com.velnolix.app.MainActivity;
import com.velnolix.app.R;
import com.velnolix.config.Config;
import com.velnolix.dialog.ActionDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

/**
 * Starts the stub server, points the app at it and opens MainActivity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		// Set before any activity starts, so no request reaches the default server.
		Config.SERVER_URL = server.url();
		Config.DIRECTIONS_URL = server.directionsUrl();
		resetSession();
	}

	@After
	public void stopAll() throws Exception {
		// Null when the test never launched the app.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
		resetSession();
	}

	/** The Facebook stand-in keeps one session per process; each test starts signed out. */
	private static void resetSession() throws Exception {
		Field active = Session.class.getDeclaredField("activeSession");
		active.setAccessible(true);
		active.set(null, null);
	}

	/** Opens the app with the disclaimer already confirmed, and waits for the front page's stores. */
	protected MainActivity launch() {
		// Uses commit rather than apply so the flag is written before the activity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
				.putBoolean("showDisclaimer", false).commit();
		return launchAsIs();
	}

	protected MainActivity launchAsIs() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// setup() runs create through resume. The stores arrive later from the server's threads,
		// so the list is polled.
		waitFor(() -> frontpage().getListAdapter() != null && frontpage().getListAdapter().getCount() > 0);
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (replies come from the server's threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// At most 500 rounds of 10 ms, about five seconds plus idle time, before failing.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle and check after the loop, so a condition met on the final round still
		// passes.
		idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T fragment(String tag) {
		// Idles first so pending fragment transactions are committed before the lookup.
		idle();
		return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The fragment shown in the content area. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T content() {
		idle();
		return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	protected ListFragment frontpage() {
		// Does not idle, unlike fragment(); it is evaluated repeatedly inside waitFor conditions.
		return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("frontpageFragment");
	}

	protected ActionDialog dialog(String tag) {
		return fragment(tag);
	}

	protected void clickDialogButton(String tag, int buttonId) {
		dialog(tag).getView().findViewById(buttonId).performClick();
		idle();
	}

	protected void confirm(String tag) {
		clickDialogButton(tag, R.id.dialog_button_confirm);
	}

	/** Taps a row of a list screen. */
	protected void tapRow(ListFragment list, int position) {
		// A null view is accepted; the position doubles as the row id.
		list.getListView().performItemClick(null, position, position);
		idle();
	}

	protected View find(int id) {
		return activity.findViewById(id);
	}
}
