// Stand-in for the Facebook SDK 3 class com.facebook.UiLifecycleHelper, for running the app under Robolectric.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private final Session.StatusCallback callback;
	private Session session;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		// The activity is not kept; nothing here starts or reads activities.
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		session = Session.getActiveSession();
		session.addCallback(callback);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		if (session != null) {
			session.removeCallback(callback);
			session = null;
		}
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	// No Facebook activity or native dialog is ever started here, so no result is for this helper.
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
	}
}
