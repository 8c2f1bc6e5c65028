// Stand-in for the Facebook SDK 3 class com.facebook.widget.ProfilePictureView, for running the app under Robolectric.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Shows no picture: it only keeps the profile id it was given.
public class ProfilePictureView extends FrameLayout {

	private boolean cropped;
	private String profileId;

	public ProfilePictureView(Context context) {
		super(context);
	}

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCropped(boolean cropped) {
		this.cropped = cropped;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
}
