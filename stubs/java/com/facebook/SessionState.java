// Stand-in for the Facebook SDK 3 enum com.facebook.SessionState, for running the app under Robolectric.
package com.facebook;

public enum SessionState {
	CREATED,
	OPENING,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED,
	CLOSED_LOGIN_FAILED
}
