// Stand-in for the Facebook SDK 3 interface com.facebook.model.GraphUser, for running the app under Robolectric.
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getName();
}
