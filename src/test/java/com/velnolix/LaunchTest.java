/*
 * Checks the first launch: the disclaimer appears only on the first start and stays away on the
 * next, and the front page shows the app title, at most five stores, a closed side menu and the
 * menu header.
 */
package com.velnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velnolix.app.R;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstLaunchShowsTheDisclaimerOnce() {
		launchAsIs();
		// The disclaimer has no dismiss button, so the user can only confirm it.
		assertEquals(View.GONE, dialog("disclaimer").getView().findViewById(R.id.dialog_button_dismiss).getVisibility());
		confirm("disclaimer");
		assertNull(fragment("disclaimer"));
		// The first activity is fully destroyed before the second launch, so the second one starts
		// without the disclaimer.
		controller.pause().stop().destroy();

		launchAsIs();
		assertNull(fragment("disclaimer"));
	}

	@Test
	public void frontPageListsAtMostFiveStoresFromTheServer() {
		launch();
		assertEquals(5, frontpage().getListAdapter().getCount());
		assertEquals("Velnolix", activity.getTitle());
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		assertTrue(find(R.id.side_menu_top) != null);
	}
}
