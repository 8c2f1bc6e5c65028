// Stand-in for the Facebook SDK 3 class com.facebook.Session, for running the app under Robolectric.
package com.facebook;

import java.util.LinkedHashSet;
import java.util.Set;

public class Session {

	/** Id of the local account that stands in for the signed-in Facebook user. */
	public static String localUserId = "1000";
	/** Name of the local account that stands in for the signed-in Facebook user. */
	public static String localUserName = "Local User";

	// One session per app. It is made on first use, in state CREATED.
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private final Set<StatusCallback> callbacks = new LinkedHashSet<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private Session() {
	}

	public static Session getActiveSession() {
		// Never null here, unlike the SDK, which gives null until a session is set.
		if (activeSession == null) {
			activeSession = new Session();
		}
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public SessionState getState() {
		return state;
	}

	void addCallback(StatusCallback callback) {
		if (callback != null) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Used by the stand-in LoginButton: moves to newState, then calls every registered callback
	 * and extra (if not null), each once. Runs on the main thread.
	 */
	public void changeState(SessionState newState, StatusCallback extra) {
		state = newState;
		Set<StatusCallback> toCall = new LinkedHashSet<StatusCallback>(callbacks);
		if (extra != null) {
			toCall.add(extra);
		}
		for (StatusCallback callback : toCall) {
			callback.call(this, newState, null);
		}
	}
}
