// Stand-in for the Play services class of this name, for running the app under Robolectric.
package com.google.android.gms.maps.model;

/** Keeps the position; the map draws nothing, so icon and anchor are not kept. */
public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
