// Stand-in for the Play services class of this name, for running the app under Robolectric.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdClosed() {}
}
