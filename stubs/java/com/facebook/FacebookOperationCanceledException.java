// Stand-in for the Facebook SDK 3 class com.facebook.FacebookOperationCanceledException, for running the app under Robolectric.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
}
