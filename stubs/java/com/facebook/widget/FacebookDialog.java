// Stand-in for the Facebook SDK 3 class com.facebook.widget.FacebookDialog, for running the app under Robolectric.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

// There is no Facebook app here, so the native share dialog is never available.
public class FacebookDialog {

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public static class PendingCall {
		PendingCall() {
		}
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class ShareDialogBuilder {
		public ShareDialogBuilder(Activity activity) {
		}

		/**
		 * Every setter ignores its value; the dialog built holds nothing.
		 */
		public ShareDialogBuilder setFragment(Fragment fragment) {
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog();
		}
	}

	private FacebookDialog() {
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return false;
	}

	public static String getNativeDialogPostId(Bundle result) {
		return result == null ? null : result.getString("post_id");
	}

	public static String getNativeDialogCompletionGesture(Bundle result) {
		return result == null ? null : result.getString("completion_gesture");
	}

	// Nothing is shown and no result ever comes back.
	public PendingCall present() {
		return new PendingCall();
	}
}
