// Stand-in for the Play services class of this name, for running the app under Robolectric.
package com.google.android.gms.maps.model;

/** A marker icon; the stand-in map draws nothing, so it keeps no image. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
