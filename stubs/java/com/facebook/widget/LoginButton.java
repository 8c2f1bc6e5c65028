// Stand-in for the Facebook SDK 3 class com.facebook.widget.LoginButton, for running the app under Robolectric.
package com.facebook.widget;

import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;

public class LoginButton extends Button {

	private Session.StatusCallback statusCallback;

	public LoginButton(Context context) {
		super(context);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSession();
			}
		});
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		statusCallback = callback;
	}

	// The local account needs no permissions.
	public void setPublishPermissions(List<String> permissions) {
	}

	// No login activity is started, so no result goes to the fragment.
	public void setFragment(Fragment fragment) {
	}

	// Opens the session if it is not open, else closes it. The change and the callbacks come later
	// on the main thread.
	private void toggleSession() {
		final Session session = Session.getActiveSession();
		// Opens with no login screen, unlike the SDK button, which shows one.
		final SessionState newState = session.isOpened() ? SessionState.CLOSED : SessionState.OPENED;
		final Session.StatusCallback callback = statusCallback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				session.changeState(newState, callback);
			}
		});
	}
}
