// Stand-in for the Facebook SDK 3 class com.facebook.widget.WebDialog, for running the app under Robolectric.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

// Shows nothing: show() reports a new post later on the main thread.
public class WebDialog {

	private static int postCount;

	private OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
		}

		public WebDialog build() {
			return new WebDialog();
		}
	}

	private WebDialog() {
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Ids count up across all dialogs, e.g. 1000_1 then 1000_2.
				postCount++;
				Bundle values = new Bundle();
				values.putString("post_id", Session.localUserId + "_" + postCount);
				if (listener != null) {
					listener.onComplete(values, null);
				}
			}
		});
	}
}
