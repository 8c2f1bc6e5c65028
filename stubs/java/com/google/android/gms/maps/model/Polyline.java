// Stand-in for the Play services class of this name, for running the app under Robolectric.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Made by GoogleMap.addPolyline; remove() takes it off the map's polyline list. */
public final class Polyline {
    private final List<Polyline> mapPolylines;
    private final List<LatLng> points;
    private int color = 0xff000000;

    public Polyline(List<Polyline> mapPolylines, PolylineOptions options) {
        this.mapPolylines = mapPolylines;
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        mapPolylines.remove(this);
    }
}
