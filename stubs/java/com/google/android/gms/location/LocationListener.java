// Stand-in for the Play services class of this name, for running the app under Robolectric.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
