// Stand-in for the Play services class of this name, for running the app under Robolectric.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/** A failure that can never be resolved. */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution for error " + errorCode);
    }
}
