// Stand-in for the Play services class of this name, for running the app under Robolectric.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * loadAd posts onAdLoaded() to the main looper; the listener is read when the post runs.
 * show() of a loaded ad counts it and calls onAdClosed() of the current listener right away.
 */
public class InterstitialAd {
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;
    private int showCount;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored; loadAd works without it, unlike Play services, which throws.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** A call while a load is still pending is ignored. */
    public void loadAd(AdRequest request) {
        if (loading) {
            return;
        }
        loading = true;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    /** Does nothing unless an ad is loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showCount++;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    /** How many ads were shown (and closed) so far. */
    public int getShowCount() {
        return showCount;
    }
}
