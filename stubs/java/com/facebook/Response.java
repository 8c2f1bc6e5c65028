// Stand-in for the Facebook SDK 3 class com.facebook.Response, for running the app under Robolectric.
package com.facebook;

public class Response {
}
