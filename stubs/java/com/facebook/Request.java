// Stand-in for the Facebook SDK 3 class com.facebook.Request, for running the app under Robolectric.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	private final Session session;
	private final GraphUserCallback callback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	// Answers later on the main thread: the local account if the session is open then, else null.
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphUser user = null;
				if (session != null && session.isOpened()) {
					final String id = Session.localUserId;
					final String name = Session.localUserName;
					user = new GraphUser() {
						@Override
						public String getId() {
							return id;
						}

						@Override
						public String getName() {
							return name;
						}
					};
				}
				if (callback != null) {
					// Empty Response: a closed session gives user null with no error.
					callback.onCompleted(user, new Response());
				}
			}
		});
	}
}
