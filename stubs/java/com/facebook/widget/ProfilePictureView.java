// Stand-in for the Facebook SDK 3 class com.facebook.widget.ProfilePictureView, for running the app under Robolectric.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Shows no picture of its own: the layout's placeholder background stands for it.
public class ProfilePictureView extends FrameLayout {

	public ProfilePictureView(Context context) {
		super(context);
	}

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCropped(boolean cropped) {
	}

	/**
	 * Ignored; no picture is fetched.
	 */
	public void setProfileId(String profileId) {
	}
}
